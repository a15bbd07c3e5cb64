package app.event;

import app.main.core.event.ShowStorePromoEvent;

/**
 * Posted when the flash-sale dialog (StorePromoDialog) is closed with its dismiss button. It is a
 * ShowStorePromoEvent, so Home follows with the smaller promo offer.
 */
public class DismissEvent extends ShowStorePromoEvent {
}
