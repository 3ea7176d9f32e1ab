package ymst.android.sylalix;

/**
 * Notification kinds toggled by the settings rows; SettingToggleBinder maps each kind to one event
 * flag.
 */
enum NotificationSetting {
    MYSELF_FOLLOWED, MYSELF_REPOSTED, START_USING_SYLALIX, MYPHOTO_FAVORITED, MYPHOTO_COMMENTED, MYPHOTO_POPULAR, FOLLOWING_POST_PHOTO, SYLALIX_INFORMATION
}
