/*
 * An ImageView subclass that adds a public fitToScreen flag for callers to set and read.
 */
package app.widget.zoom;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image view of the photo preview pages. fitToScreen asks for the whole image to be fitted into the view.
 */
public class ZoomableImageView extends ImageView {

    public boolean fitToScreen;

    public ZoomableImageView(Context context) {
        super(context);
    }
}
