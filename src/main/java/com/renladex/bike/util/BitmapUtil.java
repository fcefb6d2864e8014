/*
 * Converts bitmaps to PNG bytes and shrinks image files above a size limit by re-encoding them as
 * JPEG into a new file in the upload directory. compressBitmapObservable emits one path: the new
 * file when re-encoding succeeded, otherwise the original path.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bratarel.loginlib.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import rx.Observable;
import rx.Subscriber;

public class BitmapUtil {
    /**
     * 1,048,576 bytes, used as the limit by the two-argument overload.
     */
    private static final long DEFAULT_IMAGE_SIZE_LIMIT = 1048576;//1M

    /**
     * 将Bitmap转换成字节数组
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static Observable<String> compressBitmapObservable(final Context context, final String filePath) {
        return compressBitmapObservable(context, filePath, DEFAULT_IMAGE_SIZE_LIMIT);
    }

    public static Observable<String> compressBitmapObservable(final Context context, final String filePath, final long limitSize) {
        // No scheduler is set here, so the work runs on whichever thread subscribes.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String resPath = filePath;
                File file = new File(filePath);
                DebugLog.d("compressBitmap +  " + filePath);
                if (file.exists()) {
                    long fileSize = file.length();
                    DebugLog.d("compressBitmap---- " + fileSize);
                    // Missing files and files at or under the limit pass through unchanged.
                    if (fileSize > limitSize) {
                        // Quality scales with the size ratio: a limit of 1,048,576 and a file of
                        // 4,194,304 bytes gives 25. The resulting file size is not checked
                        // afterwards.
                        int newQuality = (int) (limitSize * 100 / fileSize); // 压缩后的质量
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            String tempPath = DiskCacheUtil.getNewPhotoFilePath(context);
                            File saveFile = new File(tempPath);
                            try {
                                FileOutputStream fos = new FileOutputStream(saveFile);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, newQuality, fos);
                                fos.close();
                                // The new path replaces the original only after a write without
                                // exceptions; a failure leaves the original path.
                                resPath = tempPath;
                                DebugLog.d("compressBitmap---- " + filePath);
                            } catch (Exception e) {
                                DebugLog.e(e.getMessage());
                            }
                            // Recycles after compressing to release the decoded pixels.
                            bitmap.recycle();
                        }
                    }
                }
                // Emits exactly one path and then completes, unless the subscriber has already
                // unsubscribed.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(resPath);
                    subscriber.onCompleted();
                }
            }
        });
    }

}
