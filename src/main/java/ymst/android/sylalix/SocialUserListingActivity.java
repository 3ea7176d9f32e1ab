/*
 * Hosts a SocialUserListingFragment in a container, under an action bar with home, title and plus
 * controls. The fragment's arguments come from the launching intent, either its data URI or its
 * extras. setupActionBar creates the fragment and views that setListeners binds to, so it must run
 * first. The title scrolls the list to the top, home opens the last selected root, and plus opens
 * SocialFindPeopleActivity. onResume hides plus for some listing types.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ymst.android.sylalix.fragment.SocialUserListingFragment;

public class SocialUserListingActivity
    extends FxBaseActivity
    implements View.OnClickListener
{
    private LinearLayout actionBarHomeBlock;
    TextView actionBarText;
    private ImageButton plusButton;

    private SocialUserListingFragment listingFragment;


    private void setupActionBar() {
        LinearLayout actionBar = (LinearLayout) this.findViewById(R.id.social_user_listing_action_bar);
        this.actionBarHomeBlock = (LinearLayout) actionBar.findViewById(R.id.action_bar_home_block);
        this.actionBarText = (TextView) actionBar.findViewById(R.id.action_bar_text);
        this.actionBarHomeBlock.setVisibility(View.VISIBLE);
        this.plusButton = (ImageButton) actionBar.findViewById(R.id.action_bar_plus);
        this.plusButton.setVisibility(View.VISIBLE);

        // A data URI takes precedence: it is passed as "bundle_uri", and the extras are copied
        // only when there is no URI.
        Bundle extra = new Bundle();
        Intent intent = this.getIntent();
        if (intent == null) {
            // Just a fail safe
            this.finish();
        }
        else {
            // try to figure out how we are getting called
            Uri uri = intent.getData();
            if (uri != null) {
                extra.putParcelable("bundle_uri", uri);
            }
            else {
                // fragment argument
                extra.putAll(intent.getExtras());
            }

            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            this.listingFragment = new SocialUserListingFragment();
            this.listingFragment.setArguments(extra);

            ft.add(R.id.social_user_listing_container, this.listingFragment);
            // commit() only schedules the transaction, so the tracking getters below are read
            // before the fragment has been attached.
            ft.commit();

            // tracking
            if (this.listingFragment.getTrackingMode() != null && this.listingFragment.getTrackingObjectId() != null) {
                this.setTrackingInfo(this.listingFragment.getTrackingMode(), this.listingFragment.getTrackingObjectId());
            }
        }
    }


    public void setListeners() {
        this.actionBarText.setOnClickListener(this);
        this.actionBarHomeBlock.setOnClickListener(this);
        this.plusButton.setOnClickListener(this);
        // The title listener receives this activity, which owns actionBarText, the reason that
        // field is package-private.
        this.listingFragment.setTitleUpdateListener(new UserListingTitleListener(this));
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_home_block:
                this.openLastSelectedRoot();
                break;
            case R.id.action_bar_text:
                this.listingFragment.scrollToTop();
                break;
            case R.id.action_bar_plus:
                this.startActivity(new Intent(this, SocialFindPeopleActivity.class));
                break;
            default:
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.social_user_listing);
        // setupActionBar must come first, since setListeners binds listeners to what it
        // creates.
        this.setupActionBar();
        this.setListeners();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Listing types 2 and 4 hide the plus button, and every other type shows it. This is
        // checked on each resume, so the button follows the fragment's current type.
        switch (this.listingFragment.getListingType()){
        case 2:
        case 4:
            this.plusButton.setVisibility(View.GONE);
            break;
        default:
            this.plusButton.setVisibility(View.VISIBLE);
            break;
        }
    }

}
