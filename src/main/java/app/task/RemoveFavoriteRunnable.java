/*
 * When run, deletes every favourite row that matches one target language and source text, so
 * duplicate rows are removed together.
 */
package app.task;

import com.mobile.translator.framework.model.FavorBean;

import org.litepal.LitePal;

/**
 * Removes a favourite: deletes the FavorBean rows of this target language and source text
 * (DocumentUtils.startRemoveFavoriteThread).
 */
public class RemoveFavoriteRunnable implements Runnable {
    public final String targetLanguage;
    public final String sourceText;
    public final String targetText;

    public RemoveFavoriteRunnable(String targetLanguage, String sourceText, String targetText) {
        this.targetLanguage = targetLanguage;
        this.sourceText = sourceText;
        this.targetText = targetText;
    }

    @Override
    public void run() {
        // The two values are bound to the ? placeholders in order. Any number of matching rows,
        // including none, is deleted.
        LitePal.deleteAll(FavorBean.class, "targetLanguage=? and sourceText=?", targetLanguage, sourceText);
    }
}
