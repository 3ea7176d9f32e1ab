package ymst.android.sylalix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the URL held in the clicked view's tag.
 *
 */
class UrlClickListener implements View.OnClickListener {

    final SocialSharedPhotoActivity activity;

    UrlClickListener(final SocialSharedPhotoActivity sharedPhotoActivity) {
        activity = sharedPhotoActivity;
    }

    @Override
    public void onClick(View view) {
        // The tag must be a String or null; any other type throws ClassCastException.
        final String targetUrl = (String) view.getTag();
        // Null and empty tags are skipped before any Intent is built.
        if (targetUrl != null && targetUrl.length() >= 1) {
            final Intent urlIntent = new Intent("android.intent.action.VIEW", Uri.parse(targetUrl));
            try {
                activity.startActivity(urlIntent);
            } catch (final ActivityNotFoundException e) {
                // No activity can open the URL, so ignore silently.
            }
        }
    }

}
