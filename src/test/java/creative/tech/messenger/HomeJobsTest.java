/*
 * Exercises HomeActivity through its UI under Robolectric. It covers the installed-apps and Free
 * Apps tabs and the native ads in them. It also covers the drawer's Add More Apps, Clear Data,
 * Share and Rate entries, the delayed rate dialog, and back handling. Shared helpers pick drawer
 * items (select), find rows in recycled lists (row), read stored package entries (entry), and wait
 * for the grid (freeApps) or the rate dialog (rateDialog).
 */
package creative.tech.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.like.LikeButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import creative.tech.messenger.ads.parser.AppConfig;
import creative.tech.messenger.msngr.activities.HomeActivity;
import creative.tech.messenger.msngr.activities.PinCodeActivity;
import creative.tech.messenger.msngr.cache.AppDatabaseHolder;
import creative.tech.messenger.msngr.cache.PackageDatabase;
import creative.tech.messenger.msngr.entity.PackageEntry;

import java.util.Collections;
import java.util.List;

/** The Home screen's tabs, drawer, rate dialog and back, run from HomeActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private static final String WHATSAPP = "com.whatsapp";
    private static final String STORE_LINK = "market://details?id=creative.tech.messenger";

    @Before
    public void setUp() {
        // The rate button sets this static flag to false, as rateDialogAnimatesStarsAndKeepsBack
        // shows, so it is turned on again before each test.
        AppConfig.adsEnabled = true;
    }

    private static void select(HomeActivity home, int itemId) {
        NavigationView navigation = home.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's handler as a tap would; the idle lets the chosen
        // section settle before the caller asserts.
        navigation.getMenu().performIdentifierAction(itemId, 0);
        TestSupport.idle(400);
    }

    /** The laid-out row with the given name; the list scrolls down when it is not among them. */
    private static View row(RecyclerView list, int nameId, String name) {
        // A RecyclerView only has views for rows on screen. Each pass checks the laid-out children
        // and then scrolls to the next multiple of 8. For the 66-item grid the scrolls go to 0, 8,
        // ..., 64, and the row is reported missing when no pass finds it.
        for (int position = 0; position <= list.getAdapter().getItemCount(); position += 8) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (name.equals(TestSupport.text(list.getChildAt(i), nameId))) {
                    return list.getChildAt(i);
                }
            }
            list.scrollToPosition(position);
            TestSupport.idle(10);
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void homeListsInstalledMessengersAndCountsOpens() throws Exception {
        TestSupport.installApp(WHATSAPP, "WhatsApp");
        // Telegram gets only an ACTION_SEND filter, and the last click relies on this: its row
        // opens nothing.
        TestSupport.installApp("org.telegram.messenger", "Telegram", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, null);
        TestSupport.installApp("com.example.notes", "Notes");
        HomeActivity home = TestSupport.startHome().get();
        RecyclerView list = home.findViewById(R.id.home_main_rv_install);
        // Two rows: WhatsApp and Telegram are listed, Notes is not.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = row(list, R.id.install_tv_name, "WhatsApp");
        // A messenger that was never opened shows count 0 and the unlocked icon.
        assertEquals("0", TestSupport.text(row, R.id.item_install_time));
        assertEquals(R.mipmap.ic_unlock, TestSupport.shownResource(row.findViewById(R.id.item_install_lock)));

        // Reading the last start discards any earlier one, so the next read reflects only this
        // click; the final assertNull shows that a read with no new start gives null.
        TestSupport.lastStarted();
        row.performClick();
        assertEquals(WHATSAPP, TestSupport.lastStarted().getComponent().getPackageName());
        // Each click stores the open in the database before the next read: 1, then 2.
        assertEquals("1", entry(WHATSAPP).getTimeOpen());
        row.performClick();
        TestSupport.lastStarted();
        PackageEntry stored = entry(WHATSAPP);
        assertEquals("2", stored.getTimeOpen());
        // The stored open date has the form yyyy-MM-dd : HH-mm.
        assertTrue(stored.getDateOpen().matches("\\d{4}-\\d\\d-\\d\\d : \\d\\d-\\d\\d"));
        TestSupport.idle(500);
        // After the idle the row is looked up again, and it shows the stored count and date.
        View shown = row(list, R.id.install_tv_name, "WhatsApp");
        assertEquals("2", TestSupport.text(shown, R.id.item_install_time));
        assertEquals(stored.getDateOpen(), TestSupport.text(shown, R.id.item_install_last_open));

        row(list, R.id.install_tv_name, "Telegram").performClick();
        assertNull("no launcher intent, nothing launched", TestSupport.lastStarted());
    }

    private static PackageEntry entry(String packageName) {
        // Throws when the package was never stored, so a missing row fails loudly instead of
        // returning null.
        for (PackageEntry entry : AppDatabaseHolder.database.getPackages()) {
            if (entry.getPackageName().equals(packageName)) {
                return entry;
            }
        }
        throw new AssertionError("not stored " + packageName);
    }

    private static RecyclerView freeApps(HomeActivity home) throws Exception {
        RecyclerView grid = home.findViewById(R.id.home_main_rv_no_install);
        // The grid's adapter is set after Home is created, so the helper waits for it, then idles
        // so rows get laid out.
        TestSupport.waitUntil(() -> grid.getAdapter() != null);
        TestSupport.idle(100);
        return grid;
    }

    @Test
    public void freeAppsGridOpensSitesAndStore() throws Exception {
        HomeActivity home = TestSupport.startHome().get();
        RecyclerView grid = freeApps(home);
        // There are 66 entries, with the App Lock promo first;
        // freeAppsWithoutPromoWhenAppLockInstalled sees 65 without it.
        assertEquals(66, grid.getAdapter().getItemCount());
        View promo = grid.getChildAt(0);
        assertEquals("App Lock", TestSupport.text(promo, R.id.item_no_instance_name));
        row(grid, R.id.item_no_instance_name, "Facebook").performClick();
        assertEquals("https://www.facebook.com/", TestSupport.lastStarted().getDataString());

        // From here a start fails unless an installed activity resolves it, so the promo's link
        // depends on which handlers exist.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TestSupport.installApp("com.example.browser", "Browser", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "https");
        // With only an https handler the promo opens the store's web page; once a market handler
        // exists it opens the market link instead.
        promo.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.protect.applock", TestSupport.lastStarted().getDataString());
        TestSupport.installApp("com.example.store", "Store", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
        promo.performClick();
        assertEquals("market://details?id=com.protect.applock", TestSupport.lastStarted().getDataString());
        row(grid, R.id.item_no_instance_name, "Tumblr").performClick();
        assertEquals("https://www.tumblr.com/", TestSupport.lastStarted().getDataString());
        row(grid, R.id.item_no_instance_name, "Reddit").performClick();
        assertEquals("https://www.reddit.com/", TestSupport.lastStarted().getDataString());
    }

    @Test
    public void freeAppsWithoutPromoWhenAppLockInstalled() throws Exception {
        // With App Lock installed the promo row is dropped, leaving 65 entries with Facebook
        // first.
        TestSupport.installApp("com.protect.applock", "App Lock");
        RecyclerView grid = freeApps(TestSupport.startHome().get());
        assertEquals(65, grid.getAdapter().getItemCount());
        assertEquals("Facebook", TestSupport.text(grid.getChildAt(0), R.id.item_no_instance_name));
    }

    @Test
    public void nativeAdFillsTheHomeTabAndNoFillToasts() throws Exception {
        // One drawable serves as both image and icon, so the icon check can compare by identity.
        final Drawable icon = new ColorDrawable(0xFF00FF00);
        final NativeAd.Image image = new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return icon;
            }
        };
        UnifiedNativeAd filled = new UnifiedNativeAd() {
            public String getHeadline() { return "Headline"; }
            public List<NativeAd.Image> getImages() { return Collections.singletonList(image); }
            public String getBody() { return "Body"; }
            public NativeAd.Image getIcon() { return image; }
            public String getCallToAction() { return "Install"; }
            public String getAdvertiser() { return "Acme"; }
            // The null rating and price make their views INVISIBLE below, while the values that
            // are set keep the icon and store VISIBLE.
            public Double getStarRating() { return null; }
            public String getStore() { return "Store"; }
            public String getPrice() { return null; }
            public VideoController getVideoController() { return new VideoController(); }
        };
        // Queued before Home starts, so the Home tab's request made during startup receives this
        // ad.
        AdLoader.fillNextRequest(filled);
        ActivityController<HomeActivity> controller = TestSupport.startHome();
        HomeActivity home = controller.get();
        LinearLayout slot = home.findViewById(R.id.llAd);
        UnifiedNativeAdView ad = (UnifiedNativeAdView) slot.getChildAt(0);
        assertEquals("Headline", TestSupport.text(ad, R.id.ad_headline));
        assertEquals("Body", TestSupport.text(ad, R.id.ad_body));
        assertEquals("Install", TestSupport.text(ad, R.id.ad_call_to_action));
        assertEquals(icon, ((ImageView) ad.findViewById(R.id.ad_app_icon)).getDrawable());
        assertEquals(View.VISIBLE, ad.getIconView().getVisibility());
        assertEquals(View.INVISIBLE, ad.getPriceView().getVisibility());
        assertEquals(View.INVISIBLE, ad.getStarRatingView().getVisibility());
        assertEquals(View.VISIBLE, ad.getStoreView().getVisibility());
        assertEquals("Acme", TestSupport.text(ad, R.id.ad_advertiser));
        assertEquals(View.GONE, ad.findViewById(R.id.ad_media).getVisibility());
        // The Free Apps tab asked too, and got no fill.
        assertEquals("Failed to load native ad: 3", ShadowToast.getTextOfLatestToast());

        // Home builds the tabs again, and the screen is gone before their ads answer.
        AdLoader.fillNextRequest(filled);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_home, 0);
        // The test passes if the late answer to a destroyed screen raises nothing during the idle.
        controller.pause().stop().destroy();
        TestSupport.idle(100);
    }

    @Test
    public void addMoreAppsTogglesRowsThenHomeShowsTheTabs() throws Exception {
        TestSupport.installApp(WHATSAPP, "WhatsApp");
        TestSupport.installApp("com.example.notes", "Notes");
        // One interstitial is queued, so only the first visit to Add More Apps shows it.
        InterstitialAd.fillNextRequest();
        HomeActivity home = TestSupport.startHome().get();
        int dialogs = ShadowDialog.getShownDialogs().size();
        select(home, R.id.menu_add_more_app);
        assertEquals("the loaded interstitial shows", dialogs + 1, ShadowDialog.getShownDialogs().size());

        RecyclerView list = home.findViewById(R.id.addmore_rcv);
        // Only Notes is offered; WhatsApp is not.
        assertEquals(1, list.getAdapter().getItemCount());
        ImageView toggle = row(list, R.id.add_app_tv_appname, "Notes").findViewById(R.id.add_app_iv_state);
        PackageDatabase db = AppDatabaseHolder.database;
        // Each tap flips the package's registration in the database and the icon: cancel when
        // added, plus when not.
        toggle.performClick();
        assertTrue(db.isPackageRegistered("com.example.notes"));
        assertEquals(R.mipmap.ic_cancel, TestSupport.shownResource(toggle));
        toggle.performClick();
        assertFalse(db.isPackageRegistered("com.example.notes"));
        assertEquals(R.mipmap.ic_plus_big, TestSupport.shownResource(toggle));
        toggle.performClick();
        assertTrue(db.isPackageRegistered("com.example.notes"));
        Fragment more = home.getSupportFragmentManager().findFragmentById(R.id.frame);
        // Detaching and attaching rebuilds the view of the same fragment.
        home.getSupportFragmentManager().beginTransaction().detach(more).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(more).commitNow();
        assertEquals("a view made again lists each app once", 1,
                ((RecyclerView) home.findViewById(R.id.addmore_rcv)).getAdapter().getItemCount());

        select(home, R.id.menu_add_more_app);
        assertEquals("no interstitial loaded, none shows", dialogs + 1, ShadowDialog.getShownDialogs().size());

        select(home, R.id.menu_home);
        // Home hides the section frame and goes back to the tabs.
        assertEquals(View.GONE, home.findViewById(R.id.frame).getVisibility());
        assertEquals("Home", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void clearDataAcceptClearsAndCancelKeeps() throws Exception {
        TestSupport.installApp(WHATSAPP, "WhatsApp");
        TestSupport.installApp("com.example.added", "Added");
        PackageDatabase db = new PackageDatabase(RuntimeEnvironment.getApplication());
        // A password and two stored packages give Clear Data something to remove; Home lists both
        // before the dialog.
        db.insertPassword("1234");
        db.insertPackage(new PackageEntry("", "0", "com.example.added", 1, 1));
        db.insertPackage(new PackageEntry("", "0", WHATSAPP, 1, 0));
        HomeActivity home = TestSupport.startHome().get();
        // The drawer's section is static: start from the tabs, whatever an earlier Home picked.
        select(home, R.id.menu_home);
        // Set after Home starts, so the dialog is the only thing that can clear it.
        AppConfig.setBooleanPref(home, "lock_status", true);
        // The tabs view is taken now and checked again after clearing, so the list must be
        // refreshed in place.
        View tabs = home.findViewById(R.id.viewpager);
        assertEquals(2, ((RecyclerView) tabs.findViewById(R.id.home_main_rv_install)).getAdapter().getItemCount());

        select(home, R.id.menu_clear_data);
        // Cancel must change nothing: the password, both locked packages and the lock flag stay.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(db.hasPassword());
        assertEquals(2, db.getLockedPackages().size());
        assertTrue(AppConfig.getBooleanPref(home, "lock_status"));

        select(home, R.id.menu_clear_data);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Accept dismisses the dialog and clears the password, the lock flag and the locked
        // package list. Added is removed while WhatsApp stays stored, and
        // PinCodeActivity.lockEnabled is turned off.
        dialog.findViewById(R.id.dialog_accept).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(db.hasPassword());
        assertFalse(db.isPackageRegistered("com.example.added"));
        assertTrue(db.isPackageRegistered(WHATSAPP));
        assertEquals(0, db.getLockedPackages().size());
        assertFalse(AppConfig.getBooleanPref(home, "lock_status"));
        assertFalse(PinCodeActivity.lockEnabled);
        TestSupport.idle(400);
        RecyclerView list = tabs.findViewById(R.id.home_main_rv_install);
        // After the idle only WhatsApp is listed, shown unlocked.
        assertEquals(1, list.getAdapter().getItemCount());
        View whatsapp = row(list, R.id.install_tv_name, "WhatsApp");
        assertEquals(R.mipmap.ic_unlock, TestSupport.shownResource(whatsapp.findViewById(R.id.item_install_lock)));
    }

    @Test
    public void rateOpensStoreOrToastsAndShareSendsTheLink() throws Exception {
        HomeActivity home = TestSupport.startHome().get();
        select(home, R.id.menu_share);
        Intent chooser = TestSupport.lastStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose text is this app's Play Store web link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=creative.tech.messenger",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // With starts checked, rate finds no market handler and shows the toast; once a store is
        // installed it opens the market link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        select(home, R.id.menu_rate);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        TestSupport.installApp("com.example.store", "Store", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
        select(home, R.id.menu_rate);
        assertEquals(STORE_LINK, TestSupport.lastStarted().getDataString());
    }

    /** Moves the clock on in small steps until the rate dialog shows. */
    private static Dialog rateDialog(Activity home) {
        long start = SystemClock.uptimeMillis();
        // Polls every 10 ms of clock until the rate layout appears; the elapsed-time check shows
        // the dialog waits at least 2.5 s after the helper is called.
        while (ShadowDialog.getLatestDialog().findViewById(R.id.durec_rate_msg) == null) {
            TestSupport.idle(10);
        }
        assertTrue(SystemClock.uptimeMillis() - start >= 2500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TestSupport.text(dialog.getWindow().getDecorView(), R.id.durec_rate_msg).contains("Messenger Home"));
        return dialog;
    }

    @Test
    public void rateDialogAnimatesStarsAndKeepsBack() throws Exception {
        Dialog dialog = rateDialog(TestSupport.startHome().get());
        // The idle lets the stars' animation finish, so each star ends liked and no longer
        // clickable.
        TestSupport.idle(600);
        for (int id : new int[]{R.id.durec_rate_star_one, R.id.durec_rate_star_two, R.id.durec_rate_star_three,
                R.id.durec_rate_star_four, R.id.durec_rate_star_five}) {
            LikeButton star = dialog.findViewById(id);
            assertTrue(star.isLiked());
            assertFalse(star.isClickable());
        }

        // A full back press, down then up, must leave the dialog open; only the close button
        // dismisses it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("back is swallowed", dialog.isShowing());
        dialog.findViewById(R.id.durec_rate_close).performClick();
        assertFalse(dialog.isShowing());

        // Closing left adsEnabled on, so a second Home prompts again; its rate button opens the
        // store, dismisses the dialog and turns the flag off.
        Dialog again = rateDialog(TestSupport.startHome().get());
        // Discards earlier starts so the next read is the rate button's.
        TestSupport.lastStarted();
        again.findViewById(R.id.durec_rate_btn).performClick();
        assertEquals(STORE_LINK, TestSupport.lastStarted().getDataString());
        assertFalse(again.isShowing());
        assertFalse("no prompt again in this process", AppConfig.adsEnabled);
    }

    @Test
    public void backClosesTheDrawerThenFinishesWithOk() throws Exception {
        HomeActivity home = TestSupport.startHome().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opened without animation so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        TestSupport.idle(100);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back closes the drawer and does not finish Home.
        home.onBackPressed();
        // The drawer slides as frames are drawn; Robolectric draws none by itself.
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // Each poll draws the whole window into the off-screen canvas, advancing the slide until
        // the drawer reports closed.
        TestSupport.waitUntil(() -> {
            home.getWindow().getDecorView().draw(frame);
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertFalse(home.isFinishing());
        int dialogs = ShadowDialog.getShownDialogs().size();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // RESULT_OK is the result SplashActivity needs before it starts the exit screen.
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        // 3000 ms is longer than the 2.5 s delay seen in rateDialog, so a scheduled prompt would
        // have shown by now.
        TestSupport.idle(3000);
        assertEquals("no rate prompt on a finished Home", dialogs, ShadowDialog.getShownDialogs().size());
    }
}
