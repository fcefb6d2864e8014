/*
 * Static helpers that set an image URI on a plain ImageView or on a Fresco SimpleDraweeView, doing
 * nothing when the view is null. The GIF and listener variants build a DraweeController so they
 * can turn on animation autoplay or attach a ControllerListener.
 */
package com.renladex.bike.util;

import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * @description:基于SimpleDraweeView的图片加载工具
 */
public class ImageLoader {

    public static void displayImage(ImageView imageView, final String imageURI) {
        if (imageView != null) {
            // A null URI becomes an empty string, because Uri.parse throws on null.
            imageView.setImageURI(Uri.parse(null == imageURI ? "" : imageURI));
        }
    }

    public static void displayImage(SimpleDraweeView photoDraweeView, String imageURI) {
        if (photoDraweeView != null) {
            // The string goes to Fresco unparsed.
            photoDraweeView.setImageURI(imageURI);
        }
    }

    public static void displayImage(SimpleDraweeView photoDraweeView, String imageURI, boolean isGif) {
        if (photoDraweeView != null) {
            if (photoDraweeView.getHierarchy() != null) {
                // FIT_XY stretches the image to the view bounds, ignoring aspect ratio. It stays
                // on the view's hierarchy for later loads, whether or not the image is a GIF.
                photoDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            }

            if (!isGif) {
                photoDraweeView.setImageURI(imageURI);
            } else {
                // A null URI stays null rather than being parsed.
                Uri uri = null == imageURI ? null : Uri.parse(imageURI);
                // Passing the old controller lets Fresco reuse it instead of creating a new one.
                DraweeController draweeController =
                        Fresco.newDraweeControllerBuilder()
                                .setOldController(photoDraweeView.getController())
                                .setUri(uri)
                                .setAutoPlayAnimations(true)
                                .build();
                photoDraweeView.setController(draweeController);
            }
        }
    }

    public static void displayImage(SimpleDraweeView photoDraweeView, String imageURI, ControllerListener<ImageInfo> listener) {
        if (photoDraweeView != null) {
            // With no listener this falls back to the plain overload.
            if (null == listener) {
                displayImage(photoDraweeView, imageURI);
            } else {
                Uri uri = null == imageURI ? null : Uri.parse(imageURI);
                // The listener receives the load callbacks for this request only.
                DraweeController draweeController =
                        Fresco.newDraweeControllerBuilder()
                                .setOldController(photoDraweeView.getController())
                                .setControllerListener(listener)
                                .setUri(uri)
                                .build();
                photoDraweeView.setController(draweeController);
            }
        }
    }

}
