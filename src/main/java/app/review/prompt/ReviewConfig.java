/*
 * Defaults that apply until review.json overrides them: enabled, 60 * 24 = 1440 minutes (one day),
 * and 5 triggers.
 */
package app.review.prompt;

/**
 * When the review prompt may show: after intervalMinutes since the last show, or once Home has
 * been created triggerCount times.
 */
public class ReviewConfig {
    public boolean enabled = true;
    public long intervalMinutes = 60 * 24;
    public int triggerCount = 5;
}
