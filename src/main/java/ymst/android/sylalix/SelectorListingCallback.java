/*
 * Handles one page of photos for the board photo selector. The refresh and offset fields decide
 * which spinners onPrepare shows. A loaded page advances pageOffset by its count, appends its
 * photos to the adapter and requests thumbnails that are not yet on disk. Every outcome, whether
 * success, null response, cancel or failure, re-enables canLoad, hides both spinners and ends the
 * pull-to-refresh.
 */
package ymst.android.sylalix;

import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.Iterator;

import com.sylalix.social.api.ImageSize2;
import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.ToastUtils;

class SelectorListingCallback extends ResponseCallback {
    
    final SocialProfileBoardPhotoSelectorActivity activity;
    final boolean refresh;
    final int offset;

    SelectorListingCallback ( SocialProfileBoardPhotoSelectorActivity activity, final boolean refresh, final int offset ) {
        this.activity = activity;
        this.refresh = refresh;
        this.offset = offset;
    }

    public void onListingLoaded ( final PhotoCollection response ){
        // A null response resets canLoad and the spinners, then returns without adding photos.
        if ( response == null ) {
            activity.canLoad = true;
            activity.loadingView.setVisibility( View.GONE );
            activity.footerLoadingView.setVisibility( View.GONE );
            activity.photoListView.onRefreshComplete();
            return;
        }
        // Adds this page's count to pageOffset for later page requests, so an offset of 20 becomes
        // 40 after a page of 20.
        activity.pageOffset += response.getCount();
        activity.photoAdapter.addPhotos( response.getPhotos() );
        Iterator<Photo> it = response.photoIterator();
        while ( it.hasNext() ){
            Photo p = it.next();
            File thumb = p.getImageFile( activity.getApplicationContext(), ImageSize2.KEEP240 );
            // Only photos whose KEEP240 image file is null or absent get a thumbnail load.
            if ( thumb == null || ! thumb.exists() ){
                activity.loadThumbnail( p );
            }
        }
        activity.photoSource.clear();
        // exhausted is cleared after every non-null page, so more pages can still be requested.
        activity.exhausted = false;
        activity.canLoad = true;
        activity.loadingView.setVisibility( View.GONE );
        activity.footerLoadingView.setVisibility( View.GONE );
        activity.photoListView.onRefreshComplete();
        activity.photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCancelled() {
        activity.canLoad = true;
        activity.loadingView.setVisibility( View.GONE );
        activity.footerLoadingView.setVisibility( View.GONE );
        activity.photoListView.onRefreshComplete();
    }

    @Override
    public void onFailure( ApiException e ) {
        activity.canLoad = true;
        activity.loadingView.setVisibility( View.GONE );
        activity.footerLoadingView.setVisibility( View.GONE );
        activity.photoListView.onRefreshComplete();
        ToastUtils.showToast( activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG );
    }

    @Override
    public void onPrepare() {
        // A refresh shows the full loading view, and any other request hides it.
        if ( refresh ){
            activity.loadingView.setVisibility( View.VISIBLE );
        } else {
            activity.loadingView.setVisibility( View.GONE );
        }
        // The footer spinner shows only when offset is above zero: 0 hides it and 20 shows it.
        if ( offset > 0 ) {
            activity.footerLoadingView.setVisibility( View.VISIBLE );
        } else {
            activity.footerLoadingView.setVisibility( View.GONE );
        }
    }

    @Override
    public void onSuccess( Object response ) {
        onListingLoaded( (PhotoCollection) response );
    }
}
