/*
 * Supplies timeline rows to a list view, one per Photo, through bindPhotoView. That method either
 * reuses a row whose tag holds a TagButtonPanel or inflates a new layout with four comment slots,
 * then fills likes, comments, tags, links, repost state and ad state. The photos list and the
 * likedPhotos map change together: addItem records each original id so an original is appended at
 * most once, and removeItemAt and clearItems drop entries from both. Photo and icon loads are
 * posted to the activity's handler with callbacks that hold weak references to the target views.
 * Favoriting by button or double tap goes through sharePhoto, which picks unfavorite, share or
 * repost from the original's state, a preference and the activity's social service.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sylalix.social.api.AdEventType;
import com.sylalix.social.api.AdInfo;
import com.sylalix.social.api.AdPageName;
import com.sylalix.social.api.AdReporter;
import com.sylalix.social.api.Comment;
import com.sylalix.social.api.CommentList;
import com.sylalix.social.api.ImageSize2;
import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PostType;
import com.sylalix.social.api.User;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.AdUtils;
import ymst.android.sylalix.util.DateTimeUtils;
import ymst.android.sylalix.util.StringUtils;
import ymst.android.sylalix.util.ToastUtils;
import ymst.android.sylalix.util.ViewAnimations;
import ymst.android.sylalix.view.AspectRatioImageView;
import ymst.android.sylalix.view.FlowLayout;

/**
 * Reads and writes the owning SocialTimelineActivity's fields directly (prefs, isReady, scrolling,
 * lastPosition, handler, sharedListener, socialService), so it can only be driven by that activity
 * type.
 */
public class SocialTimelineAdapter extends BaseAdapter {

    final SocialTimelineActivity activity;

    /**
     * The same object as activity, held as a Context for resources, the inflater and the photo
     * cache calls.
     */
    Context context;

    private LayoutInflater inflater;

    //--------------------------------------------------------------------------------
    // data
    //--------------------------------------------------------------------------------
    private List<Photo> photos;

    //original photo ids already added to the list, mapped to true
    private Map<String, Boolean> likedPhotos;

    //--------------------------------------------------------------------------------
    //Constructor
    //--------------------------------------------------------------------------------
    public SocialTimelineAdapter(SocialTimelineActivity activity) {
        this.activity = activity;
        context = activity;
        // One inflater is fetched here and reused for both row layouts and the comment rows inside
        // them.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both collections start empty, so getCount returns 0 until addItem is called.
        photos = new ArrayList<Photo>();
        likedPhotos = new HashMap<String, Boolean>();
    }

    //--------------------------------------------------------------------------------
    //Internal util methods
    //--------------------------------------------------------------------------------
    void openAdLink(AdInfo adInfo){
        // Returns silently for a null AdInfo or a null landing URL; an empty URL is not filtered
        // here, while bindAd only attaches click handling when the URL has at least one character.
        if(adInfo != null){
            String url = adInfo.getLandingPageUrl();
            if(url != null){
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // The last-click parameter is recorded only after startActivity returns, so if
                    // the intent cannot be started the exception skips that record and only a
                    // warning is logged.
                    activity.startActivity(intent);
                    AdUtils.editLastClickParameter(activity.getApplicationContext(),
                            adInfo.getId(),
                            AdPageName.TIMELINE,
                            adInfo.getAppPackageName());
                } catch (Exception e)
                {
                    AppLog.logWarning(uri.toString() + " is wrong as uri");
                }
            }
        }
    }
    /**
     * Runs the double-tap favorite on a row: it shows the hint toast the first time, favorites
     * only when the original is not yet favorited, and plays the heart animation unless it is
     * already running.
     */
    void handleDoubleTap(Photo photo, Photo original, TagButtonPanel holder) {
        // The flag is stored with commit, so the hint toast appears at most once per install of
        // the preference, even across restarts.
        boolean alreadyTappedDoubleTap = activity.prefs.getBoolean("fav_by_double_tapping", false);
        if (!alreadyTappedDoubleTap) {
            ToastUtils.showToast(activity, activity.getString(R.string.social_timeline_toast_double_tap), Toast.LENGTH_LONG);
            activity.prefs.edit().putBoolean("fav_by_double_tapping", true).commit();
        }

        // A double tap never unfavorites: an already favorited original skips this block, because
        // sharePhoto on its own would toggle the favorite off. The buttons are swapped before
        // sharePhoto is called, so the row shows the like at once.
        if (!original.isFavorited()) {
            holder.likeButton.setVisibility(View.GONE);
            holder.unlikeButton.setVisibility(View.VISIBLE);
            //ダブルタップでお気に入りしたのを測りたい
            activity.logScreenEvent("DoubleTap-Fav", "from", activity.getCallingShortClassName());
            sharePhoto(photo);
        }
        //ダブルタップ認識のアニメーション
        if (!holder.animatorSet.isStarted()) {
            holder.animatorSet.start();
        }
    }

    /**
     * Turns a row into a sponsored row only when the post type is AD. For every other type it
     * changes nothing, so the normal state depends on bindPhotoView's reuse branch having restored
     * the visibilities and margin that this method changes.
     */
    private void bindAd(final TagButtonPanel holder, final Photo photo, final ViewGroup convertView, final int position) {
        if (photo.getPostType() == PostType.AD) {
            // The image frame's bottom margin is set to zero for ads; the reuse branch of
            // bindPhotoView reads it back from the dimension resource.
            MarginLayoutParams lpUpdate = (MarginLayoutParams) holder.frameLayout.getLayoutParams();
            lpUpdate.bottomMargin = 0;
            holder.frameLayout.setLayoutParams(lpUpdate);

            holder.detailLayout.setVisibility(View.VISIBLE);
            holder.shareButton.setVisibility(View.INVISIBLE);
            holder.buttonParent.setVisibility(View.GONE);
            holder.footerLayout.setVisibility(View.GONE);
            holder.actionText.setVisibility(View.GONE);
            holder.repostButton.setVisibility(View.INVISIBLE);
            holder.tagLayout.setVisibility(View.GONE);
            holder.tagButton.setVisibility(View.INVISIBLE);
            holder.descriptionText.setText(R.string.ad_campaigns_sponsored);
            AdInfo adInfo = photo.getAdCampaign();
            // Without a non-empty landing URL the row keeps the sponsored layout but gets no ad
            // listeners and no report.
            if(adInfo!=null && adInfo.getLandingPageUrl() != null && adInfo.getLandingPageUrl().length() >= 1){
                if(AdUtils.isAppInstalled(activity.getApplicationContext(),adInfo.getAppPackageName())){
                    //既にインストール済みなら、広告を表示しない
                    convertView.removeAllViews();
                    // isReady is a one-shot flag. Whichever of SKIP or IMP is sent first
                    // clears it, so at most one event is reported each time the activity sets it.
                    if (activity.isReady) {
                        AdReporter.report(activity.getApplicationContext(), adInfo.getId(), AdEventType.SKIP, AdPageName.TIMELINE, position);
                        activity.isReady = false;
                    }
                }else{
                    if (activity.isReady) {
                        AdReporter.report(activity.getApplicationContext(), adInfo.getId(), AdEventType.IMP, AdPageName.TIMELINE, position);
                        activity.isReady = false;
                    }
                    // One listener serves the detail layout, the icon frame and the title,
                    // replacing the profile listeners that bindPhotoView set on rightImage and
                    // titleText earlier in the same bind.
                    UserClickListener2 adClickListener = new UserClickListener2(this, adInfo, position);
                    Photo original = photo.getOriginal();
                    BannerGestureListener gestureListener = new BannerGestureListener(this, photo, original, holder,adInfo, position);
                    holder.detailLayout.setOnClickListener(adClickListener);
                    // Replaces the detector built from ItemDoubleTapListener in bindPhotoView, so
                    // gestures on an ad row go to the banner listener.
                    holder.gestureDetector = new GestureDetector(gestureListener);
                    holder.rightImage.setOnClickListener(adClickListener);
                    holder.titleText.setOnClickListener(adClickListener);
                }
            }
        }
    }

    /**
     * Shows the link and license row only when at least one of the two texts ends up visible.
     */
    private void bindLinks(TagButtonPanel holder, Photo photo) {
        //Bind links and licenses
        if (photo != null) {
            // Everything is first hidden and unclickable because the holder may have been bound to
            // another photo with different links.
            holder.tagRowContainer.setVisibility(View.GONE);
            holder.tagTitleText.setVisibility(View.GONE);
            holder.tagCountText.setVisibility(View.GONE);
            holder.tagTitleText.setOnClickListener(null);
            holder.tagCountText.setOnClickListener(null);

            String linkText = photo.getLinkText();
            String linkUrl = photo.getLinkUrl();
            String licenseText = photo.getLicenseName();
            String licenseUrl = photo.getLicenseUrl();

            if (linkText != null && linkText.length() > 0) {
                holder.tagTitleText.setVisibility(View.VISIBLE);
                holder.tagTitleText.setText(linkText);
            }

            if (linkUrl != null && linkUrl.length() > 0) {
                holder.tagTitleText.setVisibility(View.VISIBLE);
                // The URL doubles as the label when there is no link text; for example, a null
                // linkText with linkUrl "u" shows "u" and is clickable.
                if (linkText == null || linkText.length() < 1) {
                    holder.tagTitleText.setText(linkUrl);
                }
                // The URL is attached as the view's tag alongside the click listener.
                holder.tagTitleText.setTag(linkUrl);
                holder.tagTitleText.setOnClickListener(new UrlClickListener2(this));
            }

            if (licenseText != null && licenseText.length() > 0) {
                holder.tagCountText.setVisibility(View.VISIBLE);
                holder.tagCountText.setText(licenseText);

                // A license URL without license text shows nothing, since this check sits inside
                // the license-text branch.
                if (licenseUrl != null && licenseUrl.length() > 0) {
                    holder.tagCountText.setTag(licenseUrl);
                    holder.tagCountText.setOnClickListener(new UrlClickListener2(this));
                }
            }

            // Example: link text present and no license gives one visible text, so the container
            // is shown; neither present leaves both GONE and the container hidden.
            if (holder.tagTitleText.getVisibility() == View.GONE
                    && holder.tagCountText.getVisibility() == View.GONE) {
                holder.tagRowContainer.setVisibility(View.GONE);
            } else {
                holder.tagRowContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called by bindPhotoView with the original photo, and fills the four comment rows that were
     * pre-inflated into buttonParent.
     */
    private void bindComments(TagButtonPanel holder, Photo photo) {
        if (photo != null) {

            CommentList comments = photo.getComments();
            // A null list or a zero count hides both the divider and the whole comment container.
            if (comments == null || comments.getCommentCount() < 1) {
                holder.bottomSpacer.setVisibility(View.GONE);
                holder.buttonParent.setVisibility(View.GONE);
            } else {
                holder.bottomSpacer.setVisibility(View.VISIBLE);
                holder.buttonParent.setVisibility(View.VISIBLE);

                // Expects getCommentCount to be at most four, the number of rows bindPhotoView
                // inflates into buttonParent, since row i is fetched with getChildAt(i).
                for (int i = 0; i < comments.getCommentCount(); i++) {
                    Comment comment = (Comment) comments.getComments().get(i);

                    LinearLayout commentRow = (LinearLayout) holder.buttonParent.getChildAt(i);
                    TextView commentText = (TextView) commentRow.findViewById(R.id.social_shared_photo_comment_listing_item_text);

                    // Each row starts hidden and is shown only when the comment has a user whose
                    // link text is non-empty.
                    commentText.setVisibility(View.GONE);

                    User user = comment.getFirstUserEntry();
                    if (user != null) {

                        CharSequence userStr = StringUtils.buildUserLink(user);
                        if (userStr != null && userStr.length() > 0) {
                            // The row reads as the user link, a space and the comment text;
                            // LinkMovementMethod makes the link span in it clickable.
                            CharSequence str = TextUtils.concat(userStr, " ", comment.getText());
                            if (str != null) {
                                commentText.setText(str);
                                commentText.setMovementMethod(LinkMovementMethod.getInstance());
                                commentText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                // Rows beyond the count are hidden so text left over from an earlier photo does
                // not show; with two comments, rows 2 and 3 are hidden.
                for (int i = comments.getCommentCount(); i < 4; i++) {
                    LinearLayout commentRow = (LinearLayout) holder.buttonParent.getChildAt(i);
                    TextView commentText = (TextView) commentRow.findViewById(R.id.social_shared_photo_comment_listing_item_text);
                    commentText.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindRepostInfo(TagButtonPanel holder, Photo photo) {
        CharSequence repostedBy;
        Photo srcPhoto;

        // unrepostButton and repostButton are never shown together. A repost whose source is itself
        // reposted shows unrepostButton, and every other post shows repostButton.
        switch (photo.getPostType()) {
            // A repost shows a "reposted by" subtitle whose user name is a link, made clickable by
            // LinkMovementMethod.
            case REPOST:
                repostedBy = getRepostedByText(photo);
                holder.subtitleText.setText(repostedBy);
                holder.subtitleText.setMovementMethod(LinkMovementMethod.getInstance());
                holder.subtitleText.setVisibility(View.VISIBLE);

                //If repost is self reposted check
                srcPhoto = photo.getSourcePhoto();
                if (srcPhoto != null && srcPhoto.isReposted()) {
                    holder.unrepostButton.setVisibility(View.VISIBLE);
                    holder.repostButton.setVisibility(View.GONE);
                } else {
                    holder.unrepostButton.setVisibility(View.GONE);
                    holder.repostButton.setVisibility(View.VISIBLE);
                }
                break;

            // Any other post type hides the subtitle, so a reused row does not keep an earlier
            // repost's text.
            default:
                holder.unrepostButton.setVisibility(View.GONE);
                holder.subtitleText.setVisibility(View.GONE);
                holder.repostButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns null when the photo or its repost owner is missing; the REPOST branch then sets that
     * null as the subtitle text.
     */
    private CharSequence getRepostedByText(Photo photo) {

        CharSequence repostedBy = null;
        if (photo != null && photo.getRepostOwner() != null) {
            String userUrl = StringUtils.getProfileUrl(photo.getRepostOwner().getUserId());
            // expandTemplate puts the link span, built from the owner's screen name and profile
            // URL, into the ^1 placeholder of the string resource.
            repostedBy = TextUtils.expandTemplate(activity.getString(R.string.social_shared_photo_reposted_by),
                    StringUtils.createLinkSpan(photo.getRepostOwner().getScreenName(), userUrl));
        }
        return repostedBy;
    }

    /**
     * Matches by the original's id, so a repost and a plain post of the same original both match;
     * returns the first match, or -1 when none does. photoId must be non-null because equals is
     * called on it.
     */
    public int indexOfItem(String photoId) {
        int position = -1;
        for (Photo item : photos) {
            if (photoId.equals(item.getOriginal().getId())) {
                position = photos.indexOf(item);
                break;
            }
        }

        return position;
    }

    /**
     * Returns null when the photo or its owner is null. Otherwise it returns the reused or new row
     * after binding every part; bindAd runs last and may empty the row.
     */
    public View bindPhotoView(Photo photo, final int position, View convertView, ViewGroup parent) {
        TagButtonPanel holder = null;
        final User user;
        final Photo original;
        View rowView = null;

        if (photo == null) {
            AppLog.logInfo("photo null");
            return rowView;
        }

        user = photo.getOwner();
        original = photo.getOriginal();

        if (user == null) {
            AppLog.logInfo("user null");
            return rowView;
        }

        // A row whose children were removed cannot be reused.
        boolean sameView = convertView != null && ((ViewGroup)convertView).getChildCount() != 0;

        // The reuse branch undoes what bindAd may have done to this row as an ad: it shows the
        // share, comment, repost and overflow controls again and hides the install block.
        if (sameView) {
            holder = (TagButtonPanel)convertView.getTag();
            rowView = convertView;
            ((ViewGroup)rowView).setVisibility(View.VISIBLE);
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.buttonParent.setVisibility(View.VISIBLE);
            holder.footerLayout.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.VISIBLE);
            holder.repostButton.setVisibility(View.VISIBLE);
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.tagButton.setVisibility(View.VISIBLE);

            // Restores the image frame margin that bindAd sets to zero for ads.
            MarginLayoutParams lpUpdate = (MarginLayoutParams) holder.frameLayout.getLayoutParams();
            lpUpdate.bottomMargin = (int)activity.getResources().getDimension(R.dimen.shared_photo_item_image_framelayout_bottom_margin);
            holder.frameLayout.setLayoutParams(lpUpdate);
            holder.detailLayout.setVisibility(View.GONE);
        } else {
            // A new holder is created and every view lookup runs only here; reused rows get the
            // holder back from the row tag.
            holder = new TagButtonPanel(activity, inflater);
            rowView = inflater.inflate(R.layout.social_shared_photo_item, parent, false);

            holder.frameLayout = (FrameLayout) rowView
                    .findViewById(R.id.social_shared_photo_item_image_framelayout);
            holder.leftImage = (ImageView) rowView.findViewById(R.id.social_shared_photo_item_user_icon);
            holder.rightImage = (ImageView) rowView.findViewById(R.id.social_shared_photo_item_user_icon_frame);

            holder.titleText = (TextView) rowView.findViewById(R.id.social_shared_photo_item_username);
            holder.subtitleText = (TextView) rowView.findViewById(R.id.social_shared_photo_item_reposted_by);
            holder.descriptionText = (TextView) rowView.findViewById(R.id.social_shared_photo_item_caption_time);
            holder.detailLayout = (LinearLayout) rowView.findViewById(R.id.social_shared_photo_item_ad_campaigns_install_now);

            holder.countText = (TextView) rowView.findViewById(R.id.social_shared_photo_item_like_count);
            holder.actionLayout = (LinearLayout) rowView.findViewById(R.id.social_shared_photo_item_like_count_view);
            holder.actionText = (TextView) rowView.findViewById(R.id.social_shared_photo_item_comment_count);
            holder.footerLayout = (LinearLayout) rowView.findViewById(R.id.social_shared_photo_item_comment_count_view);

            holder.likeButton = (ImageButton) rowView.findViewById(R.id.social_shared_photo_item_like_button);
            holder.unlikeButton = (ImageButton) rowView.findViewById(R.id.social_shared_photo_item_unlike_button);
            holder.shareButton = (ImageButton) rowView.findViewById(R.id.social_shared_photo_item_comment_button);
            holder.unrepostButton = (ImageButton) rowView.findViewById(R.id.social_shared_photo_item_unrepost_button);
            holder.repostButton = (ImageButton) rowView.findViewById(R.id.social_shared_photo_item_repost_button);

            holder.divider = rowView.findViewById(R.id.social_shared_photo_item_repost_divider);
            holder.tagLayout = (LinearLayout) rowView.findViewById(R.id.social_shared_photo_item_repost_users_view);
            holder.tagButton = (ImageButton) rowView.findViewById(R.id.social_shared_photo_item_overflow_button);

            holder.shareText = (TextView) rowView.findViewById(R.id.social_shared_photo_item_see_all_comments);
            holder.photoImage = (AspectRatioImageView) rowView.findViewById(R.id.social_shared_photo_item_image);
            holder.footerText = (TextView) rowView.findViewById(R.id.social_shared_photo_item_caption_text);

            holder.topSpacer = rowView.findViewById(R.id.social_shared_photo_item_divider);
            holder.bottomSpacer = rowView.findViewById(R.id.social_shared_photo_item_comment_divider);

            // photoId and userId are set only when the holder is created and are not updated when
            // the row is reused for another photo.
            holder.photoId = photo.getId();
            holder.userId = user.getUserId();
            holder.buttonParent = (ViewGroup) rowView.findViewById(R.id.social_shared_photo_item_comment_list);

            holder.tagRowContainer = (LinearLayout) rowView.findViewById(R.id.social_shared_photo_item_link_license_block);
            holder.tagTitleText = (TextView) rowView.findViewById(R.id.social_shared_photo_item_link_text);
            holder.tagCountText = (TextView) rowView.findViewById(R.id.social_shared_photo_item_license_text);
            holder.tagFlowLayout = (FlowLayout) rowView.findViewById(R.id.social_shared_photo_item_tags_layout);

            holder.overlayImage = (ImageView) rowView.findViewById(R.id.social_shared_photo_item_overlay_heart);
            // The bounce animation is built once per holder and keeps its listener for the
            // holder's lifetime.
            holder.animatorSet = ViewAnimations.bounceIcon(holder.overlayImage);
            holder.animatorSet.addListener(new AnimatorVisibilityListener(this, holder));

            // Four hidden comment rows are created up front; bindComments only fills and shows
            // them, so it can handle at most four comments.
            for (int i = 0; i < 4; ++i) {
                View commentRow = inflater.inflate(R.layout.social_shared_photo_comment_listing_item, holder.buttonParent, false);
                TextView commentText = (TextView) commentRow.findViewById(R.id.social_shared_photo_comment_listing_item_text);
                commentText.setVisibility(View.GONE);
                holder.buttonParent.addView(commentRow);
            }

            // Storing the holder as the tag is what lets the reuse branch find it again.
            rowView.setTag(holder);
        }

        // The heart overlay is tagged with the original id and hidden only when the row now shows
        // a different original, so rebinding the same photo leaves a shown heart in place.
        if (!photo.getOriginalId().equals(holder.overlayImage.getTag())) {
            holder.overlayImage.setVisibility(View.GONE);
            holder.overlayImage.setTag(photo.getOriginalId());
        }

        holder.topSpacer.setVisibility(View.VISIBLE);
        // Clearing the image and setting the aspect ratio only on a new original keeps a row that
        // is rebound to the same photo from blanking its picture.
        if (!photo.getOriginalId().equals(holder.photoImage.getTag())) {
            holder.photoImage.setTag(photo.getOriginalId());
            holder.photoImage.setImageDrawable(null);
            holder.photoImage.setAspectRatio(original.getAspectRatio());
        }

        if (original.getDescription() != null && original.getDescription().length() > 0) {
            holder.footerText.setVisibility(View.VISIBLE);
            holder.footerText.setText(original.getDescription());
        } else {
            holder.footerText.setVisibility(View.GONE);
            holder.footerText.setText("");
        }

        holder.likeButton.setClickable(true);
        // Listeners are created on every bind so each one holds the photo currently shown in this
        // row, not the one it was first built for.
        holder.likeButton.setOnClickListener(new FavoriteClickListener(this, holder, photo));

        holder.unlikeButton.setClickable(true);
        holder.unlikeButton.setOnClickListener(new UnfavoriteClickListener(this, holder, photo));

        holder.shareButton.setClickable(true);
        // The share button carries the original Photo object as its tag, while the repost button
        // below carries only the original's id.
        holder.shareButton.setTag(photo.getOriginal());
        holder.shareButton.setOnClickListener(new PhotoClickListener(activity));

        holder.repostButton.setClickable(true);
        holder.repostButton.setTag(original.getId());
        holder.repostButton.setOnClickListener(new RepostClickListener(this, holder, photo));

        holder.unrepostButton.setClickable(true);
        holder.unrepostButton.setOnClickListener(new UnrepostClickListener(this, holder, photo));

        bindRepostInfo(holder, photo);
        activity.bindSharedPhoto(holder, photo);

        // Like counts always come from the original, so a repost shows the source post's likes.
        holder.favoriteCount = original.getFavoriteCount();

        // getQuantityString picks the plural form for the count and also inserts it, e.g. 1 gives
        // the singular form and 5 the plural form, each with the number filled in.
        String likeStr = context.getResources()
                .getQuantityString(R.plurals.social_timeline_count_likes,
                        holder.favoriteCount, holder.favoriteCount);
        holder.countText.setText(likeStr);

        // The likers list opens only when there is at least one like; with zero the layout is made
        // unclickable and the count is drawn in the supplemental color.
        if (holder.favoriteCount > 0) {
            holder.actionLayout.setTag(original.getId());
            holder.actionLayout.setOnClickListener(new UserListClickListener(activity));
            holder.actionLayout.setClickable(true);
            holder.countText.setTextColor(activity.getResources().getColorStateList(R.color.explicit_interactive_text_color_color));
        } else {
            holder.actionLayout.setOnClickListener(null);
            holder.actionLayout.setClickable(false);
            holder.countText.setTextColor(activity.getResources().getColor(R.color.social_text_supplemental));
        }

        // buttonHeight holds the original's comment count and drives the comment label, its click
        // handling and the "see all" link.
        holder.buttonHeight = original.getCommentCount();
        String commentString = context.getResources()
                .getQuantityString(R.plurals.social_timeline_count_comments,
                        holder.buttonHeight, holder.buttonHeight);

        holder.actionText.setText(commentString);

        if (holder.buttonHeight > 0) {
            holder.footerLayout.setTag(original.getId());
            holder.footerLayout.setOnClickListener(new CommentClickListener(activity));
            holder.footerLayout.setClickable(true);
            holder.actionText.setTextColor(activity.getResources().getColorStateList(R.color.explicit_interactive_text_color_color));
        } else {
            holder.footerLayout.setOnClickListener(null);
            holder.footerLayout.setClickable(false);
            holder.actionText.setTextColor(activity.getResources().getColor(R.color.social_text_supplemental));
        }

        // More than three comments shows the "see all" link with the total, e.g. 7 gives the link
        // with 7; three or fewer hide it.
        if (holder.buttonHeight > 3) {
            holder.shareText.setTag(original.getId());
            holder.shareText.setOnClickListener(new CommentClickListener(activity));
            holder.shareText.setClickable(true);
            holder.shareText.setText(activity.getString(R.string.social_timeline_see_all_comments, holder.buttonHeight));
            holder.shareText.setVisibility(View.VISIBLE);
        } else {
            holder.shareText.setVisibility(View.GONE);
        }

        // The cached file is tried first; a download is only posted when the row is visible and
        // the list is not scrolling.
        File cacheFile = photo.getImageFile(context, SocialTimelineActivity.keepSize);
        if(cacheFile.exists()){
            //1. キャッシュがある
            boolean result = activity.loadCachedImage(cacheFile, photo.getOriginalId(), holder.photoImage, true);
            // When the cache fails to load, the file is deleted so a later bind downloads again;
            // during a scroll the image stays empty for now.
            if(!result){
                //キャッシュが無効だった場合の処理
                photo.deleteImageFile(context, SocialTimelineActivity.keepSize);
                if (!activity.scrolling && activity.sharedListener.isPositionVisible(position)) {
                    loadPhotoImage(photo, SocialTimelineActivity.keepSize, position, holder.photoImage);
                }
            }
        }else {
            if (!activity.scrolling && activity.sharedListener.isPositionVisible(position)) {
                loadPhotoImage(photo, SocialTimelineActivity.keepSize, position, holder.photoImage);
            }
        }

        // Exactly one of like and unlike is visible, following the original's favorited state.
        if (original.isFavorited()) {
            holder.likeButton.setVisibility(View.GONE);
            holder.unlikeButton.setVisibility(View.VISIBLE);
        } else {
            holder.likeButton.setVisibility(View.VISIBLE);
            holder.unlikeButton.setVisibility(View.GONE);
        }

        // A new detector is made on every bind; the touch listener gets the holder, so it reaches
        // whichever detector is current, including the ad detector set by bindAd.
        holder.gestureDetector = new GestureDetector(new ItemDoubleTapListener(this,photo,original,holder));
        holder.photoImage.setOnTouchListener(new ItemTouchListener(this, holder));

        photo.getOwner().getLocale();

        // The icon is cleared only when the row switches to a different user id, so the same
        // user's icon is kept across rebinds.
        if (user.getUserId() != null &&
                !user.getUserId().equals(holder.leftImage.getTag())) {
            holder.leftImage.setImageDrawable(null);
            holder.leftImage.setTag(user.getUserId());
        }

        // Users with no profile-icon timestamp get the default avatar; for the rest the cache is
        // tried and a load is posted, whether or not the list is scrolling.
        if (user.hasProfileIconUpdatedAt()) {
            File cachedFile = user.getPictureFile(SocialTimelineActivity.thumbnailSize);
            if (cachedFile.exists()) {
                boolean useCachedPicture = activity.loadCachedImage(
                        cachedFile, user.getUserId(), holder.leftImage, false);
                // A cached icon that fails to load is cleared and fetched again.
                if (!useCachedPicture) {
                    user.clearPictureCache(SocialTimelineActivity.thumbnailSize);
                    loadUserIcon(user, position, holder.leftImage);
                }
            } else {
                loadUserIcon(user, position, holder.leftImage);
            }
        } else {
            holder.leftImage.setImageBitmap(BitmapUtils.loadDefaultAvatar(activity.getApplicationContext()));
        }

        holder.rightImage.setTag(user.getUserId());
        holder.rightImage.setOnClickListener(new ProfileClickListener3(activity));

        holder.titleText.setText(user.getScreenName());

        String relativeDate = null;
        // The time label is relative to the current moment and left empty when the creation date
        // is missing.
        if (original.getCreatedAt() != null) {
            relativeDate = DateTimeUtils.getRelativeTimeString(activity.getApplicationContext(),new Date(), original.getCreatedAt(), true);
        }
        if (relativeDate != null) {
            holder.descriptionText.setText(relativeDate);
        } else {
            holder.descriptionText.setText("");
        }

        holder.titleText.setTag(user.getUserId());
        holder.titleText.setOnClickListener(new ProfileClickListener3(activity));
        holder.tagButton.setOnClickListener(new OverflowMenuClickListener(activity, original, user));

        // Tag buttons are reset before new ones are added to tagFlowLayout.
        holder.resetTagButtons();

        LinearLayout linearLayout;
        // The size check uses getTagNames but the loop uses getTagNamesLower, adding one button
        // per lower-case tag name.
        if (original.getTagNames() != null && original.getTagNames().size() > 0) {
            holder.tagFlowLayout.setVisibility(View.VISIBLE);

            for(String tag : original.getTagNamesLower()) {
                linearLayout = holder.getTagButton(tag);
                holder.tagFlowLayout.addView(linearLayout);
            }
        } else {
            holder.tagFlowLayout.setVisibility(View.GONE);
        }

        // Comments come from the original, links from the post itself, and bindAd runs last
        // because it can hide parts of the row or remove all its children.
        bindComments(holder, original);
        bindLinks(holder, photo);
        bindAd(holder, photo, (ViewGroup)rowView, position);
        return rowView;
    }

    public void clearItems() {
        // Both collections are cleared together, so originals seen before can be added again.
        photos.clear();
        likedPhotos.clear();
    }


    /**
     * Out-of-range positions give null from getItem, which logs a warning, and nothing is removed.
     */
    public void removeItemAt(int position) {
        Photo photo = (Photo) getItem(position);
        if (photo != null) {
            photos.remove(position);
            // Dropping the original id lets the same original be added again later through
            // addItem.
            likedPhotos.remove(photo.getOriginal().getId());
        }
    }

    /**
     * The load is posted to the activity's handler; the weak reference keeps a pending load from
     * holding on to a row view that has gone away.
     */
    public void loadPhotoImage(Photo photo, ImageSize2 size, int position, ImageView photoImage) {
        AppLog.flush();
        WeakReference<ImageView> weakImage = new WeakReference<ImageView>(photoImage);
        final ImageViewItemLoadCallback callback = new ImageViewItemLoadCallback(this, weakImage, position, photo);
        activity.handler.post(new ItemActionRunnable(this, photo, size, callback));
    }

    /**
     * Same pattern as loadPhotoImage, but for the owner's icon, through a different runnable and
     * callback.
     */
    public void loadUserIcon(User user, int position, ImageView iconImage) {
        AppLog.flush();
        WeakReference<ImageView> weakImage = new WeakReference<ImageView>(iconImage);
        final ImageViewLoadCallback callback = new ImageViewLoadCallback(this, weakImage, position, user);
        activity.handler.post(new FetchTimelineRunnable(this, user, callback));
    }

    /**
     * The callback is built before the null check; for a null photo only a warning is logged and
     * nothing is posted. Otherwise the refresh is posted for the original, not the wrapper.
     */
    public void refreshPhoto(TagButtonPanel holder, Photo photo) {
        final TimelineLoadCallback2 callback = new TimelineLoadCallback2(this, holder, photo);

        if (photo == null) {
            AppLog.logWarning("photo null");
        } else {
            Photo original = photo.getOriginal();
            activity.handler.post(new PublishTimelineRunnable(this, original, callback));
        }
    }

    /**
     * Answers by the original's id, so it returns true for any photo whose original is already
     * listed, including a different repost of it.
     */
    public boolean containsItem(Photo photo) {
        if (photo == null) {
            return false;
        }

        String id = photo.getOriginal().getId();
        if (likedPhotos.get(id) == null) {
            return false;
        } else {
            return likedPhotos.get(id);
        }
    }

    /**
     * Ignores a photo whose original id is already recorded; for example, adding a repost of an
     * original that is already in the list leaves the list unchanged.
     */
    public void addItem(Photo photo) {
        if (photo == null) {
            AppLog.logWarning("data null");
        } else {
            String original_id = photo.getOriginal().getId();
            if (likedPhotos.get(original_id) == null || !likedPhotos.get(original_id)) {
                likedPhotos.put(original_id, true);
                photos.add(photo);
            }
        }
    }

    /**
     * Updates the first entry whose original id matches and returns true; returns false for a null
     * photo or when nothing matches.
     */
    protected boolean replaceItem(Photo photo) {
        boolean retval = false;

        if (photo != null) {
            Photo original = photo.getOriginal();

            for (Photo item : photos) {
                if (item.getOriginal().getId().equals(original.getId())) {
                    int position = photos.indexOf(item);
                    // A non-repost entry is replaced by the original object itself, while a repost
                    // keeps its wrapper and only gets the new source photo, so the repost subtitle
                    // and owner are kept.
                    if (item.getPostType() != PostType.REPOST) {
                        photos.set(position, original);
                    } else {
                        item.setSourcePhoto(original);
                    }
                    retval = true;
                    break;
                }
            }
        }

        return retval;
    }

    /**
     * Toggles the favorite on the original: a favorited original is unfavorited; otherwise it is
     * shared through the social service or reposted. The adapter-based callback is passed to each
     * path.
     */
    public void sharePhoto(Photo photo) {
        final RefreshAdapterCallback callback = new RefreshAdapterCallback(this);

        Photo original = photo.getOriginal();
        if (original.isFavorited()) {
            original.unfavorite(context, callback);
        } else {
            // Sharing needs a non-null, logged-in service and the preference, which defaults to
            // true; if any of these fails, the path falls back to repost.
            boolean enableTimelinePost = activity.prefs.getBoolean("publish_facebook_timeline_enable", true);

            if (activity.socialService != null && activity.socialService.isLoggedIn() &&
                    enableTimelinePost) {
                original.share(context, activity.socialService, callback);
            } else {
                original.repost(context, callback);
            }
        }
    }

    //--------------------------------------------------------------------------------
    // Implement functions for BaseAdapter
    //--------------------------------------------------------------------------------
    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a negative or too-large position and logs a warning; getView passes
        // that null to bindPhotoView, which then returns null.
        Object retval = null;
        if (photos == null) {
            AppLog.logInfo(" photo null ");
        } else if (position >= 0 && photos.size() > position) {
            retval = photos.get(position);
        } else {
            AppLog.logWarning("Illegal position : " + position);
        }
        return retval;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Photo photo = (Photo) getItem(position);
        View rowView = bindPhotoView(photo, position, convertView, parent);
        // lastPosition only grows, so the photo-count event fires once for each new furthest row
        // and scrolling back up logs nothing.
        if (position > activity.lastPosition) {
            activity.logEvent("SocialTimeline-PhotoCount");
            activity.lastPosition = position;
        }
        return rowView;
    }

    /*
     * Disable data item
     */
    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes no row selectable as a list item; taps are
        // handled by the listeners on the row's child views.
        return false;
    }
}
