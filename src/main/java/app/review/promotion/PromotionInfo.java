/*
 * Mutable holder for promotion fields that the manager fills from a JSON response.
 */
package app.review.promotion;

/**
 * 推广模型
 *
 */
public class PromotionInfo {
    public String appId;
    public String title;
    public String message;
    public int activeCount;
    public String goUrl;
    public int resetTime;
    public String cancelUrl;
}
