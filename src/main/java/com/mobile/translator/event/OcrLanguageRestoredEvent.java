package com.mobile.translator.event;

/**
 * Posted when the photo screen closes and puts back the OCR language it cleared in onCreate.
 */
public class OcrLanguageRestoredEvent {
}
