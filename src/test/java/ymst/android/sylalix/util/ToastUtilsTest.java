/*
 * Checks ToastUtils under Robolectric with a plain Application: a toast given a string resource
 * must show that resource's text, and each new toast must cancel the one shown before.
 */
package ymst.android.sylalix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ymst.android.sylalix.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToastUtilsTest {

    @Test
    public void showsTheStringResourceAndCancelsThePreviousToast() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("ymst.android.sylalix", app.getPackageName());

        ToastUtils.showToast(app, "first", Toast.LENGTH_LONG);
        Toast first = ShadowToast.getLatestToast();
        ToastUtils.showToast(app, R.string.sharer_error_twitter_auth_failed, Toast.LENGTH_SHORT);

        assertEquals("Twitter sign-in failed.", ShadowToast.getTextOfLatestToast());
        // The first toast must no longer be the latest, and its shadow must report it cancelled,
        // so each call replaces the earlier toast.
        assertFalse(first == ShadowToast.getLatestToast());
        assertEquals(true, org.robolectric.Shadows.shadowOf(first).isCancelled());
    }
}
