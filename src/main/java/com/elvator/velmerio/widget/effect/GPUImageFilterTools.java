package com.elvator.velmerio.widget.effect;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Builds the editing filters and maps a 0..100 control value onto each filter's own range.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        BRIGHTNESS, EMBOSS
    }

    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0.0f);
            case EMBOSS:
                return new GPUImageEmbossFilter();
            default:
                throw new IllegalStateException("No filter of that type!");
        }
    }

    /**
     * Drives the filter it was made for; a filter without an adjustable value is left alone.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter mFilter;

        public FilterAdjuster(GPUImageFilter filter) {
            mFilter = filter;
        }

        /** Brightness runs -1..1, so 50 is unchanged; emboss intensity runs 0..4. */
        public void adjust(int percentage) {
            if (mFilter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) mFilter).setBrightness(range(percentage, -1.0f, 1.0f));
            } else if (mFilter instanceof GPUImageEmbossFilter) {
                ((GPUImageEmbossFilter) mFilter).setIntensity(range(percentage, 0.0f, 4.0f));
            }
        }

        private static float range(int percentage, float start, float end) {
            return (end - start) * percentage / 100.0f + start;
        }
    }
}
