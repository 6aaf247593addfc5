// Stand-in for GPUImage's box blur shader (GPU through OpenGL ES, which Robolectric lacks): nine
// equal taps blurSize pixels apart, across and then down, on the CPU.
package jp.co.cyberagent.android.gpuimage;

import java.util.Arrays;

public class GPUImageBoxBlurFilter extends GPUImageFilter {

    private static final float[] WEIGHTS = new float[9];
    private float blurSize = 1f;

    static {
        Arrays.fill(WEIGHTS, 1f / 9);
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    int[] filter(int[] px, int w, int h) {
        return pass(pass(px, w, h, blurSize, WEIGHTS, false), w, h, blurSize, WEIGHTS, true);
    }
}
