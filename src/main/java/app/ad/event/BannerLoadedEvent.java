/*
 * Posted by BannerAdListener when a pending banner loads, carrying its key.
 */
package app.ad.event;

@SuppressWarnings("unused")
public class BannerLoadedEvent extends AdEvent {

    public BannerLoadedEvent() {
        super();
    }
}
