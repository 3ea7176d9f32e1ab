/*
 * Applies the result of a discover page load to SocialDiscoverActivity. onPrepare sets the
 * activity's loading flag, which DiscoverRefreshListener checks before starting a load, and shows
 * the loading view only when showProgress is set. Every outcome ends the pull-to-refresh, hides
 * loading and clears the flag. A success refills photoAdapter with the popular photos and passes
 * trending tags to fillTrendingTags when there are any. It then asks the adapter to fetch each
 * thumbnail not yet on local storage.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import com.sylalix.social.api.DiscoverPages;
import com.sylalix.social.api.ImageSize2;
import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.Tag;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.ToastUtils;

class DiscoverLoadCallback extends ResponseCallback
{
    final SocialDiscoverActivity activity;
    final boolean showProgress;
    DiscoverLoadCallback(final SocialDiscoverActivity activity, final boolean showProgress)
    {
        this.activity = activity;
        this.showProgress = showProgress;
    }
    @Override
    public void onPrepare()
    {
        this.activity.loading = true;
        if(this.showProgress)
        {
            this.activity.showLoading();
        }
    }
    @Override
    public void onCancelled()
    {
        this.activity.gridView.onRefreshComplete();
        this.activity.hideLoading();
        this.activity.loading = false;
    }
    @Override
    public void onSuccess(Object result)
    {
        onDiscoverLoaded((DiscoverPages) result);
    }
    public void onDiscoverLoaded(DiscoverPages pages)
    {
        // The adapter is cleared before the null check, so a response without popular photos
        // leaves the grid empty instead of showing the previous page.
        this.activity.photoAdapter.clear();
        if(pages == null || pages.getPopularPhotos() == null)
        {
            this.activity.gridView.onRefreshComplete();
            this.activity.hideLoading();
            this.activity.loading = false;
            return;
        }
        final PhotoCollection photos = pages.getPopularPhotos();
        this.activity.photoAdapter.addPhotos(photos.getPhotos());
        this.activity.photoAdapter.notifyDataSetChanged();

        final List<Tag> tags = pages.getTrendingTags() == null ? null : pages.getTrendingTags().getTags();
        // A null or empty tag list skips fillTrendingTags, so the trending area is not touched by
        // this response.
        if(tags != null && tags.size() > 0)
        {
            this.activity.fillTrendingTags(tags);
        }
        
        // fetch thumbnails missing from local storage
        final Iterator<Photo> iterator = photos.photoIterator();
        while(iterator.hasNext())
        {
            final Photo p = iterator.next();
            final File file = p.getImageFile(this.activity.getApplicationContext(), ImageSize2.KEEP240);
            // Only photos whose KEEP240 file is missing are fetched, and a null file counts as
            // missing; files already on disk are not downloaded again.
            if(file == null || !file.exists())
            {
                this.activity.photoAdapter.fetchThumbnail(p);
            }
        }
        
        this.activity.gridView.onRefreshComplete();
        this.activity.hideLoading();
        this.activity.loading = false;
    }
    @Override
    public void onFailure(ApiException error)
    {
        this.activity.gridView.onRefreshComplete();
        this.activity.hideLoading();
        ToastUtils.showToast(this.activity.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG);
        this.activity.loading = false;
    }
}
