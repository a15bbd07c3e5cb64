/*
 * Base ad event holding adKey, which stays null unless the poster sets it.
 */
package app.ad.event;

public class AdEvent {

    public String adKey;

    public AdEvent() {}
}
