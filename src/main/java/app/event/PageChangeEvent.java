package app.event;

/**
 * Posted when the last page of the document was removed.
 */
public class PageChangeEvent {
}
