/*
 * Store screen data built by StoreConfig.loadConfig. A field stays null when its key is absent.
 */
package app.vip.model;

import java.util.ArrayList;

public class VipInfo {
    public String sku;
    public String iapTitle;
    public String actionText1;
    public String planText1;
    public String planText2;
    public String subsInfo;
    public ArrayList<PrivilegeItem> privileges;
}
