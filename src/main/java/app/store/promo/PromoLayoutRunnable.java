/*
 * Posted to the promo video view so it runs after layout, once the width is known. It sizes the
 * video height from the width and derives the background view's top margin from that height.
 */
package app.store.promo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PromoLayoutRunnable implements Runnable {
    public final StorePromoDialog outer;
    public final View view;

    @Override
    public void run() {
        int width = outer.videoView.getWidth();
        ViewGroup.LayoutParams params = outer.videoView.getLayoutParams();
        // Example: width 720 gives 720*25/36f = 500, so the margin is 500*205/232 = 441 after
        // integer division.
        params.height = (int) (width * 25 / 36f);
        outer.videoView.setLayoutParams(params);

        RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        bgParams.topMargin = params.height * 205 / 232;
    }

    public PromoLayoutRunnable(StorePromoDialog outer, View view) {
        this.outer = outer;
        this.view = view;
    }
}
