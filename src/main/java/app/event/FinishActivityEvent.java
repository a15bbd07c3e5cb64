package app.event;

/**
 * Asks every BaseActivity to close.
 */
public class FinishActivityEvent {
}
