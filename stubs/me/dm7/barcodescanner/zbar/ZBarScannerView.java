// Stand-in for the ZBar scanner view (me.dm7.barcodescanner.zbar), whose real class needs native
// ZBar libraries and a camera. This is a plain view holding the view finder, with no camera. A test
// plays the camera: scan(contents) hands a QR result to the view whose camera is started, the way
// the real view does after decoding a frame (the handler is then cleared until
// resumeCameraPreview).
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;

public class ZBarScannerView extends FrameLayout {
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private static ZBarScannerView sStarted;

    private ResultHandler resultHandler;
    private List<BarcodeFormat> formats;
    private IViewFinder viewFinder;

    public ZBarScannerView(Context context) {
        super(context);
    }

    protected IViewFinder createViewFinderView(Context context) {
        return new ViewFinderView(context);
    }

    public void setResultHandler(ResultHandler handler) {
        resultHandler = handler;
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public void startCamera(int cameraId) {
        if (viewFinder == null) {
            viewFinder = createViewFinderView(getContext());
            if (viewFinder instanceof View) addView((View) viewFinder);
        }
        sStarted = this;
    }

    public void stopCamera() {
        if (sStarted == this) sStarted = null;
    }

    public void resumeCameraPreview(ResultHandler handler) {
        resultHandler = handler;
    }

    /** No camera, so there is no torch or focus to set. */
    public void setFlash(boolean flash) {
    }

    public void setAutoFocus(boolean autoFocus) {
    }

    /** Test hook: the started view decodes a QR code with these contents. False if nothing took it. */
    public static boolean scan(String contents) {
        ZBarScannerView view = sStarted;
        if (view == null || view.resultHandler == null
                || (view.formats != null && !view.formats.contains(BarcodeFormat.QRCODE))) {
            return false;
        }
        ResultHandler handler = view.resultHandler;
        view.resultHandler = null;
        handler.handleResult(new Result(contents, BarcodeFormat.QRCODE));
        return true;
    }
}
