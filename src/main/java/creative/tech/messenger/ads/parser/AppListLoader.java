/*
 * Fetches a list of promoted apps with one Volley GET request and hands the parsed list to the
 * Context, which must implement AppListCallback. The raw response is stored under "exit_json" or
 * "splash_json" according to isExit, before its status is checked. On a true "status" the privacy
 * and ac links are copied into AppConfig, and the "data" array is turned into AppItem objects by
 * parseApps. A network error, a false status, a JSON error or an exception during setup each
 * report null with the same isExit flag, so callers must treat null as nothing to show.
 */
package creative.tech.messenger.ads.parser;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListLoader {

    /**
     * Set by casting the context just before each callback, never by the caller.
     */
    AppListCallback listener;

    /**
     * Builds one AppItem per element from application_name, application_link and icon_link. If any
     * element lacks one of these keys, the whole result is null rather than a partial list. For
     * example, [{all three keys}, {"application_name":"x"}] returns null, while an empty array
     * returns an empty list.
     */
    public ArrayList<AppItem> parseApps(JSONArray data) {
        ArrayList<AppItem> appList = new ArrayList<>();
        try {
            for (int i = 0; i < data.length(); i++) {
                AppItem item = new AppItem();
                item.setAppName(data.getJSONObject(i).getString("application_name"));
                item.setAppLink(data.getJSONObject(i).getString("application_link"));
                item.setIconLink(data.getJSONObject(i).getString("icon_link"));

                appList.add(item);
            }
        } catch (Exception e) {
            appList = null;
        }

        return appList;
    }

    /**
     * Returns at once; the callback comes later from the Volley listeners. The context must
     * implement AppListCallback, or the cast throws ClassCastException when the callback is due.
     */
    public void loadApps(final Context context, String macAdd, final boolean isExit) {

        try {
            // A fresh queue is created for each call and stopped in both the success listener and
            // the error listener.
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
                        Log.e("reponse1", response.toString());

                        if (response != null) {

                            // cache the raw response separately for the exit and splash screens
                            if (isExit) {
                                // The response is stored even when its status is false, so the
                                // cached copy always matches the last answer received.
                                AppConfig.setStringPref(context, "exit_json", response.toString());
                            } else {
                                AppConfig.setStringPref(context, "splash_json", response.toString());
                            }

                            // "status" must be present and boolean; a missing key throws, and the
                            // catch below reports null.
                            if (response.getBoolean("status")) {
                                // Both links are required when status is true; if either is
                                // missing, the code throws before any list is delivered.
                                AppConfig.privacyLink = response.getString("privacy_link");
                                AppConfig.acLink = response.getString("ac_link");

                                JSONArray data = response.getJSONArray("data");
                                if (data != null) {
                                    listener = (AppListCallback) context;
                                    // parseApps can itself return null, so the callback may get
                                    // null even when the status is true.
                                    listener.onAppsLoaded(parseApps(data), isExit);
                                }

                            } else {
                                listener = (AppListCallback) context;
                                listener.onAppsLoaded(null, isExit);
                            }

                        } else {
                            listener = (AppListCallback) context;
                            listener.onAppsLoaded(null, isExit);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        listener = (AppListCallback) context;
                        listener.onAppsLoaded(null, isExit);
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    listener = (AppListCallback) context;
                    listener.onAppsLoaded(null, isExit);
                }
            });

            requestQueue.add(jsonObjReq);
        }catch (Exception e){
            e.printStackTrace();
            // Setup failures are reported synchronously, before loadApps returns, unlike every
            // other path.
            listener = (AppListCallback) context;
            listener.onAppsLoaded(null, isExit);
        }

    }

    /**
     * isExit echoes the argument given to loadApps, so one receiver can tell apart results for the
     * exit and splash screens.
     */
    public interface AppListCallback {
        public void onAppsLoaded(ArrayList<AppItem> appList, boolean isExit);
    }
}
