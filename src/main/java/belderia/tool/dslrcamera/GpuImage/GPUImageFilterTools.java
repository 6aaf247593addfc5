package belderia.tool.dslrcamera.GpuImage;

import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;

public class GPUImageFilterTools {

    /**
     * Maps a percentage from 0 to 100 onto the filter's own range: blur size 0 to 1 for the
     * Gaussian and box blurs, pixel size 1 to 100 for pixelation. Other filters are left as they are.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(int percentage) {
            if (filter instanceof GPUImageGaussianBlurFilter) {
                ((GPUImageGaussianBlurFilter) filter).setBlurSize(range(percentage, 0f, 1f));
            } else if (filter instanceof GPUImageBoxBlurFilter) {
                ((GPUImageBoxBlurFilter) filter).setBlurSize(range(percentage, 0f, 1f));
            } else if (filter instanceof GPUImagePixelationFilter) {
                ((GPUImagePixelationFilter) filter).setPixel(range(percentage, 1f, 100f));
            }
        }

        private static float range(int percentage, float start, float end) {
            return start + (end - start) * percentage / 100f;
        }
    }
}
