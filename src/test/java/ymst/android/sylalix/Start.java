/*
 * Runs the app's start as a single Robolectric test and prints it, so the launch can be watched
 * from a command line rather than asserted. Optional system properties first prepare a signed-in
 * user and a posted photo through TestApp. The screen is then printed as the text of its visible
 * views, in tree order.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, as the README runs it: the stand-in server comes up, Robolectric boots the
 * manifest's application, the launcher intent opens SylaLixTopActivity, and the screen it leads to
 * is printed with the text it shows. With -Dstart.user=NAME -Dstart.password=PASSWORD the account is
 * first made on the (empty) stand-in server and the app signed in with it; with -Dstart.photo=JPEG
 * (and -Dstart.caption=TEXT) that photo is then posted through the share screen, as the editor's
 * save opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        TestApp.reset();
        String user = System.getProperty("start.user");
        if (user != null) {
            // Without start.password, the account's password is "password".
            String password = System.getProperty("start.password", "password");
            // The email is made from the user name, so any name gives a distinct account.
            TestApp.createAccount(user + "@example.com", user, password);
            TestApp.signIn(user, password);
            // The photo is posted before the launch, so the first screen's load can already
            // include it.
            if (System.getProperty("start.photo") != null) post(System.getProperty("start.photo"), System.getProperty("start.caption", ""));
        }
        Activity screen = TestApp.startNext(TestApp.launcher());
        // One pass of the main looper, so what the first screen posted in its lifecycle runs
        // before the print.
        TestApp.await(() -> true);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void post(String jpeg, String caption) {
        // The share screen needs my id and screen name stored, which loadMe does after the
        // sign-in.
        TestApp.loadMe();
        MultipleSharerActivity sharer = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), MultipleSharerActivity.class)
                .putExtra("url", Uri.fromFile(new File(jpeg)).toString()));
        ((EditText) sharer.findViewById(R.id.edittext_message)).setText(caption);
        sharer.findViewById(R.id.action_bar_post).performClick();
        // The post either leads the sharer to start an activity for a result or ends in a toast.
        // "done" is printed when no toast appeared.
        TestApp.await(() -> Shadows.shadowOf(sharer).peekNextStartedActivityForResult() != null || ShadowToast.getTextOfLatestToast() != null);
        System.out.println("Posted " + jpeg + ": " + (ShadowToast.getTextOfLatestToast() == null ? "done" : ShadowToast.getTextOfLatestToast()));
    }

    private static void print(View view) {
        // An invisible or gone view skips its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their labels and typed text print; empty
        // texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
