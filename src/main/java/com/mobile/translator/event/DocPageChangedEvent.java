package com.mobile.translator.event;

/**
 * The document pages changed (a page was saved again or removed): the pages grid reloads them.
 */
public class DocPageChangedEvent {
}
