package com.mobile.translator.event;

/**
 * Asks the capture screen to close.
 */
public class FinishEvent {
}
