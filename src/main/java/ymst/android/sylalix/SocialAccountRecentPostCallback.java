/*
 * Decides from a user's recent photos which top-user flag to save. The flag is saved as true only
 * when the collection reports at least 10 photos and the last photo from the iterator was created
 * less than 14 days ago. Every other outcome, including a null response, failure and cancel, saves
 * false.
 */
package ymst.android.sylalix;

import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

class SocialAccountRecentPostCallback extends ResponseCallback {

    final SocialAccountActivity activity;

    SocialAccountRecentPostCallback(final SocialAccountActivity activity) {
        this.activity = activity;
    }

    public void handleRecentPosts(final PhotoCollection response) {
        if (response == null) {
            this.activity.saveTopUserFlag(false);
            return;
        }

        final int photoCount = response.getCount();
        // The check uses the count the collection reports, not the number of photos the loop walks
        // through.
        if (photoCount < 10) {
            this.activity.saveTopUserFlag(false);
            return;
        }

        Date lastPostDate = null;

        // The loop keeps the created date of whichever photo comes last in iteration order.
        final Iterator<Photo> photos = response.photoIterator();
        while (photos.hasNext()) {
            final Photo photo = photos.next();
            lastPostDate = photo.getCreatedAt();
        }

        if (lastPostDate == null) {
            this.activity.saveTopUserFlag(false);
            return;
        }

        final Date now = new Date();

        final Calendar lastPostCal = Calendar.getInstance();
        lastPostCal.setTime(lastPostDate);

        final Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(now);

        // Adds 14 days to the last post and checks whether that is still after now. A post from 13
        // days ago lands one day ahead, giving true. A post from 15 days ago lands one day behind,
        // giving false.
        lastPostCal.add(Calendar.DAY_OF_MONTH, 14);

        if (lastPostCal.after(nowCal)) {
            this.activity.saveTopUserFlag(true);
            return;
        }

        this.activity.saveTopUserFlag(false);
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess(final Object result) {
        this.handleRecentPosts((PhotoCollection) result);
    }

    @Override
    public void onFailure(final ApiException exception) {
        this.activity.saveTopUserFlag(false);
    }

    @Override
    public void onCancelled() {
        this.activity.saveTopUserFlag(false);
    }

}
