/*
 * Hides the given view, if it is non-null, when the controller is constructed; nothing else
 * happens afterward.
 */
package productflavor;

import android.view.View;

public class FacebookLoginController {
    private View mView;

    public FacebookLoginController(View view) {
        this.mView = view;
        init();
    }

    private void init() {
        if (mView != null) {
            mView.setVisibility(View.GONE);
        }
    }
}
