/*
 * A base fragment that forwards activity-level calls (finish, bindService, unbindService,
 * getContentResolver) to the host activity while it is attached, and uses the application context
 * saved in onAttach for preferences and system services. Screen events are logged only when the
 * host is an FxBaseActivity. The nested callback passes REST API responses to abstract handlers
 * only while the fragment is added, so responses that arrive after the fragment is removed are
 * dropped.
 */
package ymst.android.sylalix.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.FxBaseActivity;

/**
 * 基底となるFragment。 Flurryのイベント送信等を共通化するため
 * finish等Activity上にあるメソッドも保持する。
 */
public class AbstractBaseFragment extends Fragment {
	/**
	 * Set in onAttach and null before the first attach, so getSharedPreferences and
	 * getSystemService need the fragment to have been attached at least once.
	 */
	private Context mApplicationContext;

	protected Context getApplicationContext() {
		return mApplicationContext;
	}

	/**
	 * Returns null when the fragment is detached, when the host is not an FxBaseActivity, or when
	 * the host has no calling component.
	 */
	protected String getCallingActivityName() {
		String ret = null;
		if (getActivity() != null && getActivity() instanceof FxBaseActivity) {
			ComponentName cn = ((FxBaseActivity) getActivity()).getCallingActivity();
			if (cn != null) {
				return cn.getShortClassName();
			}
		}
		return ret;
	}

	/**
	 * Defaults to null, and so does getTrackingObjectId.
	 */
	public String getTrackingMode() {
		return null;
	}

	public String getTrackingObjectId() {
		return null;
	}

	/**
	 * Does nothing when the fragment is detached or the host is some other activity type.
	 */
	protected void flurryTrackSignificantEvent(String ymd, String actionName, String oid) {
		if (getActivity() != null && getActivity() instanceof FxBaseActivity) {
			((FxBaseActivity) getActivity()).logScreenEvent(ymd, actionName, oid);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The application context is kept rather than the activity, so the field still works after
		// detach without holding on to the activity.
		mApplicationContext = activity.getApplicationContext();
	}

	/**
	 * Activity上位階にあるメソッドを呼び出すためのメソッド
	 */
	protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
		// Stays false when the fragment has no host activity, so the caller sees the same result
		// as a failed bind.
		boolean ret = false;
		if (getActivity() != null) {
			ret = getActivity().bindService(service, conn, flags);
		}
		return ret;
	}

	protected void finish() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	protected ContentResolver getContentResolver() {
		// Returns null while detached, so callers must check the result.
		return (getActivity() != null) ? getActivity().getContentResolver() : null;
	}

	protected SharedPreferences getSharedPreferences(String name, int mode) {
		return mApplicationContext.getSharedPreferences(name, mode);
	}

	protected Object getSystemService(String name) {
		return mApplicationContext.getSystemService(name);
	}

	protected void unbindService(ServiceConnection conn) {
		if (getActivity() != null) {
			getActivity().unbindService(conn);
		}
	}

	/**
	 * RESTAPIの通知を受け取るためのクラス。Fragmentが追加されている間のみ通知を中継する。
	 */
	public static abstract class RestApiEventHandlerForFragment<T> extends ResponseCallback<T> {

		/**
		 * Its isAdded() is checked on each callback.
		 */
		private final AbstractBaseFragment fragment;

		/**
		 * Each handler keeps the fragment it was created for and checks that fragment's state.
		 */
		protected RestApiEventHandlerForFragment(AbstractBaseFragment fragment) {
			this.fragment = fragment;
		}

		public abstract void onFailureInternal(ApiException exception);

		public abstract void onPrepareInternal();

		public abstract void onSuccessInternal(T result);

		public abstract void onCancelledInternal();

		@Override
		public void onFailure(ApiException exception) {
			if (fragment.isAdded()) {
				onFailureInternal(exception);
			}
		}

		@Override
		public void onPrepare() {
			if (fragment.isAdded()) {
				onPrepareInternal();
			}
		}

		@Override
		public void onSuccess(T t) {
			if (fragment.isAdded()) {
				onSuccessInternal(t);
			}
		}

		@Override
		public void onCancelled() {
			if (fragment.isAdded()) {
				onCancelledInternal();
			}
		}

	}
}
