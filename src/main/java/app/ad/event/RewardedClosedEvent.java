/*
 * Posted by RewardedAdListener after a rewarded ad closes, carrying its key.
 */
package app.ad.event;

@SuppressWarnings("unused")
public class RewardedClosedEvent extends AdEvent{

    public RewardedClosedEvent() {
        super();
    }
}
