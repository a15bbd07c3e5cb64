package app.main.core.event;

/**
 * Asks Home to show the promo store dialog.
 */
public class ShowStorePromoEvent {
}
