/*
 * Binds a loaded PhotoCollection into the sections of SocialSharedPhotoActivity: photo image,
 * counts, poster name and icon, like and repost buttons, caption, time, comments, tag buttons, ad
 * view, link and license. Success, failure and cancel all hide the loading view, end the scroll
 * view's refresh and clear loadStarted; failure also toasts the error and calls loadPhoto(true).
 * Images come from the file cache when a file exists and decodes, and otherwise from the
 * activity's loaders. Nothing is bound when the collection or the photo for photoId is missing.
 */
package ymst.android.sylalix;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Date;
import java.util.List;

import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.User;

import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.DateTimeUtils;
import ymst.android.sylalix.util.TagCategory;
import ymst.android.sylalix.util.ToastUtils;

class PhotoLoadCallback extends com.sylalix.social.api.request.ResponseCallback {
    final SocialSharedPhotoActivity activity;
    /**
     * When false, onPrepare hides the loading view instead of showing it.
     */
    final boolean showProgress;

    PhotoLoadCallback(SocialSharedPhotoActivity socialSharedPhotoActivity, boolean z) {
        this.activity = socialSharedPhotoActivity;
        this.showProgress = z;
    }

    @Override
    public void onPrepare() {
        if (this.showProgress) {
            this.activity.loadingView.setVisibility(View.VISIBLE);
        } else {
            this.activity.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The loading state is reset first, so it is reset even when the result is null or lacks the
     * photo and nothing else is bound.
     */
    public void bindPhoto(PhotoCollection photoCollection) {
        this.activity.loadingView.setVisibility(View.GONE);
        this.activity.scrollView.onRefreshComplete();
        this.activity.loadStarted = false;
        if (photoCollection != null) {
            // Only the photo matching photoId is bound; if it is absent, every view keeps its
            // previous content.
            this.activity.sharedPhoto = photoCollection.getPhoto(this.activity.photoId);
            if (this.activity.sharedPhoto != null) {
                // Most sections below read originalPhoto, while the link and license fields are
                // read from sharedPhoto.
                this.activity.originalPhoto = this.activity.sharedPhoto.getOriginal();
                // The ratio is set before any bitmap, so it applies whether the image comes from
                // the cache here or later from loadPhotoImage.
                this.activity.photoImage.setAspectRatio(this.activity.originalPhoto.getAspectRatio());
                File imageFile = this.activity.originalPhoto.getImageFile(this.activity.getApplicationContext(), SocialSharedPhotoActivity.imageResizeMode);
                if (imageFile.exists()) {
                    Bitmap decodeFile = BitmapUtils.decodeFile(imageFile);
                    this.activity.photoImage.setImageBitmap(decodeFile);
                    this.activity.photoImage.setVisibility(View.VISIBLE);
                    // A file that exists but decodes to null is treated as unusable: it is deleted
                    // and the image is fetched again, so the next open does not hit the same bad
                    // file.
                    if (decodeFile == null) {
                        this.activity.originalPhoto.deleteImageFile(this.activity.getApplicationContext(), SocialSharedPhotoActivity.imageResizeMode);
                        this.activity.loadPhotoImage(this.activity.sharedPhoto, this.activity.photoImage);
                    }
                } else {
                    this.activity.loadPhotoImage(this.activity.sharedPhoto, this.activity.photoImage);
                }
                this.activity.likeCountView.setVisibility(View.VISIBLE);
                this.activity.commentCountView.setVisibility(View.VISIBLE);
                this.activity.updateLikeAndCommentCounts(this.activity.originalPhoto);
                // rewind resets the user cursor, so nextUser returns the first user even if the
                // collection was read before.
                this.activity.sharedPhoto.getUser().rewind();
                if (this.activity.sharedPhoto.getUser().hasNext()) {
                    // With no users, the whole poster block, including updateLikeButtons, is
                    // skipped while the rest still binds.
                    this.activity.currentUser = this.activity.sharedPhoto.getUser().nextUser();
                    // The screen name is shown in both the action bar and the username label.
                    this.activity.screenName = this.activity.currentUser.getScreenName();
                    // For a REPOST the name and icon come from the first user of the original
                    // photo, so the screen credits the original poster; if that list is empty, the
                    // sharer is kept.
                    switch (this.activity.sharedPhoto.getPostType()) {
                        case REPOST:
                            List<User> users = this.activity.originalPhoto.getUser().getUsers();
                            if (users.size() > 0) {
                                this.activity.currentUser = users.get(0);
                            }
                            this.activity.screenName = this.activity.currentUser.getScreenName();
                            break;
                        default:
                            break;
                    }
                    this.activity.actionBarText.setText(this.activity.screenName);
                    this.activity.username.setText(this.activity.screenName);
                    // The name and the icon frame both carry the current user as their view tag,
                    // next to a UserTagClickListener.
                    this.activity.username.setTag(this.activity.currentUser);
                    this.activity.username.setOnClickListener(new UserTagClickListener(this.activity));
                    this.activity.userIconFrame.setTag(this.activity.currentUser);
                    this.activity.userIconFrame.setOnClickListener(new UserTagClickListener(this.activity));
                    Bitmap decodeFile2;
                    // A user without a profile icon timestamp gets the default avatar and no
                    // download; otherwise the cached thumbnail is used, and a file that decodes to
                    // null is cleared and reloaded, as for the photo above.
                    if (this.activity.currentUser.hasProfileIconUpdatedAt()) {
                        imageFile = this.activity.currentUser.getPictureFile(SocialSharedPhotoActivity.thumbnailSize);
                        if (imageFile.exists()) {
                            decodeFile2 = BitmapUtils.decodeFile(imageFile);
                            this.activity.userIcon.setImageBitmap(decodeFile2);
                            if (decodeFile2 == null) {
                                this.activity.currentUser.clearPictureCache(SocialSharedPhotoActivity.thumbnailSize);
                                this.activity.loadUserIcon(this.activity.currentUser, this.activity.userIcon);
                            }
                        } else {
                            this.activity.loadUserIcon(this.activity.currentUser, this.activity.userIcon);
                        }
                    } else {
                        decodeFile2 = BitmapUtils.loadDefaultAvatar(this.activity.getApplicationContext());
                        this.activity.userIcon.setImageBitmap(decodeFile2);
                    }
                    this.activity.updateLikeButtons();
                }
                // Made visible before refreshRepostButtons runs, whether or not a poster was
                // found.
                this.activity.repostButton.setVisibility(View.VISIBLE);
                this.activity.refreshRepostButtons();
                String description = this.activity.originalPhoto.getDescription();
                // A null or empty description hides the caption and clears its text, so no caption
                // from an earlier bind is left showing.
                if (description == null || description.length() <= 0) {
                    this.activity.captionText.setText("");
                    this.activity.captionText.setVisibility(View.GONE);
                } else {
                    this.activity.captionText.setText(description);
                    this.activity.captionText.setVisibility(View.VISIBLE);
                }
                Date takenAt = this.activity.originalPhoto.getTakenAt();
                // Without a taken-at date the previous time text is left as is; otherwise the date
                // is shown relative to the current time.
                if (takenAt != null) {
                    this.activity.captionTime.setText(DateTimeUtils.getRelativeTimeString(this.activity.getApplicationContext(), new Date(), takenAt, true));
                }
                this.activity.actionBarOverflowButton.setVisibility(View.VISIBLE);
                this.activity.commentButton.setVisibility(View.VISIBLE);
                this.activity.updateCommentPreview(this.activity.originalPhoto);
                // Old tag views are removed first so that a reload does not add duplicate buttons.
                this.activity.tagsLayout.removeAllViews();
                // The emptiness check uses getTagNames, but the buttons are built from
                // getTagNamesLower, and that string is both the label and the name passed on
                // click.
                if (this.activity.originalPhoto.getTagNames() == null || this.activity.originalPhoto.getTagNames().size() <= 0) {
                    this.activity.tagsLayout.setVisibility(View.GONE);
                } else {
                    this.activity.tagsLayout.setVisibility(View.VISIBLE);
                    LayoutInflater layoutInflater = this.activity.getLayoutInflater();
                    for (String str : this.activity.originalPhoto.getTagNamesLower()) {
                        // Each tag inflates the layout that TagCategory picks for its name,
                        // unattached, so it can be configured before addView.
                        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(TagCategory.getLayoutByName(str), this.activity.tagsLayout, false);
                        ((LinearLayout) linearLayout.findViewById(R.id.social_shared_photo_tag_button_root)).setOnClickListener(new TagClickListener3(this, str));
                        ((TextView) linearLayout.findViewById(R.id.social_shared_photo_tag_button_text)).setText(str);
                        this.activity.tagsLayout.addView(linearLayout);
                    }
                }
                this.activity.updateAdView(this.activity.originalPhoto);
                // Link and license are reset to hidden with no listener first, so values from a
                // previous bind cannot remain.
                this.activity.linkLicenseBlock.setVisibility(View.GONE);
                this.activity.linkText.setVisibility(View.GONE);
                this.activity.licenseText.setVisibility(View.GONE);
                this.activity.linkText.setOnClickListener(null);
                this.activity.licenseText.setOnClickListener(null);
                String linkText = this.activity.sharedPhoto.getLinkText();
                String linkUrl = this.activity.sharedPhoto.getLinkUrl();
                String licenseName = this.activity.sharedPhoto.getLicenseName();
                String licenseUrl = this.activity.sharedPhoto.getLicenseUrl();
                if (linkText != null && linkText.length() > 0) {
                    this.activity.linkText.setVisibility(View.VISIBLE);
                    this.activity.linkText.setText(linkText);
                }
                if (linkUrl != null && linkUrl.length() > 0) {
                    this.activity.linkText.setVisibility(View.VISIBLE);
                    // Link text wins over the URL as the label. With no text the URL itself is
                    // shown; with both, the text is shown and a tap opens the URL.
                    if (linkText == null || linkText.length() < 1) {
                        this.activity.linkText.setText(linkUrl);
                    }
                    this.activity.linkText.setTag(linkUrl);
                    this.activity.linkText.setOnClickListener(new UrlClickListener(this.activity));
                }
                if (licenseName != null && licenseName.length() > 0) {
                    this.activity.licenseText.setVisibility(View.VISIBLE);
                    this.activity.licenseText.setText(licenseName);
                    // A license name without a URL is shown as plain text with no click action.
                    if (licenseUrl != null && licenseUrl.length() > 0) {
                        this.activity.licenseText.setTag(licenseUrl);
                        this.activity.licenseText.setOnClickListener(new UrlClickListener(this.activity));
                    }
                }
                // Both views were hidden above and shown only in the branches before, so the block
                // appears exactly when a link or a license was shown.
                if (this.activity.linkText.getVisibility() == 8 && this.activity.licenseText.getVisibility() == 8) {
                    this.activity.linkLicenseBlock.setVisibility(View.GONE);
                } else {
                    this.activity.linkLicenseBlock.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onSuccess(Object obj) {
        bindPhoto((PhotoCollection) obj);
    }

    @Override
    public void onFailure(com.sylalix.social.error.ApiException apiException) {
        this.activity.loadingView.setVisibility(View.GONE);
        this.activity.scrollView.onRefreshComplete();
        this.activity.loadStarted = false;
        ToastUtils.showToast(this.activity.getApplicationContext(), apiException.getLocalizedMessage(), Toast.LENGTH_SHORT);
        // Calls loadPhoto(true) right after the reset, so each failure starts another load from
        // here.
        this.activity.loadPhoto(true);
    }

    @Override
    public void onCancelled() {
        this.activity.loadingView.setVisibility(View.GONE);
        this.activity.scrollView.onRefreshComplete();
        // Cancel resets the same state as failure but shows no toast and does not reload.
        this.activity.loadStarted = false;
    }
}
