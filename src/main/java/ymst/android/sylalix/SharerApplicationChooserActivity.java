/*
 * Lists the apps that can receive one or several shared images and lets the user pick one.
 * onCreate reads a single URI, a URI list and an optional message from the launching intent. It
 * builds a probe intent through applyShareExtras and asks the package manager which activities
 * accept it. Each match outside this app's own package becomes a row, and the row's click listener
 * is given that match's package and class name. createShareIntent turns such a pair into an
 * explicit intent with the same stream extras plus the message.
 */
package ymst.android.sylalix;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

/**
 * カメラ外へ写真をシェアするためのアプリ選択ダイアログです。
 */
public class SharerApplicationChooserActivity extends BaseActivity {

    private Uri sharedUri;
    private ArrayList<Uri> sharedUris;
    private String message = "";

    private LinearLayout rootLayout;

    /**
     * Picks the send action from the shared fields. A non-empty URI list wins and goes out as
     * ACTION_SEND_MULTIPLE; otherwise the single URI goes out with ACTION_SEND, even when it is
     * null. The intent is changed in place and also returned.
     */
    private Intent applyShareExtras(Intent shareIntent) {
        if ((sharedUris != null) && (sharedUris.size() > 0)) {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            AppLog.logInfo(sharedUris.toString());
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sharedUris);
        } else {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, sharedUri);
        }
        return shareIntent;
    }

    /**
     * Uses the same extras as the probe query in onCreate, so the target gets what it was listed
     * for. A null or empty message adds no EXTRA_TEXT. setComponent makes the intent explicit, so
     * only the named activity is started.
     */
    final Intent createShareIntent(String pkgName, String className) {
        Intent clientIntent = new Intent();
        applyShareExtras(clientIntent);
        if ((message != null) && (message.length() > 0)) {
            clientIntent.putExtra(Intent.EXTRA_TEXT, message);
        }
        clientIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        clientIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clientIntent.setComponent(new ComponentName(pkgName, className));
        return clientIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_chooser);

        rootLayout = (LinearLayout) findViewById(R.id.chooser_root_layout);

        Intent intent = getIntent();
        // Either extra may be absent; applyShareExtras falls back to the single URI when the list
        // is null or empty.
        sharedUri = intent.getParcelableExtra("uri");
        sharedUris = intent.getParcelableArrayListExtra("uri_array");

        message = intent.getStringExtra("message");

        // Used only for matching: it carries the same action, type and stream as the real share
        // intent, so the list shows exactly the apps that would accept it.
        Intent dummyIntent = new Intent();
        applyShareExtras(dummyIntent);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> clients = pm.queryIntentActivities(dummyIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Sorting by display label puts the rows in alphabetical order, so an app labelled Mail
        // comes before one labelled Notes.
        Collections.sort(clients, new ResolveInfo.DisplayNameComparator(pm));

        // Zero or one match is treated as nothing to share to, since that single match can be this
        // app's own target.
        if (clients.size() <= 1) {
            // FxCamera自身とかしかない？
            ToastUtils.showToast(this, R.string.dialog_share_noclient, Toast.LENGTH_SHORT);
            // finish() does not leave onCreate, so the loop below still runs.
            finish();
        }

        LayoutInflater inflater = getLayoutInflater();

        for (int i = 0; i < clients.size(); i++) {
            String c_name = (String) clients.get(i).loadLabel(getPackageManager());
            String c_pkg = clients.get(i).activityInfo.packageName;
            String c_className = clients.get(i).activityInfo.name;

            // Matching on the package name drops this app's own targets from the rows. The loop
            // index keeps counting, so the logged index is the position in the sorted list.
            if ("ymst.android.sylalix".equals(c_pkg)) {
                // SylaLix is not included
                AppLog.logInfo("SylaLix is at index " + i);
            } else {
                // Inflating with rootLayout as parent but attachToRoot false gives the row the
                // parent's layout params; the row is attached later by addView.
                LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.application_chooser_item, rootLayout, false);
                TextView itemName = (TextView) itemLayout.findViewById(R.id.chooser_item_name);
                ImageView itemIcon = (ImageView) itemLayout.findViewById(R.id.chooser_item_icon);
                LinearLayout itemClickerRoot = (LinearLayout) itemLayout.findViewById(R.id.chooser_item_clicker_root);

                itemName.setText(c_name);
                Drawable drawable = clients.get(i).loadIcon(pm);
                itemIcon.setImageDrawable(drawable);

                itemClickerRoot.setOnClickListener(new SharerAppChooserClickListener(this, c_pkg, c_className));

                rootLayout.addView(itemLayout);
            }

            AppLog.logInfo("name: " + c_name + ", pkgName: " + c_pkg + ", className: " + c_className);
        }

        // Adjust layout size
        int layoutWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.90);
        // The dialog window is set to 90% of the display width, truncated to int; on a 720 px wide
        // display that is 648 px.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = layoutWidth;
        getWindow().setAttributes(lp);

    }
}
