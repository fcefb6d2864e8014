// Stand-in for the slide-to-confirm view (cheekiat.slideview): a label the user drags across from
// its start edge; reaching the far end finishes it once, until reset().
package cheekiat.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class SlideView extends TextView {
    public interface OnFinishListener {
        void onFinish();
    }

    private OnFinishListener listener;
    private boolean sliding;
    private boolean finished;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void setSlideText(String text) {
        setText(text);
    }

    public void reset() {
        finished = false;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            sliding = !finished && event.getX() < getWidth() / 4f;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && sliding) {
            sliding = false;
            if (event.getX() > getWidth() * 0.9f) {
                finished = true;
                if (listener != null) listener.onFinish();
            }
        }
        return true;
    }
}
