// Stand-in for the device's RenderScript under Robolectric, whose native methods compute nothing:
// this shadow reports RenderScript as unavailable, so Blurry falls back to its own Java blur.
package standin;

import android.content.Context;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RenderScript.class)
public class ShadowRenderScript {

    @Implementation
    protected static RenderScript create(Context context) {
        throw new RSRuntimeException("No RenderScript on this device");
    }
}
