/*
 * Binds one notification setting to its pair of mail and push checkboxes on Config. setMailChecked
 * and setPushChecked read the matching flag from the user's preferences into each box.
 * bindListeners attaches MailCheckChangeListener and PushCheckChangeListener, and those listeners
 * call applySetting to write a toggled value back into the session's event object. The same
 * settingType drives every switch, so adding a NotificationSetting needs a case in all three
 * switches.
 */
package ymst.android.sylalix;

import android.widget.CheckBox;

import com.sylalix.social.api.MailNotificationEvents;
import com.sylalix.social.api.NotificationEvents;
import com.sylalix.social.api.PushNotificationEvents;
import com.sylalix.social.api.UserPreferences;

class SettingToggleBinder {
    final Config activity;

    /**
     * Chooses the event flag that every read and write touches; the listeners also use its name in
     * their analytics labels.
     */
    NotificationSetting settingType;
    private CheckBox mailCheckBox;
    private CheckBox pushCheckBox;

    public SettingToggleBinder(Config config, NotificationSetting settingType,
            CheckBox mailCheckBox, CheckBox pushCheckBox) {
        this.activity = config;
        this.settingType = settingType;
        this.mailCheckBox = mailCheckBox;
        this.pushCheckBox = pushCheckBox;
    }

    /**
     * Serves both mail and push, since both arrive as NotificationEvents. A null events object is
     * ignored. Note that MYPHOTO_POPULAR maps to the MyselfBecomePopular flag, not a MyPhoto one.
     */
    final void applySetting(NotificationEvents events, boolean checked) {
        if (events != null) {
            switch (settingType) {
                case MYSELF_FOLLOWED:
                    events.setMyselfFollowed(checked);
                    break;

                case MYSELF_REPOSTED:
                    events.setMyselfReposted(checked);
                    break;

                case START_USING_SYLALIX:
                    events.setStartUsingSylalix(checked);
                    break;

                case MYPHOTO_FAVORITED:
                    events.setMyPhotoFavorited(checked);
                    break;

                case MYPHOTO_COMMENTED:
                    events.setMyPhotoCommented(checked);
                    break;

                case MYPHOTO_POPULAR:
                    events.setMyselfBecomePopular(checked);
                    break;

                case FOLLOWING_POST_PHOTO:
                    events.setFollowingPost(checked);
                    break;

                case SYLALIX_INFORMATION:
                    events.setSylalixInformation(checked);
                    break;
            }
        }
    }

    /**
     * Both listeners share this binder. Once they are attached, a setChecked call that changes a
     * box's state invokes them, so calling setMailChecked or setPushChecked afterwards would also
     * log the change and write it back.
     */
    public void bindListeners() {
        mailCheckBox.setOnCheckedChangeListener(new MailCheckChangeListener(this));
        pushCheckBox.setOnCheckedChangeListener(new PushCheckChangeListener(this));
    }

    /**
     * Does nothing when the preferences or their mail events are null, which leaves the box as it
     * was; otherwise the box shows the flag chosen by settingType.
     */
    public void setMailChecked(UserPreferences userSettings) {
        if (userSettings != null) {
            MailNotificationEvents mailEvents = userSettings
                    .getMailNotificationEvents();
            if (mailEvents != null) {
                boolean isChecked = false;

                switch (settingType) {
                    case MYSELF_FOLLOWED:
                        isChecked = mailEvents.isMyselfFollowed();
                        break;

                    case MYSELF_REPOSTED:
                        isChecked = mailEvents.isMyselfReposted();
                        break;

                    case START_USING_SYLALIX:
                        isChecked = mailEvents.isStartUsingSylalix();
                        break;

                    case MYPHOTO_FAVORITED:
                        isChecked = mailEvents.isMyPhotoFavorited();
                        break;

                    case MYPHOTO_COMMENTED:
                        isChecked = mailEvents.isMyPhotoCommented();
                        break;

                    case MYPHOTO_POPULAR:
                        isChecked = mailEvents.isMyselfBecomePopular();
                        break;

                    case FOLLOWING_POST_PHOTO:
                        isChecked = mailEvents.isFollowingPost();
                        break;

                    case SYLALIX_INFORMATION:
                        isChecked = mailEvents.isSylalixInformation();
                        break;
                }

                mailCheckBox.setChecked(isChecked);
            }
        }
    }

    /**
     * Mirrors setMailChecked for the push box, reading the push event flags; null preferences or
     * push events leave the box unchanged.
     */
    public void setPushChecked(UserPreferences userSettings) {
        if (userSettings != null) {
            PushNotificationEvents pushEvents = userSettings.getPushNotificationEvents();
            if (pushEvents != null) {
                boolean isChecked = false;

                switch (settingType) {
                    case MYSELF_FOLLOWED:
                        isChecked = pushEvents.isMyselfFollowed();
                        break;

                    case MYSELF_REPOSTED:
                        isChecked = pushEvents.isMyselfReposted();
                        break;

                    case START_USING_SYLALIX:
                        isChecked = pushEvents.isStartUsingSylalix();
                        break;

                    case MYPHOTO_FAVORITED:
                        isChecked = pushEvents.isMyPhotoFavorited();
                        break;

                    case MYPHOTO_COMMENTED:
                        isChecked = pushEvents.isMyPhotoCommented();
                        break;

                    case MYPHOTO_POPULAR:
                        isChecked = pushEvents.isMyselfBecomePopular();
                        break;

                    case FOLLOWING_POST_PHOTO:
                        isChecked = pushEvents.isFollowingPost();
                        break;

                    case SYLALIX_INFORMATION:
                        isChecked = pushEvents.isSylalixInformation();
                        break;
                }

                pushCheckBox.setChecked(isChecked);
            }
        }
    }
}
