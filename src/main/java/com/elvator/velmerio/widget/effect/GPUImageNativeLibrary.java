/*
 * Loads gpuimage-library once, when the class is first used, and exposes its two native
 * conversions from a YUV byte buffer of the given width and height into the out int array.
 */
package com.elvator.velmerio.widget.effect;

public class GPUImageNativeLibrary {
    static {
        System.loadLibrary("gpuimage-library");
    }

    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);

    public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);

}
