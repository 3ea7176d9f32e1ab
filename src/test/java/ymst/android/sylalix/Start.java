package ymst.android.sylalix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as the README runs it: the stand-in server comes up, Robolectric boots the
 * manifest's application, the launcher intent opens SylaLixTopActivity, and the screen it leads to
 * is printed with the text it shows. With -Dstart.user=NAME -Dstart.password=PASSWORD the account is
 * first made on the (empty) stand-in server and the app signed in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        TestApp.reset();
        String user = System.getProperty("start.user");
        if (user != null) {
            String password = System.getProperty("start.password", "password");
            TestApp.createAccount(user + "@example.com", user, password);
            TestApp.signIn(user, password);
        }
        Activity top = TestApp.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        Activity screen = TestApp.startNext(top);
        TestApp.await(() -> true);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
