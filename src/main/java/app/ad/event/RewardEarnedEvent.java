/*
 * Posted by RewardedAdListener when a reward is earned, without setting adKey.
 */
package app.ad.event;

@SuppressWarnings("unused")
public class RewardEarnedEvent extends AdEvent {

    public RewardEarnedEvent() {
        super();
    }
}
