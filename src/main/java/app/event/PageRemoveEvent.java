package app.event;

import com.mobile.translator.event.DocPageChangedEvent;

/**
 * A page row was deleted; as a DocPageChangedEvent it makes the pages grid reload.
 */
public class PageRemoveEvent extends DocPageChangedEvent {
}
