package app.config.event;

/**
 * Posted when a language was chosen or swapped; the language picker closes.
 */
public class LanguageChangedEvent {
}
