package app.translate.main.event;

import app.main.core.event.ShowSmallStoreEvent;

/**
 * Posted when the full store (StoreDialog) is closed with its dismiss button. It is a
 * ShowSmallStoreEvent, so Home follows with the small store offer.
 */
public class StoreDialogDismissedEvent extends ShowSmallStoreEvent {
}
