/*
 * Shows a list of SocialAppEntry items in a RecyclerView, one row per entry with a logo and a
 * name, and acts on a tap on the row. createItemHolder, reached through onCreateViewHolder,
 * inflates one of two row layouts chosen by the layout type fixed at construction, and stores the
 * parent's Context in a field. bindItem, reached through onBindViewHolder, fills the row and
 * installs a click listener that reads that stored Context. A tap on an entry with a non-zero flag
 * opens a store page for the entry's package through openPlayStore. A tap on an entry with flag 0
 * opens a fixed site in an in-app web view, chosen by matching the entry's name against string
 * resources.
 */
package creative.tech.messenger.msngr.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import creative.tech.messenger.R;
import creative.tech.messenger.msngr.entity.SocialAppEntry;

import java.util.List;

public class NotInstalledAdapter extends RecyclerView.Adapter<NotInstalledAdapter.AppViewHolder> {

    /**
     * Looks up the three child views once per inflated row, so each later bind only sets values on
     * the cached references instead of searching the view tree again.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {

        private ImageView logoView;
        private TextView  nameView;
        private LinearLayout itemLayout;

        public AppViewHolder(View view) {
            super(view);

            // Both layouts that createItemHolder can inflate must contain views with all three
            // ids, because bindItem dereferences every field without a null check.
            logoView = (ImageView) view.findViewById(R.id.item_no_instance_logo);
            nameView = (TextView) view.findViewById(R.id.item_no_instance_name);
            itemLayout = (LinearLayout) view.findViewById(R.id.item_no_install);

        }
    }

    /**
     * The list passed to the constructor is stored by reference, not copied; getItemCount and
     * bindItem read it on every call, so the caller's later changes to it are seen on the next
     * count or bind.
     */
    private List<SocialAppEntry> apps;
    /**
     * The value 1 selects item_no_install; every other value, including 0 and negative numbers,
     * selects item_no_install_type_0.
     */
    private int layoutType;
    /**
     * Holds only the most recently inflated row: createItemHolder writes it and passes it straight
     * to the new holder, and no other code here reads it.
     */
    private View                 view;
    /**
     * Overwritten with the parent's context on each createItemHolder call, and read by every row's
     * click listener at tap time, so a tap uses the context from the most recent holder creation;
     * it is null until the first holder has been created.
     */
    private Context              context;

    /**
     * The layout type cannot change after construction; showing rows with the other layout takes a
     * new adapter.
     */
    public NotInstalledAdapter(List<SocialAppEntry> apps, int type) {
        this.apps = apps;
        this.layoutType = type;
    }

    @Override
    public int getItemCount() {
        // The row count is the list's current size, so an empty list shows no rows and no holders
        // are ever created or bound.
        return apps.size();
    }

    /**
     * Inflates the item layout matching the layout type and wraps it in a view holder.
     *
     * @param parent   the parent view group
     * @param viewType the view type
     *
     * @return AppViewHolder
     */
    public AppViewHolder createItemHolder(ViewGroup parent, int viewType) {

        // Both branches inflate with attachToRoot set to false: the parent is passed so the row
        // root's layout params are resolved against it, while the RecyclerView attaches the row
        // itself.
        int layoutResId = 0;
        if (layoutType == 1) {
            layoutResId = R.layout.item_no_install;
            view = LayoutInflater.from(parent.getContext())
                    .inflate(layoutResId, parent, false);
        } else {
            layoutResId = R.layout.item_no_install_type_0;
            view = LayoutInflater.from(parent.getContext())
                    .inflate(layoutResId, parent, false);
        }
        // Saved here because bindItem receives no parent, and the click listener needs a Context
        // both to read the name and site strings and to start the store activity or the web view.
        context = parent.getContext();

        return new AppViewHolder(view);

    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // All binding work is done in bindItem, so calling either method gives the same result for
        // a holder and position.
        bindItem(holder, position);
    }

    /**
     * Runs again each time a holder is reused for a new position, which is why every branch below
     * both sets and clears row state; apps.get(position) throws IndexOutOfBoundsException for a
     * position outside the list.
     */
    public void bindItem(AppViewHolder holder, final int position) {
        // Captured as a final local so the listener acts on the entry bound now, not on whatever
        // the list holds at that position at tap time; the listener is replaced on every bind, so
        // a recycled row never keeps an earlier entry's action.
        final SocialAppEntry entry = apps.get(position);
        // The icon is requested only when the flag is 0. For any other flag, no image load is
        // started, and the logo a recycled row showed is cleared.
        if (entry.getFlag() == 0) {
            // Loads from whatever getIcon returns, shows the launcher icon while loading and again
            // if the load fails, and decodes the image to 70 by 70 pixels before setting it on the
            // logo view.
            Picasso.get()
                    .load(apps.get(position)
                            .getIcon())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .resize(70, 70)
                    .into(holder.logoView);
        } else {
            // Cancelling first matters for recycled rows: a load started when this holder last
            // showed a flag-0 entry may still be pending and would otherwise fill the logo after
            // it is cleared on the next line.
            Picasso.get().cancelRequest(holder.logoView);
            holder.logoView.setImageDrawable(null);
        }
        // The name is set for every flag value, so a reused row always replaces the previous
        // entry's name.
        holder.nameView.setText(apps.get(position)
                .getName());
        //set events
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read again at tap time from the captured entry; any non-zero value
                // goes to the store for the entry's own package name and skips all name matching
                // below.
                if (entry.getFlag() != 0) {
                    openPlayStore(context, entry.getPackageName());
                } else {
                    // Each branch compares the name with exact, case-sensitive String.equals
                    // against a string resource, so a name matches only when it equals that
                    // resource's text for the current locale. Branches are tried top to bottom and
                    // the first match wins. A flag-0 name that matches none of them makes the tap
                    // do nothing.
                    if (entry.getName()
                            .equals(context.getString(R.string.app_name_facebook)))
                    {
                        // Example: a flag-0 entry whose name equals the app_name_facebook text
                        // opens a FinestWebView that shows the site_facebook string as its
                        // address; every later branch follows the same pattern with its own name
                        // and site resources.
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_facebook));
                    }else if(entry.getName()
                            .equals(context.getString(R.string.app_name_twitter))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_twitter));

                    }else if(entry.getName()
                            .equals(context.getString(R.string.app_name_instagram))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_instagram));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_snapchat))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_snapchat));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_dailymotion))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_dailymotion));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_vk))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_vk));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_pinterest))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_pinterest));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_outlook))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_outlook));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_gmail))) {
                        // The site resource is paired with its name branch by hand and the two
                        // names need not match, as with app_name_gmail and site_google_mail here;
                        // a new entry needs both resources plus its own branch.
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_google_mail));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_quora))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_quora));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_yahoo_messenger))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_yahoo_messenger));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_aol))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_aol));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_yandex_mail))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_yandex));
                    }

                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_vine))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_vine));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_badoo))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_badoo));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_flickr))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_flickr));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_9gag))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_9gag));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_google_plus))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_google_plus));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_zoosk))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_zoosk));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_vimeo))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_vimeo));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_linkedin))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_linkedin));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_flipboard))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_flipboard));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_topface))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_topface));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_my_space))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_myspace));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_mocospace))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_mocospace));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_mail_ru))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_mail_ru));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_plenty_of_fish))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_pof));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_buzzfeed))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_buzzfeed));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_weheartit))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_weheartit));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_yelp))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_yelp));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_sound_cloud))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_soundcloud));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_fandango))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_fandango));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_cyworld))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_cyworld));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_digg))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_digg));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_classmates))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_classmates));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_matchandtalk))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_matchandtalk));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_meetme))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_meetme));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_last_fm))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_last));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_twoo))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_twoo));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_box))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_box));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_ok))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_ok_ru));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_wayn))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_wayn));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_slack))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_slack));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_netflix))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_netflix));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_medium))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_medium));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_meetup))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_meetup));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_whatsapp))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_whatsapp));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_weibo))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_weibo));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_kakao))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_kakao));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_Line))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_line));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_facebook_messenger))) {
                        // Checked after the app_name_facebook branch, but because equals needs the
                        // whole name to match, the order of these two branches does not change
                        // which one runs.
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_fb_mess));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_tinder))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_tinder));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_qq))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_imqq));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_paltalk))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_paltak));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_beetalk))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_beetalk));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_zalo))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_zalo));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_google_duo))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_dougoogle));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_mocha))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_mocha));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_jaumo))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_jaumo));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_skout))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_skout));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_shaadi))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_shaadi));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_hike))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_hike));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_lovoo))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_lovoo));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_tumblr))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_tumblr));
                    }
                    else if(entry.getName()
                            .equals(context.getString(R.string.app_name_reddit))) {
                        new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show(context.getString(R.string.site_reddit));
                    }
                    else if (entry.getName()
                            .equals(context.getString(R.string.app_name_look_android))) {
                        // Unlike every other flag-0 branch, this one goes to the store rather than
                        // a web view, and it uses a fixed package id instead of the entry's own
                        // getPackageName.
                        openPlayStore(context, "com.protect.applock");
                    }
                }
            }
        });
    }

    /**
     * First it tries an app that handles the market scheme. If none is installed, it uses the https
     * store page.
     */
    public static void openPlayStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            new com.thefinestartist.finestwebview.FinestWebView.Builder(context).show("https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is passed along but never read, so every row uses the layout
        // chosen by layoutType.
        return createItemHolder(parent, viewType);
    }
}
