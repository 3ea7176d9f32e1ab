/*
 * Inflates a header view from a layout and shows or hides it according to a Farewell status. The
 * constructor inflates the layout and then looks up its child views, so bind and setVisible depend
 * on that lookup having already run. bind hides the header for a null status, for any takeout
 * value other than 1, or for an empty date. Otherwise it fills in the title, a message with the
 * date put into it, and a link that opens the takeout URL through an ACTION_VIEW intent.
 */
package ymst.android.sylalix.farewell;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.squareup.phrase.Phrase;

import ymst.android.sylalix.R;
import ymst.android.sylalix.util.StringUtils;

public class FarewellHeaderHolder implements ViewHolder {
    private static final String TAKEOUT_URL = "https://www.app.example/takeout";
    private final Activity mActivity;
    private final View mView;
    private TextView mTitleView;
    private TextView mMessageView;
    private TextView mLinkView;
    private View mRootView;

    public FarewellHeaderHolder(Activity activity) {
        mActivity = activity;
        // The layout is inflated with a null parent, so nothing is attached here; getView() is how
        // the view leaves this holder.
        View view = LayoutInflater.from(mActivity)
                                  .inflate(R.layout.farewell_header, null);
        if (view == null) {
            throw new RuntimeException("inflate failed");
        }
        mView = view;
        setUpViews();
    }

    @Override
    public View getView() {
        return mView;
    }

    public void setVisible(boolean visible) {
        // Visibility is set on the looked-up root child, not on the inflated view itself; GONE
        // also removes that child's space from the layout.
        mRootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void bind(Farewell farewell) {
        if (farewell == null) {
            setVisible(false);
            return;
        }
        String date = StringUtils.nullToEmpty(farewell.getShutdownDate());
        // The header is shown only when takeout is exactly 1 and the date is non-empty. For
        // example, takeout 2 with a date present still hides it.
        if (farewell.getTakeout() != 1 || StringUtils.isNullOrEmpty(date)) {
            setVisible(false);
            return;
        }
        setVisible(true);
        mTitleView.setText(R.string.farewell_takeout_title);
        // Phrase substitutes the date under the key "date" in the localized message pattern before
        // the text is set.
        mMessageView.setText(Phrase.from(mActivity.getString(R.string.farewell_takeout_message))
                                   .put("date", date)
                                   .format());
        mLinkView.setText(TAKEOUT_URL);
        // Each bind installs a fresh listener, replacing the one set by the previous bind.
        mLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TAKEOUT_URL));
                // NEW_TASK starts the viewing activity as a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // When no installed app can handle the URL, startActivity throws
                // ActivityNotFoundException. The catch swallows it, so the tap simply does
                // nothing.
                try {
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException ignore) {
                }
            }
        });
    }

    private void setUpViews() {
        mRootView = mView.findViewById(R.id.farewell_header_root);
        mTitleView = (TextView) mView.findViewById(R.id.farewell_header_title);
        mMessageView = (TextView) mView.findViewById(R.id.farewell_header_message);
        mLinkView = (TextView) mView.findViewById(R.id.farewell_header_link);
    }
}
