package app.event;

/**
 * Posted when a language was chosen in the search list; SearchActivity closes.
 */
public class FinishSearchEvent {
}
