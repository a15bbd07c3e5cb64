/*
 * One privilege row. Its text is looked up as a localization key.
 */
package app.vip.model;

public class PrivilegeItem {
    public String text;
}
