/*
 * An event subclass with no state of its own. Instances are created empty, and callers set adKey
 * afterwards.
 */
package app.ad.event;

/**
 * Carries only the inherited adKey; it adds no fields of its own.
 */
@SuppressWarnings("unused")
public class InterstitialShownEvent extends AdEvent {

    public InterstitialShownEvent() {
        super();
    }
}
