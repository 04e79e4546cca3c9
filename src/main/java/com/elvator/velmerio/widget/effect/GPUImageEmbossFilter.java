/*
 * Emboss effect built as a 3x3 convolution whose kernel scales with an intensity value (1.0 by
 * default). The kernel is rebuilt on every setIntensity call and pushed again in onInit once the
 * parent filter is set up.
 */
package com.elvator.velmerio.widget.effect;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;

public class GPUImageEmbossFilter extends GPUImage3x3ConvolutionFilter {
    public GPUImageEmbossFilter() {
        this(1.0f);
    }

    public GPUImageEmbossFilter(float intensity) {
        mIntensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The constructor only stores the value, so the kernel is first sent here, after
        // super.onInit has prepared the filter.
        setIntensity(mIntensity);
    }

    public void setIntensity(float intensity) {
        mIntensity = intensity;
        // The entries always sum to 1, so flat areas keep their brightness. At intensity 1 the
        // kernel is -2,-1,0 / -1,1,1 / 0,1,2, and edges along the diagonal gain relief.
        float[] mat = new float[]{
                -2.0f * intensity, -intensity, 0.0f,
                -intensity, 1.0f, intensity,
                0.0f, intensity, 2.0f * intensity
        };

        setConvolutionKernel(mat);
    }

    public float getIntensity() {
        return mIntensity;
    }

    private float mIntensity;
}
