/*
 * AdEvent subtype with no fields of its own; only its class distinguishes it.
 */
package app.ad.event;

@SuppressWarnings("unused")
public class InterstitialClosedEvent extends AdEvent {
    public InterstitialClosedEvent() {
        super();
    }
}
