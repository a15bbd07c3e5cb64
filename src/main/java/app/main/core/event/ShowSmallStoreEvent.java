package app.main.core.event;

/**
 * Asks Home to show the small store dialog.
 */
public class ShowSmallStoreEvent {
}
