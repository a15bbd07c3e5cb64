/*
 * Plain data holder with public fields that the parser fills directly, one field per JSON key.
 */
package app.promo;

import java.util.ArrayList;
import java.util.List;

/**
 * The flash-sale product read from flash_sale.json by FlashSaleManager; a field stays null when its
 * key is missing.
 */
public class BillingProduct {
    public String title;
    /**
     * Each Privilege carries a single line of text.
     */
    public List<Privilege> privileges;
    /** "sale_label": the plan text whose day count is replaced by the promo period. */
    public String planText;
    /** "sale_original_price": the original price value. */
    public String originalPriceVal;
    /** "original_price": the original price label. */
    public String originalPrice;
    /**
     * The product id that the promo dialog passes to both the purchase flow and the price query.
     */
    public String sku;
    public String price;
    /** "price_period". */
    public String priceUnits;
    /**
     * Stored as keys and resolved through FlashSaleManager.getLocalized before they are displayed.
     */
    public String purchaseText1;
    public String purchaseText2;
    public String subsInfo;

    public static class Privilege {
        public String text;
    }

    /** One "discount_diff" entry; its values are not kept. */
    public static class DiscountDiff {
    }
}
