/*
 * Main screen of the app: a drawer, a toolbar and a tab pager with Home and Free Apps pages, plus
 * a frame that shows the Add More Apps page over them. onCreate wires the views, loads an
 * interstitial ad, may schedule a rate dialog, opens the shared package database, reads the saved
 * lock-screen flag and starts AppService. Drawer picks go through onNavigationItemSelected, which
 * switches between tabs and frame, toggles LockScreenService, clears stored data or opens store
 * and share intents. The static mode field remembers the section picked last, so clearing data can
 * rebuild that same section.
 */
package creative.tech.messenger.msngr.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.like.LikeButton;

import creative.tech.messenger.R;
import creative.tech.messenger.aaaaaa.activities.SplashActivity;
import creative.tech.messenger.ads.parser.AppConfig;
import creative.tech.messenger.msngr.adapter.TabPagerAdapter;
import creative.tech.messenger.msngr.cache.AppDatabaseHolder;
import creative.tech.messenger.msngr.cache.PackageDatabase;
import creative.tech.messenger.msngr.entity.InstalledAppRegistry;
import creative.tech.messenger.msngr.fragment.AddMoreFragment;
import creative.tech.messenger.msngr.fragment.FreeAppFragment;
import creative.tech.messenger.msngr.fragment.HomeMainFragment;
import creative.tech.messenger.msngr.lockscreen.LockScreenService;
import creative.tech.messenger.msngr.service.AppService;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    // region variable_declaration
    private static int mode = 0;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FrameLayout fragmentContainer;
    /**
     * Runs the delayed fragment swaps of showFragment on the main thread, where the activity is
     * constructed.
     */
    private Handler handler = new Handler();
    /**
     * Created and first loaded in onCreate, then reloaded after each close so a fresh ad can be
     * ready for the next Add More Apps pick.
     */
    private InterstitialAd interstitialAd;
    private SharedPreferences preferences;
    /**
     * Editor of the "setting" preferences, committed whenever the lock-screen item is flipped.
     */
    private SharedPreferences.Editor editor;
    /**
     * Both are read from preferences in onCreate; lockScreenEnabled is then flipped and saved by
     * the drawer's lock item.
     */
    private boolean notificationsEnabled, lockScreenEnabled;
    /**
     * Toggle icon inside the drawer's lock item; set by updateLockMenuItem, which must run before
     * any lock pick touches it.
     */
    private ImageView lockStateIcon;
    private AppConfig settings;
    private View lockMenuView;

    /**
     * Star buttons of the rate dialog; reassigned each time showRateDialog builds a dialog and
     * read by its delayed animation steps.
     */
    LikeButton starOne;
    LikeButton starTwo;
    LikeButton starThree;
    LikeButton starFour;
    LikeButton starFive;


    NavigationView navigationView;
    Toolbar toolbar;
    // endregion

    // region ViewPager Stuff

    private void setupAdapter(ViewPager viewPager) {
        // Builds a new adapter with new fragment instances on each call, so picking Home and
        // clearing data in Home mode both rebuild the Home and Free Apps pages.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new HomeMainFragment(), "Home");
        adapter.addFragment(new FreeAppFragment(), "Free Apps");
        viewPager.setAdapter(adapter);
    }

    private void showFragment(final Fragment fragment) {
        handler.removeCallbacks(null);
        // The replace runs 350 ms after the call; commitAllowingStateLoss lets it go through even
        // if the activity has saved its state by then, where a plain commit would throw.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                // Replaces whatever fragment is already in the frame, so repeated picks leave one
                // page there, not a stack.
                transaction.replace(R.id.frame, fragment, null);
                transaction.commitAllowingStateLoss();
            }
        }, 350L);
    }

    // endregion

    // region admob
    private InterstitialAd createInterstitialAd() {
        // The ad unit id comes from the admob_inter string resource.
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // request the next ad
                loadInterstitialAd();
            }
        });
        return interstitialAd;
    }

    /**
     * Works on the interstitialAd field, so it must follow createInterstitialAd.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the ad only when it exists and isLoaded() returns true; otherwise nothing happens.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    // endregion


    private void updateLockMenuItem() {
        // Index 3 is the fourth drawer entry; reordering the menu changes which entry receives the
        // toggle view.
        navigationView.getMenu().getItem(3).setActionView(R.layout.menu_on_off);
        lockMenuView = navigationView.getMenu().getItem(3).getActionView();
        lockStateIcon = (ImageView) lockMenuView.findViewById(R.id.menu_lock_state);
        // Besides the icon, the saved flag starts or stops LockScreenService, so opening Home
        // brings the service in line with the preference.
        if (lockScreenEnabled) {
            lockStateIcon.setImageResource(R.mipmap.ic_toggle_on);
            startService(new Intent(HomeActivity.this, LockScreenService.class));
        } else {
            lockStateIcon.setImageResource(R.mipmap.ic_toggle_off);
            stopService(new Intent(HomeActivity.this, LockScreenService.class));
        }
    }


    private void scheduleRateDialog() {

        // The rate button clears this static flag, so after rating no later Home instance in the
        // same process schedules the dialog again.
        if (AppConfig.adsEnabled) {
            final Handler handler = new Handler();
            // Fires once, 3000 ms after onCreate scheduled it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A Home finished in the meantime has no window left to show it on.
                    if (!isFinishing()) {
                        showRateDialog();
                    }
                    handler.removeCallbacks(this);
                }
            }, 3000);
        }
    }

    private void showRateDialog() {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Get Screen Width - Height
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Multiplying by 1.0 keeps the full size: a 1080 x 1920 screen gives a 1080 x 1920 dialog
        // window.
        int height = (int) ((displaymetrics.heightPixels) * (1.0));
        int width = (int) ((displaymetrics.widthPixels) * (1.0));

        // Cancelable is set, but the key listener below consumes back and outside touches are
        // ignored, so only the close and rate buttons dismiss it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(width, height);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.layout_rate);


        ((TextView) dialog.findViewById(R.id.durec_rate_msg)).setText(String.format(getString(R.string.app_name_rate), getString(R.string.app_name)));
        dialog.findViewById(R.id.durec_rate_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Open Playstore after Click
        dialog.findViewById(R.id.durec_rate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag before the store opens stops scheduleRateDialog from showing
                // the dialog again in this process.
                AppConfig.adsEnabled = false;
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // A market: URI needs a store app; without one startActivity throws
                // ActivityNotFoundException and a toast is shown instead, and the dialog still
                // closes.
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(HomeActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });

        // Rate Animation
        final ImageView handView = ((ImageView) dialog.findViewById(R.id.durec_rate_hand));
        // Attaches the rate_anim animation to the hand image.
        handView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rate_anim));

        // Star List
        starOne = (LikeButton) dialog.findViewById(R.id.durec_rate_star_one);
        starTwo = (LikeButton) dialog.findViewById(R.id.durec_rate_star_two);
        starThree = (LikeButton) dialog.findViewById(R.id.durec_rate_star_three);
        starFour = (LikeButton) dialog.findViewById(R.id.durec_rate_star_four);
        starFive = (LikeButton) dialog.findViewById(R.id.durec_rate_star_five);

        // Star Animation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

            // Stars are clicked one after another, 150 ms apart: star one at once, then two at
            // 150, three at 300, four at 450 and five at 600 ms, after which all five stop taking
            // clicks. From API 15, callOnClick runs only the listener; older versions use
            // performClick.
            starOne.callOnClick();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                        starTwo.callOnClick();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                                starThree.callOnClick();
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                                        starFour.callOnClick();
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                                starFive.callOnClick();

                                                // Only after the last star is clicked do taps stop
                                                // changing them.
                                                starOne.setClickable(false);
                                                starTwo.setClickable(false);
                                                starThree.setClickable(false);
                                                starFour.setClickable(false);
                                                starFive.setClickable(false);
                                            }
                                        }
                                    }, 150);
                                }
                            }, 150);
                        }
                    }, 150);
                }
            }, 150);
        } else {

            // Same 150 ms chain for versions below API 15, driven through performClick.
            starOne.performClick();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    starTwo.performClick();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            starThree.performClick();
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    starFour.performClick();
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            starFive.performClick();

                                            starOne.setClickable(false);
                                            starTwo.setClickable(false);
                                            starThree.setClickable(false);
                                            starFour.setClickable(false);
                                            starFive.setClickable(false);
                                        }
                                    }, 150);
                                }
                            }, 150);
                        }
                    }, 150);
                }
            }, 150);
        }

        //Disable back button
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Returning true for back consumes it, so the dialog stays open; other keys fall
                // through to normal handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        //Show dialog
        dialog.show();
    }


    // region private methods
    private void setupViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter is set before setupWithViewPager, so the tabs are built from the pages
        // already in it.
        setupAdapter(viewPager);
        fragmentContainer = (FrameLayout) findViewById(R.id.frame);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                                       final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
    }

    private void openPlayStore() {
        // Same store intent as the rate button, but AppConfig.adsEnabled is left unchanged here.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    private void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // Shares a web link to the store page rather than a market: URI, so the text opens in a
        // browser too.
        String shareBody = "https://play.google.com/store/apps/details?id=" + this.getPackageName();
        share.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(share, "Sharing Option")); //$NON-NLS-1$
    }

    private void clearAppData() {
        // Removes the stored PIN and the package rows stored with type "1", then resets all
        // states; this needs AppDatabaseHolder.database set by onCreate.
        AppDatabaseHolder.database.clearPassword();
        AppDatabaseHolder.database.deletePackagesByType("1");
        AppDatabaseHolder.database.resetAllStates();
        // Turns lock_status off and syncs PinCodeActivity's static copy, so the next PIN set-up
        // takes its first-time path of turning the flag on.
        AppConfig.setBooleanPref(HomeActivity.this, "lock_status", false);
        PinCodeActivity.lockEnabled = AppConfig.getBooleanPref(HomeActivity.this, "lock_status");

    }

    private void showClearDataDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.setContentView(R.layout.dialog_clear_data);
        dialog.setTitle("Clear Data");
        Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        Button accept = (Button) dialog.findViewById(R.id.dialog_accept);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAppData();
                // mode is static and holds the drawer section last picked (0 Home, 1 Add More
                // Apps); the tabs are built again, or the matching fragment is shown again, after
                // clearing.
                if (mode == 0) {
                    setupAdapter(viewPager);

                } else if (mode == 1) {
                    showFragment(new AddMoreFragment());
                }
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();


    }

    // endregion


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {


        int id = item.getItemId();

        if (id == R.id.menu_home) {
            // Home hides the frame and rebuilds the tab pages; the fragment last placed in the
            // frame stays there but is not visible.
            mode = 0;
            toolbar.setTitle("Home");
            fragmentContainer.setVisibility(View.GONE);
            setupAdapter(viewPager);

        } else if (id == R.id.menu_add_more_app) {

            mode = 1;
            toolbar.setTitle("Add More Apps");
            fragmentContainer.setVisibility(View.VISIBLE);
            showFragment(new AddMoreFragment());
            // The ad shows only if it has loaded; on close, the listener requests the next one.
            showInterstitialAd();

        } else if (id == R.id.menu_clear_data) {

            showClearDataDialog();

        } else if (id == R.id.menu_lock_screen) {
            // Icon and service change first, then the flag flips and is committed to the "setting"
            // preferences, where onCreate reads it next time.
            if (lockScreenEnabled) {
                lockStateIcon.setImageResource(R.mipmap.ic_toggle_off);
                stopService(new Intent(HomeActivity.this, LockScreenService.class));
            } else {
                lockStateIcon.setImageResource(R.mipmap.ic_toggle_on);
                startService(new Intent(HomeActivity.this, LockScreenService.class));
            }
            lockScreenEnabled = !lockScreenEnabled;
            editor.putBoolean("lockscreen", lockScreenEnabled);
            editor.commit();
        } else if (id == R.id.menu_rate) {

            openPlayStore();

        } else if (id == R.id.menu_share) {
            shareApp();

        }


        // Every pick, including those that only open a dialog, closes the drawer and is reported
        // as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // RESULT_OK reaches a caller that started Home for a result.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // An ad request is sent at start-up; the first Add More Apps pick shows it only if loading
        // has finished by then.
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();

        scheduleRateDialog();


        settings = AppConfig.getInstance(HomeActivity.this);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Fills the static holder that clearAppData reads; each Home creation replaces it with a
        // new PackageDatabase.
        AppDatabaseHolder.database = new PackageDatabase(this);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        setupViews();

        // Called only for its effect; the returned instance is not kept.
        InstalledAppRegistry.getInstance(HomeActivity.this);

        // When never saved, notifications default to on and the lock screen to off.
        preferences = getSharedPreferences("setting", MODE_PRIVATE);
        editor = preferences.edit();
        notificationsEnabled = preferences.getBoolean("notification", true);
        lockScreenEnabled = preferences.getBoolean("lockscreen", false);
        // Needs navigationView and the lockScreenEnabled value read just above.
        updateLockMenuItem();

        // Dismisses the loading dialog held statically by SplashActivity, when the splash left one.
        if (SplashActivity.loadingDialog != null) {
            SplashActivity.loadingDialog.dismiss();
        }
        // AppService is started on every Home creation.
        startService(new Intent(this, AppService.class));
    }
}
