/*
 * Holds one eagerly created instance. Callers read and update its failure count and last failure
 * time directly through the public fields.
 */
package app;

/**
 * Process-wide record of recent text-recognition failures; OcrTask reloads the config after two failures within a
 * minute.
 */
public final class OcrFailureTracker {

    private static final OcrFailureTracker INSTANCE = new OcrFailureTracker();

    public int failureCount;

    public long lastFailureTime;

    public static OcrFailureTracker getInstance() {
        return INSTANCE;
    }
}
