/*
 * Sets the store video's height from its measured width at a 36:25 ratio; for example, a 720 px
 * width gives a 500 px height.
 */
package app.purchase.ui;

import android.view.ViewGroup;

public class VideoSizeAdjuster implements Runnable {

    public final StoreDialog owner;

    public VideoSizeAdjuster(StoreDialog owner) {
        this.owner = owner;
    }

    @Override public void run() {
        int width = owner.videoView.getWidth();
        ViewGroup.LayoutParams params = owner.videoView.getLayoutParams();
        params.height = (int) (width * 25 / 36.0F);
        owner.videoView.setLayoutParams(params);
    }
}
