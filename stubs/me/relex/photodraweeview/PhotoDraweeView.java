// Stand-in for the zoomable Fresco view (me.relex.photodraweeview): a plain SimpleDraweeView
// without pinch zoom.
package me.relex.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {
    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The zoom range is fitted to the image size; with no zoom there is nothing to fit. */
    public void update(int imageWidth, int imageHeight) {
    }
}
