/*
 * Shows a four-column grid of social apps from SocialAppRegistry, together with a native ad.
 * onCreateView starts the ad request and an AsyncTask side by side. The task shows a progress
 * dialog, builds the app list on a background thread, then attaches the grid adapter and dismisses
 * the dialog on the main thread. An app-lock entry is put first in the list unless
 * com.protect.applock is in InstalledAppRegistry's list. The ad replaces the contents of the llAd
 * container only when it arrives while the fragment is still attached.
 */
package creative.tech.messenger.msngr.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import creative.tech.messenger.R;
import creative.tech.messenger.msngr.adapter.NotInstalledAdapter;
import creative.tech.messenger.msngr.entity.InstalledApp;
import creative.tech.messenger.msngr.entity.InstalledAppRegistry;
import creative.tech.messenger.msngr.entity.SocialAppEntry;
import creative.tech.messenger.msngr.entity.SocialAppRegistry;

import java.util.ArrayList;

public class FreeAppFragment
  extends Fragment
{
  private NotInstalledAdapter adapter;
  /**
   * Fresh copies of the registries' lists, rebuilt on each loadApps run.
   */
  private ArrayList<InstalledApp> deviceApps;
  private ArrayList<SocialAppEntry> socialApps;
  private RecyclerView recyclerView;
  /**
   * Starts true and is only ever set to false, so once the lock package has been seen the entry
   * stays hidden for this fragment instance.
   */
  private boolean showAppLock = true;
  
  private void loadNativeAd(final LinearLayout adContainer)
  {
    // The ad unit id comes from the admob_native string resource.
    AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getActivity(), getString(R.string.admob_native));
    adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
    {
      public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd)
      {
        // The fragment may have left its activity while the ad loaded.
        if (FreeAppFragment.this.getActivity() == null) {
          return;
        }
        UnifiedNativeAdView adView = (UnifiedNativeAdView)FreeAppFragment.this.getActivity().getLayoutInflater().inflate(R.layout.ad_unit_admob, null);
        FreeAppFragment.this.populateNativeAdView(nativeAd, adView);
        // Clears any earlier content so the container holds only this ad view.
        adContainer.removeAllViews();
        adContainer.addView(adView);
      }
    });
    VideoOptions videoOptions = new VideoOptions.Builder().build();
    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
    adLoaderBuilder.withNativeAdOptions(adOptions);
    adLoaderBuilder.withAdListener(new AdListener()
    {
      public void onAdFailedToLoad(int errorCode)
      {
        if (FreeAppFragment.this.getActivity() == null) {
          return;
        }
        // errorCode is the SDK's numeric load error, shown unchanged.
        Toast.makeText(FreeAppFragment.this.getActivity(), "Failed to load native ad: " + errorCode, Toast.LENGTH_SHORT).show();
      }
    }).build().loadAd(new AdRequest.Builder().build());
  }
  
  private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView)
  {
    VideoController videoController = nativeAd.getVideoController();
    videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks()
    {
      public void onVideoEnd()
      {
        super.onVideoEnd();
      }
    });
    MediaView mediaView = (MediaView)adView.findViewById(R.id.ad_media);
    ImageView imageView = (ImageView)adView.findViewById(R.id.ad_image);
    // Exactly one of the media view and image view stays visible, chosen by videoController.hasVideoContent().
    if (videoController.hasVideoContent())
    {
      adView.setMediaView(mediaView);
      imageView.setVisibility(View.GONE);
    }
    else
    {
      adView.setImageView(imageView);
      mediaView.setVisibility(View.GONE);
      // Requires getImages() to hold at least one image when the ad has no video.
      imageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
    }
    // Each asset view is registered with the ad view before the views are filled in.
    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
    adView.setBodyView(adView.findViewById(R.id.ad_body));
    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
    adView.setIconView(adView.findViewById(R.id.ad_app_icon));
    adView.setPriceView(adView.findViewById(R.id.ad_price));
    adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
    adView.setStoreView(adView.findViewById(R.id.ad_store));
    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
    ((TextView)adView.getBodyView()).setText(nativeAd.getBody());
    ((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
    // A missing icon is removed from the layout with GONE, while the optional assets below keep
    // their space with INVISIBLE.
    if (nativeAd.getIcon() == null)
    {
      adView.getIconView().setVisibility(View.GONE);
    }
    else
    {
      ((ImageView)adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
      adView.getIconView().setVisibility(View.VISIBLE);
    }
    if (nativeAd.getPrice() == null)
    {
      adView.getPriceView().setVisibility(View.INVISIBLE);
    }
    else
    {
      adView.getPriceView().setVisibility(View.VISIBLE);
      ((TextView)adView.getPriceView()).setText(nativeAd.getPrice());
    }
    if (nativeAd.getStore() == null)
    {
      adView.getStoreView().setVisibility(View.INVISIBLE);
    }
    else
    {
      adView.getStoreView().setVisibility(View.VISIBLE);
      ((TextView)adView.getStoreView()).setText(nativeAd.getStore());
    }
    if (nativeAd.getStarRating() == null)
    {
      adView.getStarRatingView().setVisibility(View.INVISIBLE);
    }
    else
    {
      ((RatingBar)adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
      adView.getStarRatingView().setVisibility(View.VISIBLE);
    }
    if (nativeAd.getAdvertiser() == null)
    {
      adView.getAdvertiserView().setVisibility(View.INVISIBLE);
    }
    else
    {
      ((TextView)adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
      adView.getAdvertiserView().setVisibility(View.VISIBLE);
    }
    // Binds the ad to the view once all asset views are registered and filled.
    adView.setNativeAd(nativeAd);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.fragment_free_app, container, false);
    this.recyclerView = ((RecyclerView)rootView.findViewById(R.id.home_main_rv_no_install));
    this.recyclerView.setFocusable(false);
    loadNativeAd((LinearLayout)rootView.findViewById(R.id.llAd));
    // Runs alongside the ad request, and neither waits for the other.
    new LoadAppsTask().execute(new Void[0]);
    return rootView;
  }
  
  private class LoadAppsTask
    extends AsyncTask
  {
    ProgressDialog progressDialog;
    
    /**
     * Main-thread completion step, reached from onPostExecute with the String from loadApps, which
     * is always null here.
     */
    protected void dismissProgress(String result)
    {
      super.onPostExecute(result);
      // Once the fragment has left its activity, the grid and the dialog's window are gone.
      if (FreeAppFragment.this.getActivity() == null) {
        return;
      }
      // views may only be touched on the main thread
      FreeAppFragment.this.recyclerView.setLayoutManager(new GridLayoutManager(FreeAppFragment.this.getActivity(), 4));
      FreeAppFragment.this.recyclerView.setAdapter(FreeAppFragment.this.adapter);
      this.progressDialog.dismiss();
    }
    
    /**
     * Reached through doInBackground, so it runs off the main thread. It assigns the fragment's
     * lists and adapter, which dismissProgress then attaches, so the adapter always exists before
     * it is used.
     */
    protected String loadApps(Void... params)
    {
      FreeAppFragment.this.deviceApps = new ArrayList();
      FreeAppFragment.this.deviceApps.addAll(InstalledAppRegistry.getInstance(FreeAppFragment.this.getActivity()).apps);
      FreeAppFragment.this.socialApps = new ArrayList();
      // getActivity() is called here on the background thread, so the fragment must still be
      // attached while the task runs.
      FreeAppFragment.this.socialApps.addAll(SocialAppRegistry.getInstance(FreeAppFragment.this.getActivity().getApplicationContext()).apps);
      // A linear scan of the installed list that stops at the first match.
      for (int i = 0; i < FreeAppFragment.this.deviceApps.size(); i++)
      {
        if (FreeAppFragment.this.deviceApps.get(i).getPackageName().equals("com.protect.applock"))
        {
          FreeAppFragment.this.showAppLock = false;
          break;
        }
      }
      if (FreeAppFragment.this.showAppLock) {
        // Inserted at index 0 so the app-lock entry heads the grid, and the final 0 is passed to
        // SocialAppEntry unchanged.
        FreeAppFragment.this.socialApps.add(0, new SocialAppEntry(FreeAppFragment.this.getString(R.string.app_name_look_android), R.mipmap.ic_app_lock, 0));
      }
      FreeAppFragment.this.adapter = new NotInstalledAdapter(FreeAppFragment.this.socialApps, 1);
      return null;
    }
    
    @Override
    protected Object doInBackground(Object[] params)
    {
      // The raw AsyncTask type passes Object[]. The cast to Void[] succeeds because execute is
      // called with a Void[0] array, which arrives here as params.
      return loadApps((Void[])params);
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
      dismissProgress((String)result);
    }
    
    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      this.progressDialog = new ProgressDialog(FreeAppFragment.this.getActivity());
      this.progressDialog.setMessage("Please wait...");
      // Only touches outside the dialog are ignored, so the back key can still cancel it.
      this.progressDialog.setCanceledOnTouchOutside(false);
      this.progressDialog.show();
    }
  }
}
