/*
 * Picks one AdItem at random from the static ads list, downloads its banner and icon with Glide,
 * and calls AdListener.onAdReady once all texts and both bitmaps are present. launchAd then starts
 * this same class as a full-screen activity that displays the stored values. The ad data lives in
 * static fields so that the activity instance the system creates can read what the loader
 * instance, built with a Context, prepared; the static instance field lets onDestroy reach the
 * loader's listener. Callers go setAdListener, requestAd, wait for onAdReady, then launchAd;
 * resetState clears everything on failure, back, close and destroy.
 */
package creative.tech.messenger.ads.pubads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import creative.tech.messenger.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class PublisherInterstitial extends AppCompatActivity {

    /**
     * Must be filled before requestAd. requestAd shuffles it in place, so its order changes for
     * everyone holding the list.
     */
    public static ArrayList<AdItem> ads = new ArrayList<>();

    /**
     * These static fields are shared between the loader instance and the activity instance that
     * displays them.
     */
    private static String adName = "";

    private static String adDescription = "";
    private static String adLink = "";

    private static Bitmap bannerBitmap;
    private static Bitmap iconBitmap;


    private boolean policyVisible;
    private CountDownTimer hideTimer;
    /**
     * Set by launchAd and cleared only by resetState; while it is true, requestAd refuses to load.
     */
    private static boolean adShowing = false;

    /**
     * The last instance built with the Context constructor; the activity created by the system
     * never sets it.
     */
    private static PublisherInterstitial instance;
    private AdListener adListener;

    private static boolean adReady = false;
    private Context context;

    private ImageView iconView;
    private ImageView bannerView;
    private ImageView closeView;
    private ImageView infoView;

    private TextView policyText;
    private TextView appNameView;
    private TextView descriptionView;

    private boolean useLayoutOne = false;

    public PublisherInterstitial() {
    }

    /**
     * Because the ad state is static, building a new loader discards any ad an earlier loader
     * prepared.
     */
    public PublisherInterstitial(Context context) {
        this.context = context;
        instance = this;
        resetState();
    }

    /**
     * Either image may arrive before or after the texts are set, so notifyIfReady is called here
     * and after each image; whichever call finds all five values fires onAdReady. The leading
     * space means adDescription is never empty, and even a null description becomes " null".
     */
    private void loadAd(AdItem adItem) {

        try {
            loadBannerImage(adItem.getBannerLink());
            loadIconImage(adItem.getIconLink());
            adName = adItem.getAppName();
            adDescription = " " + adItem.getDescription();
            adLink = adItem.getAppLink();

            notifyIfReady();

        } catch (Exception e) {
            notifyError("" + e.getMessage());
        }

    }

    private void loadBannerImage(String url) {

        // With a null context, as in the system-created instance, no image is loaded and the ad
        // never becomes ready.
        if (context != null) {

            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            bannerBitmap = resource;
                            notifyIfReady();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // A failure of either image resets all state, discarding the texts and
                            // the other bitmap, and reports onAdFailed.
                            notifyError("Can't load ad try again");
                        }
                    });
        }
    }

    private void loadIconImage(String url) {
        if (context != null) {

            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            iconBitmap = resource;
                            notifyIfReady();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            notifyError("Can't load ad1 try again");
                        }
                    });
        }
    }

    private void notifyError(String error) {
        // State is cleared before the listener runs, so a listener that retries from onAdFailed
        // starts from a clean state.
        resetState();
        if (adListener != null) {
            adListener.onAdFailed(error);
        }
    }

    static void clearAdState() {
        resetState();
    }

    // Reports the ad as ready once all texts and both images are present.
    private void notifyIfReady() {

        // adReady latches: once it is true, later calls do nothing, so onAdReady fires at most
        // once per resetState.
        if (!adReady) {
            Log.e("error", this + " " + adName + " " + adDescription + " " + adLink + " " + bannerBitmap + " " + iconBitmap);
            if (!adName.equalsIgnoreCase("") && !adDescription.equalsIgnoreCase("") && !adLink.equalsIgnoreCase("") && bannerBitmap != null && iconBitmap != null) {
                adReady = true;

                if (adListener != null) {
                    adListener.onAdReady();
                }
            } else {
                adReady = false;
            }
        }

    }

    private static void resetState() {
        adName = "";
        adDescription = "";
        adLink = "";
        bannerBitmap = null;
        iconBitmap = null;
        // Clearing adShowing here is what allows the next requestAd after a close.
        adShowing = false;
        adReady = false;
    }

    public Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Does not check adReady. The new screen copies whatever static values exist when it is
     * created, so callers should wait for onAdReady.
     */
    public void launchAd() {

        if (context != null) {
            Intent intent = new Intent(context, PublisherInterstitial.class);
            context.startActivity(intent);
            adShowing = true;
        }
    }

    /**
     * Conditions are checked in this order: network, listener, then not showing. When one of these
     * fails, the method only logs and clears adReady, without calling onAdFailed; a null or empty
     * list instead calls onAdFailed("No Ads Found").
     */
    public void requestAd() {

        if (isNetworkAvailable(context)) {

            if (adListener != null) {

                if (!adShowing) {

                    if (ads != null && ads.size() > 0) {
                        // Shuffling and then taking the first element picks an ad at random; with
                        // three ads, each has a one-in-three chance.
                        Collections.shuffle(ads);
                        try {
                            if (ads.get(0) != null) {
                                loadAd(ads.get(0));
                            } else {
                                notifyError("No Ads Found");
                            }
                        } catch (Exception e) {
                            notifyError("" + e.getMessage());
                        }

                    } else if (ads == null) {
                        notifyError("No Ads Found");
                    } else if (ads.size() <= 0) {
                        notifyError("No Ads Found");
                    }
                } else {
                    adReady = false;
                    Log.v("PubAdInterstitial", "Can't load while showing ad.");
                }
            } else {
                adReady = false;
                Log.v("PubAdInterstitial", "First you have to set PubAdListener.");
            }
        } else {
            adReady = false;
            Log.v("PubAdInterstitial", "Check your internet connection.");
        }

    }

    public boolean isReady() {
        return adReady;
    }


    @Override
    public void onBackPressed() {
        // State is cleared before finishing; onDestroy then resets it again and notifies
        // onAdClosed.
        resetState();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // pick one of the two layouts at random
        int randomNum = new Random().nextInt(100);

        // nextInt(100) gives 0 to 99, 50 of which are even, so each layout has equal odds.
        if(randomNum%2==0) {
            setContentView(R.layout.publisher_interstitial1);
            useLayoutOne = true;
        }else {

            setContentView(R.layout.publisher_interstitial2);
            useLayoutOne = false;

            TextView txtAdsCount = (TextView) findViewById(R.id.txtAdsCount);

            // nextInt(500001) gives 0 to 500000, so the text shows a random number from 500000 to
            // 1000000; for example, 123 yields "(500123)".
            txtAdsCount.setText("(" + (500000 + new Random().nextInt(500000 + 1) ) + ")");


            if(new Random().nextInt(100)%2==0) {
                ((ImageView) findViewById(R.id.ivAdsStar)).setImageResource(R.drawable.ads_star_4);
            }else {
                ((ImageView) findViewById(R.id.ivAdsStar)).setImageResource(R.drawable.ads_star_5);
            }

        }

        // Both layouts must define all these ids, or findViewById returns null and the calls below
        // throw.
        iconView = (ImageView) findViewById(R.id.ivAdsIcon);
        bannerView = (ImageView) findViewById(R.id.ivAdsBanner);
        closeView = (ImageView) findViewById(R.id.ivAdsClose);
        infoView = (ImageView) findViewById(R.id.ivAdsInfo);
        policyText = (TextView) findViewById(R.id.txtAdsPolicy);
        appNameView = (TextView) findViewById(R.id.txtAdsAppName);
        descriptionView = (TextView) findViewById(R.id.txtAdsDescription);

        if (useLayoutOne) {
            // Layout one appends a random 0 to 99 followed by "0K", so 42 gives "Name (420K)".
            appNameView.setText(adName + " (" + new Random().nextInt(100) + "0K)");
        } else {
            appNameView.setText(adName);
        }

        descriptionView.setText(adDescription);
        // Bitmaps come from the static fields; if the ad was not ready, they are null and the
        // views stay empty.
        bannerView.setImageBitmap(bannerBitmap);
        iconView.setImageBitmap(iconBitmap);

        // hides the policy link again two seconds after it was shown
        hideTimer = new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if (policyVisible) {
                    policyVisible = false;
                    policyText.setVisibility(View.GONE);
                }
            }
        };


        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping while the policy is shown hides it at once and cancels the pending
                // countdown.
                if (policyText.getVisibility() == View.VISIBLE) {
                    policyVisible = false;
                    policyText.setVisibility(View.GONE);
                    hideTimer.cancel();
                } else {
                    policyText.setVisibility(View.VISIBLE);
                    policyVisible = true;
                    hideTimer.start();
                }
            }
        });

        policyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://ads-policy.example/")));
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is cleared before finish(); onDestroy then tells the loader's listener
                // that the ad closed.
                clearAdState();
                finish();
            }
        });

        findViewById(R.id.txtAdsInstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // adLink must be a URI that some installed app can open; otherwise a toast is
                    // shown and the screen stays open.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adLink)));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(PublisherInterstitial.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetState();
        // hideTimer is always set, because onCreate runs before onDestroy.
        hideTimer.cancel();

        // The system creates this screen without a listener: the loader that launched it is told.
        if (instance != null && instance.adListener != null) {
            instance.adListener.onAdClosed();
        }

    }

    /**
     * Every callback is a no-op by default except onAdClosed, which clears the static state; an
     * override of onAdClosed should call super to keep that reset.
     */
    public static class AdListener {
        public void onAdReady() {

        }

        public void onAdFailed(String errorMessage) {

        }

        public void onAdClosed() {
            PublisherInterstitial.clearAdState();
        }
    }
}
