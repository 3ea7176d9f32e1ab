/*
 * Shows its own list of apps that can handle a share intent. onCreate copies the action, type and
 * extras of the intent that started it. It asks the PackageManager which activities accept an
 * intent with those values and sorts them by display name. Each one whose package is not in the
 * "app_to_exclude" extra gets a row with its icon and label. Each row's listener is given the
 * package and activity name; createLaunchIntent rebuilds the stored intent aimed at such a
 * component.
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

import java.util.Collections;
import java.util.List;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

/**
 * カスタムアプリチューザActivity
 */
public class CustomApplicationChooserActivity extends FxBaseActivity {

    /**
     * シェアする対象のメディアのパス。
     */
    private Uri shareUri;

    /**
     * シェアのメッセージ。
     */
    private String shareMessage = "";

    /**
     * intent extras。
     */
    private Bundle intentExtras;

    /**
     * intentアクション。
     */
    private String intentAction = "";

    /**
     * intentタイプ。
     */
    private String intentType = "";

    /**
     * Dialog表示用LinearLayout。
     */
    private LinearLayout chooserRootLayout;

    /**
     * ダイヤログタイトルTextView。
     */
    private TextView titleView;

    /**
     * Builds the intent that launches one chosen app: the same action, type and extras that opened
     * this chooser, aimed at an explicit component. It relies on onCreate having stored
     * intentAction, intentType and intentExtras first.
     */
    final Intent createLaunchIntent(String packageName, String className) {
        // intentを設定する。
        Intent intent = new Intent();
        intent.setAction(intentAction);
        intent.setType(intentType);
        intent.putExtras(intentExtras);
        // NEW_TASK lets the target start outside this chooser's task. CLEAR_TOP removes activities
        // above an existing instance of the target in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Setting the component makes the intent explicit, so only the selected activity receives
        // it.
        intent.setComponent(new ComponentName(packageName, className));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_chooser);
        chooserRootLayout = (LinearLayout) findViewById(R.id.chooser_root_layout);
        titleView = (TextView) findViewById(R.id.dialog_share_chooser_title);
        // 起動しているintentのデータを取得
        Intent activityIntent = getIntent();
        shareUri = activityIntent.getParcelableExtra("uri");
        shareMessage = activityIntent.getStringExtra("message");
        intentAction = activityIntent.getAction();
        intentType = activityIntent.getType();
        // These extras supply the optional "title" and the "app_to_exclude" list, and they are
        // copied whole into both the query intent and the launch intent.
        intentExtras = activityIntent.getExtras();
        // タイトルを表示
        if (intentExtras.getString("title") != null) {
            titleView.setText(intentExtras.getString("title"));
        }
        // クライアント一覧を取得
        Intent intentDummy = new Intent();
        // The query intent mirrors the launch intent without a component, so the listed apps are
        // those that accept exactly what will be sent.
        intentDummy.setAction(intentAction);
        intentDummy.setType(intentType);
        intentDummy.putExtras(intentExtras);
        PackageManager pm = getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, which are the ones
        // an implicit startActivity could reach.
        List<ResolveInfo> chooser = pm.queryIntentActivities(intentDummy, PackageManager.MATCH_DEFAULT_ONLY);
        // アプリ名のアルファベット順にならべかえ
        Collections.sort(chooser, new ResolveInfo.DisplayNameComparator(pm));
        // With one app or none there is nothing to choose, so the user gets a no-client toast and
        // the activity is asked to finish.
        if (chooser.size() <= 1) {
            ToastUtils.showToast(this, R.string.dialog_share_noclient, Toast.LENGTH_SHORT);
            finish();
        }
        // LayoutInflaterで、中身を設定する
        LayoutInflater inflater = getLayoutInflater();
        for (int index = 0; index < chooser.size(); index++) {
            String appName = (String) chooser.get(index).loadLabel(getPackageManager());
            String packageName = chooser.get(index).activityInfo.packageName;
            String activityName = chooser.get(index).activityInfo.name;
            // excludeList内のクライアントはスキップ
            if (intentExtras.getStringArrayList("app_to_exclude").contains(packageName)) {
                // This is a candidate for exclusion
                AppLog.logInfo("App to exclude is at index " + index);
            } else {
                // Inflating with the parent but attachToRoot false gives the row the list's layout
                // params; the row is attached by the addView below.
                LinearLayout applicationChooserView = (LinearLayout) inflater.inflate(R.layout.application_chooser_item, chooserRootLayout, false);
                TextView nameTextView = (TextView) applicationChooserView.findViewById(R.id.chooser_item_name);
                ImageView iconImageView = (ImageView) applicationChooserView.findViewById(R.id.chooser_item_icon);
                Drawable icon = chooser.get(index).loadIcon(pm);
                iconImageView.setImageDrawable(icon);
                nameTextView.setText(appName);
                LinearLayout chooserAreaLayout = (LinearLayout) applicationChooserView.findViewById(R.id.chooser_item_clicker_root);
                ShareChooserClickListener listener = new ShareChooserClickListener(this, packageName, activityName);
                chooserAreaLayout.setOnClickListener(listener);
                chooserRootLayout.addView(applicationChooserView);
            }
            // Logged for every resolved app, excluded ones included.
            AppLog.logInfo("name: " + appName + ", pkgName: " + packageName + ", className: " + activityName);
        }
        // ウインドウの設定
        int displayWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        // The dialog window is set to 90% of the display width, truncated to an int. For example,
        // a 1080-pixel-wide display gives 972.
        int widthDisplayArea = (int) (displayWidth * 0.9);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = widthDisplayArea;
        this.getWindow().setAttributes(params);
    }
}
