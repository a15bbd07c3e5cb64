/*
 * Holds the four texts of one translation. When run, it saves them as a new favourite row stamped
 * with the current time.
 */
package app.task;

import com.mobile.translator.framework.model.FavorBean;

/**
 * Adds a favourite: stores the translation as a FavorBean row (DocumentUtils.startAddFavoriteThread).
 */
public class AddFavoriteRunnable implements Runnable {
    public final String targetLanguage;
    public final String sourceText;
    public final String sourceLanguage;
    public final String targetText;

    public AddFavoriteRunnable(String targetLanguage, String sourceText, String sourceLanguage, String targetText) {
        this.targetLanguage = targetLanguage;
        this.sourceText = sourceText;
        this.sourceLanguage = sourceLanguage;
        this.targetText = targetText;
    }

    @Override
    public void run() {
        FavorBean bean = new FavorBean();
        bean.setSourceLanguage(sourceLanguage);
        bean.setTargetLanguage(targetLanguage);
        bean.setSourceText(sourceText);
        bean.setTargetText(targetText);
        // Epoch milliseconds written as a decimal string rather than a number.
        bean.setTime(String.valueOf(System.currentTimeMillis()));
        // Each run inserts a new row. Nothing here checks for an existing favourite, so running
        // twice stores two rows.
        bean.save();
    }
}
