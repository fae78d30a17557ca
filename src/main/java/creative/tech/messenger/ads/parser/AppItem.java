package creative.tech.messenger.ads.parser;

import creative.tech.messenger.ads.pubads.AdItem;

/**
 * One app of a cross-promotion list. It is an entry of the same server reply as AdItem, of which
 * AppListLoader fills the name, link and icon link.
 */
public class AppItem extends AdItem {
}
