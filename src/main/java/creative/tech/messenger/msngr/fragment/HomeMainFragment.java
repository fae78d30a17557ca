/*
 * Shows the installed apps that this app tracks in a vertical RecyclerView, with a native ad in
 * the llAd container. loadApps first makes sure each installed app named in
 * default_support_app_list has a row in PackageDatabase. It then joins the installed apps with the
 * stored rows by package name, so a row appears only for an app that is both installed and stored,
 * carrying the stored open date, time and state. Five fixed package names are moved to the front,
 * and every shown package name is also published in the static packageNames list. onActivityResult
 * repeats the whole load when request 120 returns RESULT_OK.
 */
package creative.tech.messenger.msngr.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import creative.tech.messenger.R;
import creative.tech.messenger.msngr.adapter.InstallAdapter;
import creative.tech.messenger.msngr.cache.PackageDatabase;
import creative.tech.messenger.msngr.entity.InstalledApp;
import creative.tech.messenger.msngr.entity.InstalledAppRegistry;
import creative.tech.messenger.msngr.entity.PackageEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Apps installed page.
 */
public class HomeMainFragment
        extends Fragment {
    /**
     * Static, so it is shared by all instances and replaced by a new list on each loadApps. It
     * follows match order, not display order, because front-placed rows are still appended here.
     */
    public static List<String> packageNames;
    private String bannerId;
    private PackageDatabase db;
    private InstallAdapter adapter;
    private RecyclerView installedRecycler;
    private ArrayList<PackageEntry> apps;
    /**
     * Pixel height of one row, set by computeRowHeight before setupRecyclerView uses it.
     */
    private int rowHeight;
    /**
     * Kept so that a loadApps run from onActivityResult can still find the RecyclerView.
     */
    View rootView;

    private void loadAd(final LinearLayout linearLayout) {
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getActivity(),
                getString(R.string.admob_native));
        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The fragment may have left its activity while the ad loaded.
                if (getActivity() == null) {
                    return;
                }
                // Inflated with no parent because it is added to the container just below.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getActivity().getLayoutInflater().inflate(R.layout.ad_unit_admob, null);
                populateAdView(unifiedNativeAd, adView);
                linearLayout.removeAllViews();
                linearLayout.addView(adView);
            }
        });

        // Request to ad.
        VideoOptions videoOptions = new VideoOptions.Builder().build();

        NativeAdOptions.Builder nativeAdOptionsBuilder = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions);

        NativeAdOptions adOptions = nativeAdOptionsBuilder.build();
        adLoaderBuilder.withNativeAdOptions(adOptions);

        adLoaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (getActivity() == null) {
                    return;
                }
                String message = "Failed to load native ad: " + errorCode;
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    private void populateAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        VideoController vc = unifiedNativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = unifiedNativeAd.getImages();
            // Requires at least one image when the ad has no video.
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        // Each asset view is registered with the ad view before the views are filled in.
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
        }

        if (unifiedNativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
        }

        if (unifiedNativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(unifiedNativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Binds the ad to the view once all asset views are registered and filled.
        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * Compares every installed app with every default package name. A match that is not yet in the
     * database is inserted with an empty date, time "0" and 0 for both trailing fields.
     */
    private void insertMissingApps(ArrayList<InstalledApp> installedApps, List<String> defaultApps) {
        for (int i = 0; i < installedApps.size(); i++) {
            for (int j = 0; j < defaultApps.size(); j++) {
                if (defaultApps.get(j).equals(installedApps.get(i).getPackageName()) &&
                        !db.isPackageRegistered(installedApps.get(i).getPackageName())) {
                    PackageEntry packageEntry = new PackageEntry("", "0",
                            installedApps.get(i).getPackageName(), 0, 0);
                    db.insertPackage(packageEntry);
                }
            }
        }
    }

    private void loadApps() {
        // A new database helper is made on every call, including reloads.
        db = new PackageDatabase(getActivity());
        apps = new ArrayList();
        packageNames = new ArrayList();

        ArrayList<InstalledApp> installedApps = new ArrayList();
        installedApps.addAll(new InstalledAppRegistry(getActivity()).apps);
        List<String> defaultApps = Arrays.asList(getResources().getStringArray(R.array.default_support_app_list));
        insertMissingApps(installedApps, defaultApps);

        // Must come before setupRecyclerView, which multiplies rowHeight by the row count.
        computeRowHeight();
        List<PackageEntry> storedApps = db.getPackages();
        // In the nested scan, each installed app is checked against every stored row, so a package
        // stored twice yields two rows.
        for (int i = 0; i < installedApps.size(); i++) {
            for (int j = 0; j < storedApps.size(); j++) {
                if (storedApps.get(j).getPackageName().equals(installedApps.get(i).getPackageName())) {
                    if (installedApps.get(i).getPackageName().equals("com.netvietgame.blockpluzz.free")
                            || installedApps.get(i).getPackageName().equals("com.ballbriker.netvietgame")
                            || installedApps.get(i).getPackageName().equals("com.net.my.calendar.ovulation")
                            || installedApps.get(i).getPackageName().equals("com.netviet.pikachuclassic")
                            || installedApps.get(i).getPackageName().equals("com.protect.applock")) {
                        // These packages go to the front of the list
                        apps.add(0, new PackageEntry(storedApps.get(j).getDateOpen(),
                                storedApps.get(j).getTimeOpen(),
                                installedApps.get(i).getPackageName(),
                                installedApps.get(i).getIcon(),
                                installedApps.get(i).getLabel(),
                                storedApps.get(j).getState()));
                    } else {
                        apps.add(new PackageEntry(storedApps.get(j).getDateOpen(),
                                storedApps.get(j).getTimeOpen(),
                                installedApps.get(i).getPackageName(),
                                installedApps.get(i).getIcon(),
                                installedApps.get(i).getLabel(),
                                storedApps.get(j).getState()));
                    }

                    packageNames.add(installedApps.get(i).getPackageName());
                }
            }
        }
        setupRecyclerView(rootView);
    }

    private void setupRecyclerView(View view) {
        // Banner unit id handed to InstallAdapter.
        bannerId = getActivity().getResources().getString(R.string.banner_id);

        // Integer division gives 200 pixels per full group of three rows. For example, 10 apps
        // give 10 / 3 = 3 groups, or 600 pixels, and with rowHeight 202 the total is 2020 + 600 =
        // 2620.
        int advertSize = apps.size() / 3 * 200;
        int heightOfInstalled = rowHeight * apps.size() + advertSize;
        installedRecycler = (RecyclerView) view.findViewById(R.id.home_main_rv_install);
        installedRecycler.setFocusable(false);
        LinearLayoutManager verticalManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        LinearLayout.LayoutParams layoutParam =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightOfInstalled);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(installedRecycler.getContext(),
                verticalManager.getOrientation());
        adapter = new InstallAdapter(apps, getActivity(), bannerId);
        installedRecycler.setLayoutManager(verticalManager);
        installedRecycler.setAdapter(adapter);
        // A reload binds the same list again, which keeps its one divider.
        if (installedRecycler.getItemDecorationCount() == 0) {
            installedRecycler.addItemDecoration(dividerItemDecoration);
        }
        // With nested scrolling off, the list does not take part in its parent's nested scrolling.
        installedRecycler.setNestedScrollingEnabled(false);
        installedRecycler.setHasFixedSize(true);
    }

    /**
     * Compute the height of row
     */
    private void computeRowHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Fits nine and a half rows into the screen height. For example, 1920 / 9.5 = 202.1, which
        // is cast down to 202.
        rowHeight = (int) (displayMetrics.heightPixels / 9.5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Must be set before loadApps, which ends by binding the RecyclerView found inside it.
        rootView = inflater.inflate(R.layout.home_main, container, false);
        loadApps();
        loadAd((LinearLayout) rootView.findViewById(R.id.llAd));
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A reload rebuilds the database helper, the lists and the adapter.
        if (resultCode == Activity.RESULT_OK && requestCode == 120) {
            loadApps();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
