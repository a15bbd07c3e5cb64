package app.translator.core.event;

/**
 * Posted when the photo screen closes after a result was shown.
 */
public class PhotoResultClosedEvent {
}
