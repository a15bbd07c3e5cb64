/*
 * Checks and records translation and OCR usage against limits, plus network state.
 */
package app.limit;

public interface LimitChecker {

    boolean checkInput(String input);

    void recordCharacters(String text);


    boolean checkQuota();

    void recordOcrUsage();

    boolean isNetworkAvailable();
}
