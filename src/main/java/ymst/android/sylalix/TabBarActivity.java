/*
 * Subclasses call bindTabBar with their tab id. It records the id as the last selected tab,
 * highlights that tab and gives each of the four tabs a click listener that is told the current
 * tab id. bindActionBar finds the badge and sets listeners on the notification and settings
 * buttons. refreshNotificationBadge does nothing until bindActionBar has run with a non-null bar.
 * The preference listener is registered in onResume and removed in onPause, so changes are handled
 * only between them.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylalix.social.api.ActivityLogList;
import com.sylalix.social.api.LastSeenType;

import ymst.android.sylalix.util.StringUtils;

/**
 * Base for screens with the bottom tab bar and the action bar. While the screen is resumed, the
 * notification badge follows the unread count stored in the "sylalix_pref" preferences.
 */
public abstract class TabBarActivity extends FxBaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
   public static int getLastSelectedTab(final SharedPreferences prefs) {
      // Defaults to 0, the timeline tab, when nothing has been saved.
      return prefs.getInt("last_selected_tab", 0);
   }

   public static void setLastSelectedTab(final SharedPreferences prefs, final int table) {
      // commit() writes synchronously and blocks until the value is stored.
      prefs.edit().putInt("last_selected_tab", table).commit();
   }

   private LinearLayout actionBar = null;
   Refreshable scrollTopListener;
   protected void bindTabBar(final int tableId, final LinearLayout tabBar2) {
      final SharedPreferences prefs = getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);

      // The tab id is saved even when tabBar2 is null; only the highlighting and the listeners
      // depend on the view.
      setLastSelectedTab(prefs, tableId);

      if (tabBar2 != null) {
         tabBar = tabBar2;

         final LinearLayout timelineTab = (LinearLayout) tabBar
               .findViewById(R.id.button_tab_bar_tabbutton_timeline);
         final LinearLayout profileTab = (LinearLayout) tabBar
               .findViewById(R.id.button_tab_bar_tabbutton_profile);
         final LinearLayout discoverTab = (LinearLayout) tabBar
               .findViewById(R.id.button_tab_bar_tabbutton_discover);
         final LinearLayout activityTab = (LinearLayout) tabBar
               .findViewById(R.id.button_tab_bar_tabbutton_activity);

         final ImageView timelineTabIcon = (ImageView) tabBar
               .findViewById(R.id.button_tab_bar_tabbutton_timeline_icon);
         final ImageView profileTabIcon = (ImageView) tabBar
               .findViewById(R.id.button_tab_bar_tabbutton_profile_icon);
         final ImageView discoverTabIcon = (ImageView) tabBar
               .findViewById(R.id.button_tab_bar_tabbutton_discover_icon);
         final ImageView activityTabIcon = (ImageView) tabBar
               .findViewById(R.id.button_tab_bar_tabbutton_activity_icon);

         // Ids 0, 1, 2 and 5 map to the timeline, profile, discover and activity tabs, and any
         // other id highlights no tab. The findViewById results above are used directly, so the
         // layout must contain all eight ids.
         switch (tableId) {
            case 0:
               timelineTab.setSelected(true);
               timelineTabIcon.setImageResource(R.drawable.top_level_tab_bar_icon_house_selected);
               break;
            case 1:
               profileTab.setSelected(true);
               profileTabIcon.setImageResource(R.drawable.top_level_tab_bar_icon_profile_selected);
               break;
            case 2:
               discoverTab.setSelected(true);
               discoverTabIcon.setImageResource(R.drawable.top_level_tab_bar_icon_compass_selected);
               break;
            case 5:
               activityTab.setSelected(true);
               activityTabIcon.setImageResource(R.drawable.top_level_tab_bar_icon_balloons_selected);
               break;
            default:
               break;
         }

         // Each listener gets the current tab id, not the id of the tab it is attached to.
         timelineTab.setOnClickListener(new TimelineClickListener(this, tableId));
         profileTab.setOnClickListener(new SocialTabClickListener(this, tableId));
         discoverTab.setOnClickListener(new TabClickListener(this, tableId));
         activityTab.setOnClickListener(new ActivityLauncherClickListener(this, tableId));
      }
   }

   private TextView notificationBadge;

   private LinearLayout tabBar = null;

   protected void bindActionBar(final LinearLayout actionBar2) {
      if (actionBar2 != null) {
         actionBar = actionBar2;

         // The badge view is kept so refreshNotificationBadge can update it later.
         notificationBadge = (TextView) actionBar.findViewById(R.id.action_bar_item_notification_badge);

         ((FrameLayout) actionBar.findViewById(R.id.action_bar_top_level_activity))
               .setOnClickListener(new NotificationClickListener(this));

         ((ImageButton) actionBar.findViewById(R.id.action_bar_top_level_setting))
               .setOnClickListener(new OpenConfigClickListener(this));
      }
   }

   protected void setScrollTopListener(final Refreshable scrollTopListener2) {
      scrollTopListener = scrollTopListener2;
   }

   protected void refreshNotificationBadge() {
      if ((actionBar != null) && (notificationBadge != null)) {
         final SharedPreferences prefs = getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);

         final int count = prefs.getInt("unread_notification_count", 0);

         // A count of 0 or below hides the badge; any positive count is shown through
         // StringUtils.formatCount.
         if (count > 0) {
            notificationBadge.setText(StringUtils.formatCount(count));
            notificationBadge.setVisibility(View.VISIBLE);
         }
         else {
            notificationBadge.setVisibility(View.GONE);
         }
      }
   }

   @Override
   protected void onPause() {
      // Unregistering before super.onPause() pairs with the registration in onResume.
      getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE)
            .unregisterOnSharedPreferenceChangeListener(this);

      super.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();

      final SharedPreferences prefs = getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);

      // The badge is drawn from the stored value before listening starts, so it is correct even if
      // the count changed while paused.
      refreshNotificationBadge();

      prefs.registerOnSharedPreferenceChangeListener(this);

      // Requests the unread count for LastSeenType.ME with a null callback; this method does not
      // use its result directly.
      new ActivityLogList().loadUnreadCount(getApplicationContext(), LastSeenType.ME, null);
   }

   @Override
   public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
      // Keys other than the unread count are ignored. The work is posted with runOnUiThread so it
      // runs on the main thread, whichever thread reports the change.
      if ("unread_notification_count".equals(key)) {
         runOnUiThread(new RetryRunnable(this));
      }
   }
}
