/*
 * AdEvent subtype with no fields of its own; the class alone is the signal.
 */
package app.ad.event;

@SuppressWarnings("unused")
public class InterstitialLoadedEvent extends AdEvent {

    public InterstitialLoadedEvent() {
        super();
    }
}
