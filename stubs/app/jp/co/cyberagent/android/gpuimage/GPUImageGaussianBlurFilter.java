// Stand-in for GPUImage's Gaussian blur shader (GPU through OpenGL ES, which Robolectric lacks):
// the same nine-tap separable Gaussian on the CPU, taps blurSize pixels apart.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    private static final float[] WEIGHTS = {0.05f, 0.09f, 0.12f, 0.15f, 0.18f, 0.15f, 0.12f, 0.09f, 0.05f};
    private float blurSize = 1f;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    int[] filter(int[] px, int w, int h) {
        return pass(pass(px, w, h, blurSize, WEIGHTS, false), w, h, blurSize, WEIGHTS, true);
    }
}
