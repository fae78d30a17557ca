/*
 * Drives the app's start path under Robolectric with native graphics. SplashActivity fills its
 * list from the ad server and launches the interstitial, which is then opened and closed. The
 * start button then leads to HomeActivity, whose two tabs are checked along with the dismissed
 * loading dialog.
 */
package creative.tech.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import creative.tech.messenger.aaaaaa.activities.SplashActivity;
import creative.tech.messenger.adserver.AdServer;
import creative.tech.messenger.ads.pubads.PublisherInterstitial;
import creative.tech.messenger.msngr.activities.HomeActivity;

import java.io.File;

/**
 * The app's start (README): the launcher screen with its list and interstitial, then
 * Home through the start button; each screen is written to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startButtonOpensHomeAndDismissesLoading() throws Exception {
        // The server and image loader are set up before the splash screen is built, because
        // loadLists runs inside its onCreate.
        AdServer server = TestSupport.adServer(new File(TestSupport.SAMPLE, "ads.json"));
        TestSupport.installPicasso();
        TestSupport.installApp("com.whatsapp", "WhatsApp");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            LinearLayout list = splash.findViewById(R.id.splash_apps);
            Intent[] ad = new Intent[1];
            // Once found, the interstitial's start intent is kept in ad[0], so later polls while
            // the list is still filling do not call nextStarted again.
            TestSupport.waitUntil(() -> list.getChildCount() == 2
                    && (ad[0] = ad[0] != null ? ad[0] : TestSupport.nextStarted(splash)) != null);
            TestSupport.screenshot(splash, "1-splash");
            // The interstitial runs as its own activity, built from the intent the splash screen
            // started.
            PublisherInterstitial interstitial = Robolectric.buildActivity(PublisherInterstitial.class, ad[0]).setup().get();
            TestSupport.idle(100);
            TestSupport.screenshot(interstitial, "2-interstitial");
            interstitial.findViewById(R.id.ivAdsClose).performClick();

            splash.findViewById(R.id.splash_start).performClick();
            // Home is started for a result, so its intent is read from the for-result queue.
            Intent toHome = shadowOf(splash).getNextStartedActivityForResult().intent;
            assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
            TestSupport.idle(400);
            TestSupport.screenshot(home, "3-home");

            TabLayout tabs = home.findViewById(R.id.tabs);
            assertEquals("Home", tabs.getTabAt(0).getText());
            assertEquals("Free Apps", tabs.getTabAt(1).getText());
            assertFalse(SplashActivity.loadingDialog.isShowing());
        } finally {
            // Stopping the server in finally frees it even when an assertion fails.
            server.stop();
        }
    }
}
