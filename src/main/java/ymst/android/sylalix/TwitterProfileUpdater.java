/*
 * Applies fetched Twitter profile data to the form of SocialCreateAccountWithTwitterActivity. It
 * fills the name and username fields and the avatar image from the stored strings. It then starts
 * one upload for the profile icon and one for the cover picture from their URLs, and closes
 * waitingDialog.
 */
package ymst.android.sylalix;

import com.sylalix.social.api.UploadFileType;

import ymst.android.sylalix.util.DialogUtils;

class TwitterProfileUpdater implements Runnable {

    final String displayName;

    final String description;

    final String profileImageUrl;

    final String coverImageUrl;

    final SocialCreateAccountWithTwitterActivity activity;

    TwitterProfileUpdater(SocialCreateAccountWithTwitterActivity activity, String displayName, String description,
            String profileImageUrl, String coverImageUrl) {
        this.activity = activity;
        this.displayName = displayName;
        this.description = description;
        this.profileImageUrl = profileImageUrl;
        this.coverImageUrl = coverImageUrl;
    }

    @Override
    public void run() {
        activity.nameEdit.setText(displayName);
        activity.usernameEdit.setText(description);
        activity.avatarImage.setImageUrl(profileImageUrl);
        // upload asset
        activity.uploadTwitterAsset(UploadFileType.SYLALIX_PROFILE_ICON,
                profileImageUrl);
        activity.uploadTwitterAsset(UploadFileType.SYLALIX_COVER_PICTURE,
                coverImageUrl);
        // Dismissal follows the two upload calls directly; this method does not wait on any
        // callback from them.
        DialogUtils.dismissDialogSafely(activity.waitingDialog);
    }
}
