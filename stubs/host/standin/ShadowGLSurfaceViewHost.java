// Stand-in for GLSurfaceView's GL thread: keeps the renderer and the queued events for GLHost,
// which plays the GL thread's part on the test thread. No EGL, no thread of its own.
package standin;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceViewHost extends ShadowGLSurfaceView {
    static GLSurfaceView.Renderer renderer;
    static final List<Runnable> events = new ArrayList<>();

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer r) { renderer = r; }

    @Implementation
    protected void setRenderMode(int mode) {}

    @Implementation
    protected void queueEvent(Runnable r) { synchronized (events) { events.add(r); } }
}
