/*
 * Wraps an app's `Resources` so that drawable lookups first try a PNG from assets, under
 * `activityicon/` and named after the resource's entry name, and fall back to the packaged
 * resource when no asset image is available. The raw-resource and typed-array methods return
 * whatever the base class returns.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.bratarel.loginlib.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;

public class RestringResources extends Resources {
    /**
     * The context whose `AssetManager` supplies the override images; it is kept apart from the
     * assets passed to the base constructor.
     */
    private Context context;

    public RestringResources(@NonNull Resources res, Context context) {
        // Copies assets, display metrics and configuration from the wrapped instance, so ids
        // resolve the same way as in the original `Resources`.
        super(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration());
        this.context = context;
    }

    @NonNull
    @Override
    public InputStream openRawResource(int id) throws NotFoundException {
        getDrawableFromRepository(id);

        return super.openRawResource(id);
    }

    @NonNull
    @Override
    public InputStream openRawResource(int id, TypedValue value) throws NotFoundException {
        getDrawableFromRepository(id);

        return super.openRawResource(id, value);
    }

    @Override
    public AssetFileDescriptor openRawResourceFd(int id) throws NotFoundException {
        getDrawableFromRepository(id);

        return super.openRawResourceFd(id);
    }

    /**
     * The asset image wins; the packaged drawable is used only when the asset is missing or cannot
     * be decoded. The theme is not applied to an asset image.
     */
    @Override
    public Drawable getDrawable(int id, @Nullable Theme theme) throws NotFoundException {
        Drawable temp = getDrawableFromRepository(id);

        if (temp == null) {
            temp = super.getDrawable(id, theme);
        }
        return temp;
    }

    @Nullable
    @Override
    public Drawable getDrawableForDensity(int id, int density, @Nullable Theme theme) {
        Drawable temp = getDrawableFromRepository(id);

        if (temp == null) {
            temp = super.getDrawableForDensity(id, density, theme);
        }
        return temp;
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        Drawable temp = getDrawableFromRepository(id);

        if (temp == null) {
            temp = super.getDrawable(id);
        }
        return temp;
    }

    @Nullable
    @Override
    public Drawable getDrawableForDensity(int id, int density) throws NotFoundException {
        Drawable temp = getDrawableFromRepository(id);

        if (temp == null) {
            temp = super.getDrawableForDensity(id, density);
        }
        return temp;
    }

    /**
     * Maps an id to `activityicon/<entryName>.png`; for example, a drawable with entry name
     * `ic_bike` is looked up as `activityicon/ic_bike.png`. `getResourceEntryName` throws
     * `NotFoundException` for an unknown id before any asset is tried. A missing asset raises
     * `IOException`, which is printed, and null is returned. `createFromStream` also returns null
     * for data it cannot decode.
     */
    private Drawable getDrawableFromRepository(int id) {
        Drawable d = null;
        String entryName = "";
        entryName = getResourceEntryName(id);
        InputStream ims = null;
        if(entryName.equals("home_ic_more_service")) {
            DebugLog.d("aaaaaaaaaaaaaaaa");
        }

        try{
            ims = context.getAssets().open("activityicon/"+entryName + ".png");

            // load image as Drawable
            d = Drawable.createFromStream(ims, null);
            return d;
        }catch(IOException ex){
            ex.printStackTrace();
            return d;
        } finally {
            // Closing the stream after decoding is fine, because the returned `Drawable` no longer
            // reads from it.
            if (ims != null) {
                try {
                    ims.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public TypedArray obtainAttributes(AttributeSet set, int[] attrs) {
        return super.obtainAttributes(set, attrs);
    }

    @NonNull
    @Override
    public TypedArray obtainTypedArray(int id) throws NotFoundException {
        return super.obtainTypedArray(id);
    }
}
