/*
 * Empty marker interface; OcrTask casts its callback to PhotoBaseActivity.
 */
package app.ocr.vision;

public interface OcrCallback {

}
