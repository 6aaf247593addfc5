// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), which renders its filters on the GPU
// through OpenGL ES; Robolectric lacks OpenGL ES, so this one applies the filter on the CPU and
// returns a new bitmap.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Redraws the GPU surface in the library; here there is no surface, so nothing to do. */
    public void requestRender() {
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.apply(bitmap);
    }
}
