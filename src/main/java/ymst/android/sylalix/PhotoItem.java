/*
 * A mutable holder: image is swapped when the photo's state is fetched again, and loading is
 * flipped by the thumbnail requests.
 */
package ymst.android.sylalix;

import com.sylalix.social.api.Photo;

/**
 * A photo of SocialLikeListingActivity's grid. loading is set while its thumbnail is being
 * downloaded, so a cell drawn again does not download it twice.
 */
class PhotoItem {
    Photo image;
    boolean loading;

    PhotoItem(Photo image) {
        this.image = image;
    }
}
