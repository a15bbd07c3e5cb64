package app.translator.core.event;

/**
 * Asks an open language picker to close.
 */
public class CloseSelectEvent {
}
