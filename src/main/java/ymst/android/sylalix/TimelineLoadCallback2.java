/*
 * Applies the photos returned by a refresh to the timeline, replacing each matching entry in the
 * activity's timeline adapter. On failure it rebinds the row panel with the photo it was given and
 * shows the error as a long toast. A null result changes nothing.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.ToastUtils;

class TimelineLoadCallback2 extends ResponseCallback<PhotoCollection> {
	TimelineLoadCallback2(SocialTimelineAdapter adapter,
			TagButtonPanel holder,
			Photo item) {
		this.adapter = adapter;
		this.holder = holder;
		this.item = item;
	}

	final SocialTimelineAdapter adapter;
	final TagButtonPanel holder;
	final Photo item;

	@Override
	public void onPrepare() {
	}

	@Override
	public void onSuccess(PhotoCollection fetchedPhotos) {
		if (fetchedPhotos != null) {
			for (String id : fetchedPhotos.getIds2()) {
				Photo fetchedItem = fetchedPhotos.getPhoto(id);
				if (fetchedItem != null) {
					adapter.activity.timelineAdapter.replaceItem(fetchedItem);
				}
				// This redraw runs once per id, including ids whose photo is null; for example,
				// three ids give three redraws.
				adapter.activity.timelineAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onFailure(ApiException e) {
		adapter.activity.bindSharedPhoto(holder, item);
		ToastUtils.showToast(adapter.activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
	}

	@Override
	public void onCancelled() {
	}
}
