// Stand-in for the GL driver's strings: Robolectric's GLES20 answers glGetString with null,
// a device's driver names its renderer and vendor. Every other answer stays Robolectric's.
package standin;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowGLES20Names extends ShadowGLES20 {
    @Implementation
    protected static String glGetString(int name) {
        if (name == GLES20.GL_RENDERER) return "Stand-in Renderer";
        if (name == GLES20.GL_VENDOR) return "Stand-in Vendor";
        return null;
    }
}
