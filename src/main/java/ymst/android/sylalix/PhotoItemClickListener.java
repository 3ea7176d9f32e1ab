/*
 * Click handler for parts of a shared photo item. It maps the clicked view id to an AdSubParam,
 * and when the photo carries an ad campaign it reports a CLICK event for the SHARED_PHOTO page and
 * then opens the ad link.
 */
package ymst.android.sylalix;

import android.view.View;

import com.sylalix.social.api.AdEventType;
import com.sylalix.social.api.AdInfo;
import com.sylalix.social.api.AdPageName;
import com.sylalix.social.api.AdReporter;
import com.sylalix.social.api.AdSubParam;
import com.sylalix.social.api.Photo;

class PhotoItemClickListener implements View.OnClickListener {
    final SocialSharedPhotoActivity activity;
    final Photo item;

    PhotoItemClickListener(SocialSharedPhotoActivity socialSharedPhotoActivity, Photo photo) {
        this.activity = socialSharedPhotoActivity;
        this.item = photo;
    }

    @Override
    public void onClick(View view) {
        // Any view id not matched below reports NONE.
        AdSubParam adSubParam = AdSubParam.NONE;
        switch (view.getId()) {
            case R.id.social_shared_photo_item_ad_campaigns_install_now:
                adSubParam = AdSubParam.BUTTON;
                break;
            case R.id.social_shared_photo_item_user_icon:
            // The icon and its frame both count as USER_ICON, so a tap on either reports the same
            // value.
            case R.id.social_shared_photo_item_user_icon_frame:
                adSubParam = AdSubParam.USER_ICON;
                break;
            case R.id.social_shared_photo_item_username:
                adSubParam = AdSubParam.USER_NAME;
                break;
            default:
                break;
        }
        AdInfo adCampaign = this.item.getAdCampaign();
        // Without a campaign the click does nothing at all, not even the report.
        if (adCampaign != null) {
            AdReporter.report(this.activity.getApplicationContext(), adCampaign.getId(), AdEventType.CLICK, AdPageName.SHARED_PHOTO, adSubParam);
            this.activity.openAdLink();
        }
    }
}
