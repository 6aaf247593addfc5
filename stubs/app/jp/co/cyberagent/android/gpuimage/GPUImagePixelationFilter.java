// Stand-in for GPUImage's pixelation shader (GPU through OpenGL ES, which Robolectric lacks): on
// the CPU, each block of pixel by pixel takes the colour of its top-left pixel, as the shader
// samples it.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePixelationFilter extends GPUImageFilter {

    private float pixel = 1f;

    public void setPixel(float pixel) {
        this.pixel = pixel;
    }

    @Override
    int[] filter(int[] px, int w, int h) {
        int n = Math.max(1, (int) pixel);
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out[y * w + x] = px[(y - y % n) * w + x - x % n];
            }
        }
        return out;
    }
}
