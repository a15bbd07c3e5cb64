/*
 * Plain holder for one promotion's title, SKU, two action texts and list of privilege items.
 */
package app.store.data;

import app.vip.model.PrivilegeItem;

import java.util.ArrayList;

public class StoreInfo {
    public String title;
    public String sku;
    public String actionText1;
    public String actionText2;
    public ArrayList<PrivilegeItem> privileges;
}
