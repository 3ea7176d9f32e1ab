/*
 * Checks the launcher's choice of first screen: with no stored token it leads to sign-in, and
 * after a sign-in to the timeline.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        TestApp.reset();
    }

    /**
     * The launcher activity must be SylaLixTopActivity and must finish in onCreate, so
     * TestApp.launch leaves it only created. It exists only to start the next screen.
     */
    private static Activity launcher() {
        Activity top = TestApp.launcher();
        assertEquals(SylaLixTopActivity.class, top.getClass());
        assertTrue(top.isFinishing());
        return top;
    }

    @Test
    public void withNoTokenTheStartOpensSignIn() {
        assertEquals(SocialSignInActivity.class, TestApp.startNext(launcher()).getClass());
    }

    @Test
    public void withATokenTheStartOpensTheTimeline() {
        TestApp.createAccount("ann@example.com", "ann", "secret1");
        // signIn stores the token in the preferences before the launcher reads them.
        TestApp.signIn("ann", "secret1");
        Activity timeline = TestApp.startNext(launcher());
        assertEquals(SocialTimelineActivity.class, timeline.getClass());
        // The timeline stays open as the running screen, unlike the launcher.
        assertTrue(!timeline.isFinishing());
    }
}
