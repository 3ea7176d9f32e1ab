/*
 * Reports a click on an ad row, tagged with the part of the row that was tapped, and then opens
 * the ad's link.
 */
package ymst.android.sylalix;

import android.view.View;

import com.sylalix.social.api.AdEventType;
import com.sylalix.social.api.AdInfo;
import com.sylalix.social.api.AdPageName;
import com.sylalix.social.api.AdReporter;
import com.sylalix.social.api.AdSubParam;

/**
 * 広告エントリのクリックイベント
 */
class UserClickListener2 implements View.OnClickListener {
	UserClickListener2(SocialTimelineAdapter adapter,
			AdInfo sharedData,
			int sharedPosition) {
		this.adapter = adapter;
		this.sharedData = sharedData;
		this.sharedPosition = sharedPosition;
	}

	final SocialTimelineAdapter adapter;
	final AdInfo sharedData;
	final int sharedPosition;

	@Override
	public void onClick(View v) {
		AdSubParam param = AdSubParam.NONE;
		// The view id picks the sub-parameter: both icon views count as USER_ICON, the name as
		// USER_NAME and the install button as BUTTON. Any other view keeps NONE but is still
		// reported and still opens the link.
		switch (v.getId()) {
		case R.id.social_shared_photo_item_user_icon:
		case R.id.social_shared_photo_item_user_icon_frame:
			param = AdSubParam.USER_ICON;
			break;

		case R.id.social_shared_photo_item_username:
			param = AdSubParam.USER_NAME;
			break;

		case R.id.social_shared_photo_item_ad_campaigns_install_now:
			param = AdSubParam.BUTTON;
			break;

		default:
			break;
		}
		// The report uses the row position captured when the listener was built and is sent before
		// the link opens.
		AdReporter.report(adapter.activity.getApplicationContext(), sharedData.getId(), AdEventType.CLICK, AdPageName.TIMELINE, param, sharedPosition);
		adapter.openAdLink(sharedData);
	}
}
