package com.renladex.bike.ui;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Fresco's native memory library (libimagepipeline.so), which does not load on this
 * host: each chunk is a Java byte array, and an address is its number in the high half plus an offset.
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    private static final Map<Long, byte[]> CHUNKS = new HashMap<>();
    private static long next = 1;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        CHUNKS.put(next, new byte[size]);
        return next++ << 32;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        CHUNKS.remove(address >>> 32);
    }

    private static synchronized byte[] chunk(long address) {
        return CHUNKS.get(address >>> 32);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(chunk(address), (int) address, array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(array, offset, chunk(address), (int) address, count);
    }

    @Implementation
    protected static void nativeMemcpy(long dst, long src, int count) {
        System.arraycopy(chunk(src), (int) src, chunk(dst), (int) dst, count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        return chunk(address)[(int) address];
    }
}
