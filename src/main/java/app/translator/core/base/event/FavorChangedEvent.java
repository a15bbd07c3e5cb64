package app.translator.core.base.event;

/**
 * Posted when favourites were deleted; the favourites list reloads.
 */
public class FavorChangedEvent {
}
