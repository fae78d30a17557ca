/*
 * Lazily builds one shared, hard-coded list of 65 apps, each a SocialAppEntry with a localized
 * name, a mipmap icon id and flag 0. The list is filled once in the constructor and then exposed
 * as a public field. Nothing in this class changes the list afterward, so the order of the add
 * calls is the list order. getInstance keeps returning the first instance it created.
 */
package creative.tech.messenger.msngr.entity;

import android.content.Context;

import creative.tech.messenger.R;

import java.util.ArrayList;

public class SocialAppRegistry {

    /**
     * Shared instance, created on the first getInstance call and reused by every later call.
     */
    private static SocialAppRegistry instance = null;
    /**
     * Read only by populate to load string resources; it stays referenced for as long as the
     * instance lives.
     */
    private Context context;
    /**
     * Initialized at declaration, which runs before the constructor body, so populate always adds
     * to an existing empty list.
     */
    public ArrayList<SocialAppEntry> apps = new ArrayList<SocialAppEntry>();

    /**
     * Public, so a direct call builds a separate list that getInstance does not know about.
     */
    public SocialAppRegistry(Context context) {
        this.context = context;
        // populate runs once per instance, here, so the list holds 65 entries as soon as
        // construction finishes.
        populate();
    }

    /**
     * The context of the first call decides the resource strings; contexts passed later are
     * ignored because the instance already exists.
     */
    public static SocialAppRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new SocialAppRegistry(context);
        }
        return instance;
    }

    /**
     * Appends entries in a fixed order with every flag set to 0. A second call would append
     * another copy of all 65 entries; the constructor calls it only once.
     */
    private void populate() {
        // Labels come from string resources in the locale active when the instance is built, and a
        // later language change does not refresh them. This first group fills indices 0 to 19.
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_facebook), R.mipmap.fp_facebook, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_twitter), R.mipmap.fp_twitter, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_instagram), R.mipmap.fp_instagram, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_snapchat), R.mipmap.fp_snapchat, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_dailymotion), R.mipmap.fp_dailymotion, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_vk), R.mipmap.fp_vk, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_pinterest), R.mipmap.fp_pinterest, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_outlook), R.mipmap.fp_outlook, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_gmail), R.mipmap.fp_google_mail, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_quora), R.mipmap.fp_quora, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_yahoo_messenger), R.mipmap.fp_yahoo, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_facebook_messenger), R.mipmap.ic_facebook_mes, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_aol), R.mipmap.fp_aol, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_yandex_mail), R.mipmap.fp_yandex, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_vine), R.mipmap.fp_vine, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_badoo), R.mipmap.fp_badoo, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_flickr), R.mipmap.fp_flickr, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_9gag), R.mipmap.fp_9gag, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_tinder), R.mipmap.tinder, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_qq), R.mipmap.qq, 0));

        // This group fills indices 20 to 29.
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_paltalk), R.mipmap.pal, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_beetalk), R.mipmap.beetalk, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_zalo), R.mipmap.zalo, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_google_duo), R.mipmap.gduo, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_mocha), R.mipmap.mocha, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_jaumo), R.mipmap.jaumo, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_skout), R.mipmap.skout, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_shaadi), R.mipmap.shaadi, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_hike), R.mipmap.hike, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_lovoo), R.mipmap.lovoo, 0));

        // This group fills indices 30 to 32.
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_google_plus), R.mipmap.fp_google_plus, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_zoosk), R.mipmap.fp_zoosk, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_vimeo), R.mipmap.fp_vimeo, 0));

        // This group fills indices 33 to 50; each icon id is stored as given and is not checked
        // against its label.
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_linkedin), R.mipmap.fp_linkedin, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_flipboard), R.mipmap.fp_flipboard, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_topface), R.mipmap.fp_topface, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_my_space), R.mipmap.fp_myspace, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_mocospace), R.mipmap.fp_thumbnail, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_tumblr), R.mipmap.fp_tumblr, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_reddit), R.mipmap.fp_reddit, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_mail_ru), R.mipmap.fp_mailru, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_plenty_of_fish), R.mipmap.fp_aaeaaq, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_buzzfeed), R.mipmap.fp_buzzfeed, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_weheartit), R.mipmap.fp_weheartit, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_yelp), R.mipmap.fp_yelp, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_sound_cloud), R.mipmap.fp_sound_cloud, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_fandango), R.mipmap.fp_fandango, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_cyworld), R.mipmap.fp_cyworld, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_digg), R.mipmap.fp_digg, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_classmates), R.mipmap.fp_classmates_media, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_matchandtalk), R.mipmap.fp_136e5a, 0));

        // This group fills indices 51 to 60.
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_meetme), R.mipmap.fp_oyybaf, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_last_fm), R.mipmap.fp_lastfm, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_twoo), R.mipmap.fp_pyybafil, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_box), R.mipmap.fp_boxlogo, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_ok), R.mipmap.fp_q4ybaf, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_wayn), R.mipmap.fp_33890, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_slack), R.mipmap.fp_slack, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_netflix), R.mipmap.fp_netflix, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_medium), R.mipmap.fp_medium, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_meetup), R.mipmap.fp_meetup, 0));

        // This last group fills indices 61 to 64, so apps.size() is 65 after populate.
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_whatsapp), R.mipmap.ic_whatapp, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_weibo), R.mipmap.ic_weibo, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_kakao), R.mipmap.ic_kakao, 0));
        apps.add(new SocialAppEntry(context.getString(R.string.app_name_Line), R.mipmap.ic_line, 0));
    }

}
