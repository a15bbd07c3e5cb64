/*
 * Countdown timer for a promotion. On each tick it stores the remaining time in the PromoManager,
 * and when a listener is set, splits that time into days, hours, minutes and seconds, showing each
 * as a tens digit and a ones digit in the holder's dialog. On finish it ends the promotion through
 * endPromo and dismisses the dialog. The listener must be a CountdownHolder, or the casts fail.
 */
package app.promo;

import android.os.CountDownTimer;

import app.store.promo.CountdownHolder;
import app.util.StringUtils;

public class SaleCountdownTimer extends CountDownTimer {

    public final PromoManager owner;

    public SaleCountdownTimer(PromoManager manager, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        owner = manager;
    }

    @Override
    public void onFinish() {
        owner.endPromo();
        if (owner.listener != null) {
            ((CountdownHolder) owner.listener).dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Written before the listener check, so the remaining time is tracked even when no dialog
        // is attached.
        owner.remainingMillis = millisUntilFinished;
        if (owner.listener != null) {
            CountdownHolder holder = (CountdownHolder) owner.listener;
            // Worked example: 90,061,000 ms gives 90,061 s and 25 total hours, so 1 day; hours =
            // (90,061 − 86,400)/3600 = 1; secondsInHour = 90,061 − 90,000 = 61, giving 1 minute
            // and 1 second, shown as 01 01 01 01.
            long totalSeconds = millisUntilFinished / 1000L;
            long totalHours = totalSeconds / 3600L;
            long days = totalHours / 24L;
            long hours = (totalSeconds - 86400L * days) / 3600L;
            long secondsInHour = totalSeconds - totalHours * 3600L;
            long minutes = secondsInHour / 60L;
            long seconds = secondsInHour - 60L * minutes;
            // each value is shown as two single-digit views
            if (days < 10L) {
                holder.dialog.dayTensView.setText("0");
                holder.dialog.dayOnesView.setText("" + days);
            } else {
                holder.dialog.dayTensView.setText(StringUtils.newBuilder("").append(days / 10L).toString());
                holder.dialog.dayOnesView.setText(StringUtils.newBuilder("").append(days % 10L).toString());
            }
            if (hours < 10L) {
                holder.dialog.hourTensView.setText("0");
                holder.dialog.hourOnesView.setText(StringUtils.newBuilder("").append(hours).toString());
            } else {
                holder.dialog.hourTensView.setText(StringUtils.newBuilder("").append(hours / 10L).toString());
                holder.dialog.hourOnesView.setText(StringUtils.newBuilder("").append(hours % 10L).toString());
            }
            if (minutes < 10L) {
                holder.dialog.minuteTensView.setText("0");
                holder.dialog.minuteOnesView.setText(StringUtils.newBuilder("").append(minutes).toString());
            } else {
                holder.dialog.minuteTensView.setText(StringUtils.newBuilder("").append(minutes / 10L).toString());
                holder.dialog.minuteOnesView.setText(StringUtils.newBuilder("").append(minutes % 10L).toString());
            }
            if (seconds < 10L) {
                holder.dialog.secondTensView.setText("0");
                holder.dialog.secondOnesView.setText("" + seconds);
            } else {
                holder.dialog.secondTensView.setText(StringUtils.newBuilder("").append(seconds / 10L).toString());
                holder.dialog.secondOnesView.setText(StringUtils.newBuilder("").append(seconds % 10L).toString());
            }
        }
    }
}
