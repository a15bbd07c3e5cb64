package app.event;

import com.mobile.translator.event.DocPageChangedEvent;

/**
 * A page was edited and saved again: the preview redraws it and, as a DocPageChangedEvent, the grid reloads.
 */
public class DocumentSavedEvent extends DocPageChangedEvent {
}
