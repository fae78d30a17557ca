/*
 * Exercises the publisher interstitial against a local ad server, started before each test from
 * the sample ads.json and stopped after it. The interstitial helper parses the JSON, with {base}
 * swapped for the server's address, into the static PublisherInterstitial.ads list. It then builds
 * a loader on a plain host activity and can attach a listener that counts ready and closed calls
 * and keeps the last failure message. Each test requests an ad and waits on real loading threads
 * through TestSupport.waitUntil. It then opens the PublisherInterstitial screen from the intent
 * the loader started, to check what the screen shows and what state it leaves behind.
 */
package creative.tech.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import creative.tech.messenger.aaaaaa.activities.SplashActivity;
import creative.tech.messenger.adserver.AdServer;
import creative.tech.messenger.ads.pubads.AdsLoader;
import creative.tech.messenger.ads.pubads.PublisherInterstitial;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The publisher interstitial, its ads from the ad-server stand-in and its images through Glide. */
@RunWith(RobolectricTestRunner.class)
public class PublisherInterstitialTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Serves ads.json and the images beside it, and setUp points AppConfig's URLs at it.
     */
    private AdServer server;
    /**
     * A plain activity the loader is built on; launchAd starts the ad screen from it, so its
     * shadow holds that intent.
     */
    private Activity host;
    /**
     * These fields count onAdReady and onAdClosed calls and keep the last onAdFailed message.
     * JUnit makes a new instance for each test, so they start at 0 and null.
     */
    private int ready;
    private int closed;
    private String failed;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.adServer(new File(TestSupport.SAMPLE, "ads.json"));
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops the server after every test so the next test can start its own.
        server.stop();
    }

    /** An interstitial over the sample ads, as SplashActivity.onAdsLoaded builds one. */
    private PublisherInterstitial interstitial(String json, boolean withListener) throws Exception {
        // ads is static, so the loader and the screens opened later share the parsed list.
        PublisherInterstitial.ads = new AdsLoader().parseAds(new JSONObject(json.replace("{base}", server.base())).getJSONArray("data"));
        PublisherInterstitial interstitial = new PublisherInterstitial(host);
        if (withListener) {
            interstitial.setAdListener(new PublisherInterstitial.AdListener() {
                @Override
                public void onAdReady() {
                    ready++;
                }

                @Override
                public void onAdFailed(String errorMessage) {
                    failed = errorMessage;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    closed++;
                }
            });
        }
        return interstitial;
    }

    /**
     * Returns the sample JSON as text, so tests can change it by string replacement before
     * parsing.
     */
    private static String sample() throws Exception {
        return new String(Files.readAllBytes(new File(TestSupport.SAMPLE, "ads.json").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void splashLaunchesTheLoadedAd() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] started = new Intent[1];
        // nextStarted pops the intent, so the first one found is kept in the array instead of
        // being lost to the next poll.
        TestSupport.waitUntil(() -> (started[0] = started[0] != null ? started[0] : TestSupport.nextStarted(splash)) != null);
        assertEquals(PublisherInterstitial.class.getName(), started[0].getComponent().getClassName());
        // The sample holds two ads.
        assertEquals(2, PublisherInterstitial.ads.size());
    }

    @Test
    public void adLoadsOnceShowsAndResets() throws Exception {
        PublisherInterstitial interstitial = interstitial(sample(), true);
        interstitial.requestAd();
        TestSupport.waitUntil(interstitial::isReady);
        // Extra clock time lets any late callback land, so ready == 1 shows that onAdReady fired
        // exactly once.
        TestSupport.idle(500);
        assertEquals(1, ready);
        String name = PublisherInterstitial.ads.get(0).getAppName();
        String description = PublisherInterstitial.ads.get(0).getDescription();
        String link = PublisherInterstitial.ads.get(0).getAppLink();

        interstitial.launchAd();
        // A request made while the ad is showing must not start a load.
        interstitial.requestAd();
        assertFalse("no load while the ad shows", interstitial.isReady());
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<PublisherInterstitial> controller = Robolectric.buildActivity(PublisherInterstitial.class, intent).setup();
        PublisherInterstitial screen = controller.get();
        // The name only has to start the title, and the description is shown after a leading
        // space.
        assertTrue(((TextView) screen.findViewById(R.id.txtAdsAppName)).getText().toString().startsWith(name));
        assertEquals(" " + description, ((TextView) screen.findViewById(R.id.txtAdsDescription)).getText().toString());
        assertTrue(((ImageView) screen.findViewById(R.id.ivAdsBanner)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) screen.findViewById(R.id.ivAdsIcon)).getDrawable() instanceof BitmapDrawable);

        View policy = screen.findViewById(R.id.txtAdsPolicy);
        screen.findViewById(R.id.ivAdsInfo).performClick();
        assertEquals(View.VISIBLE, policy.getVisibility());
        // The policy text hides again about two seconds after the info tap.
        TestSupport.idle(2100);
        assertEquals(View.GONE, policy.getVisibility());

        screen.findViewById(R.id.txtAdsInstall).performClick();
        // Install opens the ad's app link as the intent data.
        assertEquals(link, shadowOf(screen).getNextStartedActivity().getDataString());

        screen.findViewById(R.id.ivAdsClose).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(interstitial.isReady());
        // Destroying the screen is what tells the listener of the close.
        controller.pause().stop().destroy();
        assertEquals("the loader hears of the close", 1, closed);
        // The shared state is empty now: a screen opened again shows no ad.
        PublisherInterstitial again = Robolectric.buildActivity(PublisherInterstitial.class, intent).setup().get();
        assertEquals("", ((TextView) again.findViewById(R.id.txtAdsDescription)).getText().toString());
    }

    @Test
    public void backResetsTheSharedState() throws Exception {
        PublisherInterstitial interstitial = interstitial(sample(), true);
        interstitial.requestAd();
        TestSupport.waitUntil(interstitial::isReady);
        interstitial.launchAd();
        PublisherInterstitial screen = Robolectric.buildActivity(PublisherInterstitial.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Back, like the close button, finishes the screen and clears the ready state.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertFalse(interstitial.isReady());
        // adShowing was cleared too, so a new request loads.
        interstitial.requestAd();
        // Loading again shows the loader can serve a second ad after back.
        TestSupport.waitUntil(interstitial::isReady);
    }

    @Test
    public void missingImageFailsAndClearsTheTexts() throws Exception {
        // Pointing the banner at a file the server lacks makes the load fail.
        PublisherInterstitial interstitial = interstitial(sample().replace("banner.png", "missing.png"), true);
        interstitial.requestAd();
        TestSupport.waitUntil(() -> failed != null);
        // Clock time after the failure lets any stray ready callback land before ready is checked.
        TestSupport.idle(500);
        assertFalse(interstitial.isReady());
        assertEquals(0, ready);
        // A screen opened with no intent shows an empty description, so the failure left no ad
        // text in the shared state.
        PublisherInterstitial screen = Robolectric.buildActivity(PublisherInterstitial.class).setup().get();
        assertEquals("", ((TextView) screen.findViewById(R.id.txtAdsDescription)).getText().toString());
    }

    @Test
    public void noListenerLoadsNothing() throws Exception {
        PublisherInterstitial interstitial = interstitial(sample(), false);
        interstitial.requestAd();
        // About a second of clock and real time, at the same pace as waitUntil, but with no
        // condition to stop on.
        for (int i = 0; i < 20; i++) {
            TestSupport.idle(50);
            Thread.sleep(20);
        }
        // Without a listener, requestAd never makes the loader ready.
        assertFalse(interstitial.isReady());
    }
}
