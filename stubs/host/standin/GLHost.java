// Stand-in for the device around the game: the GL thread, surface, screen, clock and touch panel.
// Android would call GLView's renderer on its GL thread; here each frame() does it on the test
// thread: the clock moves on by the frame time, main-thread tasks and queued GL events run,
// then onDrawFrame. Touches go to the GL view, keys to the activity, as on a phone.
package standin;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class GLHost {
    public static final int SCR_W = 720, SCR_H = 1280, FRAME_MS = 16;

    public final Activity activity;
    public final GLSurfaceView view;

    public GLHost(Class<? extends Activity> activityClass, int glViewId) {
        activity = Robolectric.buildActivity(activityClass).setup().get();
        view = activity.findViewById(glViewId);
        ShadowGLSurfaceViewHost.renderer.onSurfaceCreated(null, null);
        ShadowGLSurfaceViewHost.renderer.onSurfaceChanged(null, SCR_W, SCR_H);
    }

    /** One frame: time passes, main-thread tasks and queued GL events run, the game updates and draws. */
    public void frame() {
        ShadowLooper.idleMainLooper(FRAME_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        List<Runnable> run;
        synchronized (ShadowGLSurfaceViewHost.events) {
            run = new ArrayList<>(ShadowGLSurfaceViewHost.events);
            ShadowGLSurfaceViewHost.events.clear();
        }
        for (Runnable r : run) r.run();
        ShadowGLSurfaceViewHost.renderer.onDrawFrame(null);
    }

    public void frames(int n) { for (int i = 0; i < n; i++) frame(); }

    /** Plays frames until cond holds; gives worker threads (HTTP, files) real time too. */
    public boolean framesUntil(BooleanSupplier cond, int maxFrames) {
        for (int i = 0; i < maxFrames; i++) {
            if (cond.getAsBoolean()) return true;
            frame();
            if (i % 10 == 9) try { Thread.sleep(5); } catch (InterruptedException e) { return false; }
        }
        return cond.getAsBoolean();
    }

    public void touch(float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frame();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + FRAME_MS, MotionEvent.ACTION_UP, x, y, 0));
        frame();
    }

    public void key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }

    public void back() { key(KeyEvent.KEYCODE_BACK); }
}
