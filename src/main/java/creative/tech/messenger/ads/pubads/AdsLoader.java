/*
 * Requests interstitial ads with one Volley GET to baseUrl + macAdd + "/" + appId, and stores the
 * raw response under "ads_json" before its status is checked. When "status" is true, the "data"
 * array is parsed into AdItem objects and handed to the Context, which must implement AdsCallback.
 * A network error, a false status, a JSON error or a setup exception each deliver null instead.
 */
package creative.tech.messenger.ads.pubads;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import creative.tech.messenger.ads.parser.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsLoader {

    AdsCallback listener;

    /**
     * Each element must carry application_name, application_link, icon_link, banner and desc; one
     * missing key makes the whole result null. The banner name is joined to imagesUrl: a banner of
     * "a.png" becomes imagesUrl + "a.png", while icon links are used exactly as given.
     */
    public ArrayList<AdItem> parseAds(JSONArray data) {

        ArrayList<AdItem> appList = new ArrayList<>();
        try {
            for (int i = 0; i < data.length(); i++) {
                AdItem item = new AdItem();
                item.setAppName(data.getJSONObject(i).getString("application_name"));
                item.setAppLink(data.getJSONObject(i).getString("application_link"));
                item.setIconLink(data.getJSONObject(i).getString("icon_link"));
                item.setBannerLink(AppConfig.imagesUrl + data.getJSONObject(i).getString("banner"));
                item.setDescription(data.getJSONObject(i).getString("desc"));

                appList.add(item);
            }
        } catch (Exception e) {
            appList = null;
        }

        return appList;
    }

    /**
     * Returns at once; the result arrives later through the Volley listeners, and the context must
     * implement AdsCallback for the cast to succeed.
     */
    public void loadAds(final Context context, String macAdd) {

        try {
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            String url = AppConfig.baseUrl + macAdd + "/" + AppConfig.appId;
            final JSONObject params = new JSONObject();
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
                    params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The queue serves this one request: its threads stop once it has answered.
                    requestQueue.stop();
                    try{

                        Log.e("reponseads", response.toString());

                        if (response != null) {

                            // Written before the status check, so a response with a false status
                            // also overwrites the cached "ads_json".
                            AppConfig.setStringPref(context, "ads_json", response.toString());

                            if (response.getBoolean("status")) {
                                JSONArray data = response.getJSONArray("data");
                                if (data != null) {
                                    listener = (AdsCallback) context;
                                    listener.onAdsLoaded(parseAds(data));
                                }
                                else {
                                    listener = (AdsCallback) context;
                                    listener.onAdsLoaded(null);
                                }

                            } else {
                                listener = (AdsCallback) context;
                                listener.onAdsLoaded(null);
                            }

                        } else {
                            listener = (AdsCallback) context;
                            listener.onAdsLoaded(null);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        listener = (AdsCallback) context;
                        listener.onAdsLoaded(null);
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The per-call queue is stopped on failure too, just as after a successful
                    // response.
                    requestQueue.stop();
                    listener = (AdsCallback) context;
                    listener.onAdsLoaded(null);
                }
            });

            requestQueue.add(jsonObjReq);
        }catch (Exception e){
            e.printStackTrace();
            // This path runs synchronously, inside loadAds, when building the queue or the request
            // throws.
            listener = (AdsCallback) context;
            listener.onAdsLoaded(null);
        }

    }

    /**
     * A null list means no ads could be obtained; an empty list means the status was true but
     * "data" was empty.
     */
    public interface AdsCallback {
        public void onAdsLoaded(ArrayList<AdItem> appList);
    }
}
