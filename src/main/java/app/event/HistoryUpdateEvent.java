package app.event;

/**
 * Posted when the history list holds at least one row; Home hides its hint.
 */
public class HistoryUpdateEvent {
}
