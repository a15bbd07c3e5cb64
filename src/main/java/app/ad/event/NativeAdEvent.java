package app.ad.event;

/**
 * Carries only the inherited adKey; it adds no fields of its own.
 */
@SuppressWarnings("unused")
public class NativeAdEvent extends AdEvent {

    public NativeAdEvent() {
        super();
    }
}
