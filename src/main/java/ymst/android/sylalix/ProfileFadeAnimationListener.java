/*
 * Listener for the large avatar fade, where show says whether the animation reveals or hides it.
 * The avatar is not clickable while the animation runs. On start, a showing animation makes the
 * image, background and layout visible. On end, all three have their animations cleared and the
 * image's proxy reset, and a hiding animation then empties the image and sets all three to GONE.
 */
package ymst.android.sylalix;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.animation.AnimatorProxy;

class ProfileFadeAnimationListener implements Animator.AnimatorListener {
    
    final SocialProfileActivity activity;
    final boolean show;

    ProfileFadeAnimationListener ( final SocialProfileActivity a, final boolean st ){
        activity = a;
        show = st;
    }

    @Override
    public void onAnimationCancel( Animator animation ) {
        // Cancel only re-enables clicks and does none of the cleanup in onAnimationEnd.
        activity.setAvatarClickable( true );
    }

    @Override
    public void onAnimationEnd( Animator animation ) {
        activity.setAvatarClickable( true );
        AnimatorProxy p = AnimatorProxy.wrap( activity.largeAvatarImage );
        p.reset();
        activity.largeAvatarImage.clearAnimation();
        activity.largeAvatarBackground.clearAnimation();
        activity.largeAvatarLayout.clearAnimation();
        if ( ! show ){
            activity.largeAvatarImage.setImageDrawable( null );
            activity.largeAvatarImage.setVisibility( View.GONE );
            activity.largeAvatarBackground.setVisibility( View.GONE );
            activity.largeAvatarLayout.setVisibility( View.GONE );
        }
    }

    @Override
    public void onAnimationRepeat( Animator animation ) {
    }

    @Override
    public void onAnimationStart( Animator animation ) {
        activity.setAvatarClickable( false );
        if ( show ){
            activity.largeAvatarImage.setVisibility( View.VISIBLE );
            activity.largeAvatarBackground.setVisibility( View.VISIBLE );
            activity.largeAvatarLayout.setVisibility( View.VISIBLE );
        }
    }
}
