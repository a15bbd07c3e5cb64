/*
 * Posted by RewardedAdListener once a pending rewarded ad loads, with its key.
 */
package app.ad.event;

@SuppressWarnings("unused")
public class RewardedLoadedEvent extends AdEvent {

    public RewardedLoadedEvent() {
        super();
    }
}
