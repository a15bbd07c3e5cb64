package app.event;

/**
 * Posted when a history row was saved, renamed or deleted; the history list reloads.
 */
public class HistoryChangedEvent {
}
