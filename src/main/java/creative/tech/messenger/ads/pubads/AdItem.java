/*
 * Mutable holder for one ad's name, store link, icon URL, banner URL and description, filled by
 * AdsLoader.parseAds and read by PublisherInterstitial.
 */
package creative.tech.messenger.ads.pubads;

public class AdItem {

    private String appName;
    private String appLink;
    private String iconLink;
    /**
     * As filled by AdsLoader, this is already a full URL, with AppConfig.imagesUrl prefixed to the
     * server's banner name.
     */
    private String bannerLink;
    private String description;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    public String getBannerLink() {
        return bannerLink;
    }

    public void setBannerLink(String bannerLink) {
        this.bannerLink = bannerLink;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
