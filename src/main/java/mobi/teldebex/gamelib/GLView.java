/*
 * Runs an OpenGL ES 2.0 surface whose EGL context can be kept across a configuration change, and
 * drives a continuous loop that updates the static game and then draws it each frame. Key and
 * touch input go to the same game object, either straight away or queued onto the GL thread when
 * WRAP_TOUCHES_SYNCHRO_GL_THREAD is set. The inner Renderer's onSurfaceChanged records the screen
 * size, sets up the default camera and loads locale texts and the font alphabet. On passes where
 * game is still null it also calls the subclass def hooks for fonts, filtering, shaders and
 * overlay colors. Screen size, the current camera, the clip and camera stacks and the preferences
 * are static, so other classes draw through them; each pop restores the entry below, so pushes and
 * pops should pair up. The class also declares native entry points from the loaded library for
 * program state, lines, sprites, shards, fonts and strings.
 */
package mobi.teldebex.gamelib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Random;
import java.util.Stack;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import mobi.teldebex.gamelib.Elems.Ads;
import mobi.teldebex.gamelib.Elems.GameLibExc;
import mobi.teldebex.gamelib.Elems.GlobalTimer;
import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.MyCamera;
import mobi.teldebex.gamelib.GLCore.Program;
import mobi.teldebex.gamelib.GUI.MyBtn;
import mobi.teldebex.gamelib.IO.MyLog;
import mobi.teldebex.gamelib.IO.TouchManager;
import mobi.teldebex.gamelib.Sound.MusicLong;
import mobi.teldebex.gamelib.Sound.SoundsShort;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.teldebex.gamelib.Text.TextsCmn;

import org.acra.ACRA;

/**
 * Abstract because subclasses supply fonts, colors, shaders and game objects through the def and
 * init hooks. The static block loads the native library once per process, before any native method
 * below can be called.
 */
public abstract class GLView extends GLSurfaceView {
    static {System.loadLibrary("MyGLCore-lib");}

    /**
     * Calls myInit right after the surface constructor, so every instance gets its renderer and
     * EGL setup before it is attached.
     */
    public GLView(ActivityTemplate activity, AttributeSet attrs ) {
        super(activity, attrs);
        myInit(activity);
    }

    /**
     * Returns the string from the native stringFromJNI and also prints it to standard output.
     */
    public static String getJNI() {
        String jni_str = stringFromJNI();
        System.out.println(jni_str);
        return jni_str;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {super.surfaceCreated(holder);}
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {super.surfaceChanged(holder, format, w, h);}
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {super.surfaceDestroyed(holder);}

    // code: tens digit selects the mode, units digit selects the argument order for the native decoders
    public String resolveString(String sPrev, String sCur, int code) {
        // The tens digit becomes cur and the units digit becomes prev. Example: code 13 gives cur
        // 1 and prev 3, so cda(sPrev, sCur) is tried; if it returns null, control falls through to
        // the second switch, where prev 3 gives cds(sPrev, sPrev). Code 21 gives cur 2, which
        // skips cda and goes to cds(sCur, sCur). Code 0 or any code of 30 or more lands in the
        // default branch, which passes the code's decimal text and the joined strings to cda.
        byte[] bres;
        int prev = code%10;
        int cur = code/10;
        switch (cur) {
            case 1:
                switch (prev) {
                    case 1:  bres = cda( sCur, sPrev ); break;
                    case 2:  bres = cda( sCur, sCur ); break;
                    case 3:  bres = cda( sPrev, sCur ); break;
                    default: bres = cda( sPrev, sPrev );
                }
                // A null result from cda is not returned; the break sends control to the cds
                // switch below.
                if( bres != null ) return new String(bres);
                break;
            case 2:
                break;

            default:
                bres = cda( "" + code, sPrev + sCur );
                if( bres != null )
                    return new String(bres);
                // When cda returns null in the default branch, this fixed string is returned and
                // cds is never reached.
                return "16515290";
        }
        // Reached only from mode 1 when cda returned null, or from mode 2. The units digit again
        // picks which argument pair goes to cds.
        switch (prev) {
            case 1:  return cds(sCur, sCur);
            case 2:  return cds(sCur, sPrev);
            case 3:  return cds(sPrev, sPrev);
            default: return cds(sCur, sPrev);
        }
    }

    /**
     * Stores the activity and this view in statics so that static helpers and exit() can reach
     * them. It installs the context factory, config chooser and renderer, and starts the frame
     * timer. setRenderer must come after the EGL factory and chooser calls, because GLSurfaceView
     * fixes those once a renderer is set.
     */
    public final void myInit(ActivityTemplate activity) {
        this.activity = activity;
        GLView.glView = this;

        // A translucent holder format lets the surface carry alpha, which fits the 8-bit alpha
        // config requested below.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        changingConfigurations = false;

        setEGLContextClientVersion(2);
        // Together with onPause this keeps one GL context alive across a configuration change:
        // destroyContext parks the context in retainedGlContext instead of destroying it, and the
        // next createContext hands it back once and clears the field, so textures and shaders
        // survive.
        setEGLContextFactory(new EGLContextFactory() {
            private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

            public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
                if( retainedGlContext != null ) {
                    EGLContext rglc = retainedGlContext;
                    retainedGlContext = null;
                    return rglc;
                } else {
                    int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
                    return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
                }
            }

            public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
                if (GLView.this.changingConfigurations) {
                    retainedGlContext = context;
                } else if( !egl.eglDestroyContext(display, context) ){
                    // Reached only when the context is not being kept and EGL reports that it
                    // failed to destroy it; the EGL error code is included in the message.
                    throw new RuntimeException("My:egl Destroy Cnt fail: err " + egl.eglGetError());
                }
            }
        });
        // Asks for exactly 8 bits of red, green, blue and alpha and for at least 0 depth and 0
        // stencil bits, so configs with or without depth and stencil can both match.
        setEGLConfigChooser(new GLView.ConfigChooser(8, 8, 8, 8, 0, 0));

        // setPreserveEGLContextOnPause exists only from Honeycomb on, so the call is guarded by
        // the SDK check.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) setPreserveEGLContextOnPause(true);

        setKeepScreenOn(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        setEGLContextClientVersion(2);
        setRenderer(this.new Renderer());
        // The renderer redraws without waiting for requestRender, so onDrawFrame runs back to back
        // and timeFrame measures the real gap between frames.
        setRenderMode(RENDERMODE_CONTINUOUSLY);

        timeFrame = 0;
        // Seeding timeStart here makes the first frame's delta the time since init rather than
        // since boot.
        timeStart = SystemClock.uptimeMillis();
        scrH = scrW = 0;
        framesCounter = timerFPS = 0;

        initSPref(activity);
    }

    /**
     * Replaces the FPS label with a new string in the default font, auto-scaled to the screen
     * width and tinted with FPS_fontColor. It needs DefaultFontId and scrW to be set already.
     */
    public static void reinitFPS(String sFPS) {
        myStrFPS = MyString.createAutoScaled(sFPS, DefaultFontId, scrW, DefaultFontWH, 1).setColor(FPS_fontColor);
    }
    /**
     * Both preferences objects are created once and then shared; later calls with another activity
     * keep the first ones.
     */
    public static void initSPref(Activity aActivity) {
        if( spSettings == null ) spSettings = aActivity.getSharedPreferences("sndSets", Activity.MODE_PRIVATE);
        if( spSettingsEd == null ) spSettingsEd = spSettings.edit();
    }

    /**
     * Must run on the GL thread with a current context, since glGetString needs one. A null
     * renderer name is stored as an empty string, so later reads of STR_RENDERER_NAME do not have
     * to handle null.
     */
    public final void checkNeedsFBOReadBackWorkaroud() {
        brokenFBOReadBack = false;
        STR_RENDERER_NAME = GLES20.glGetString(GLES20.GL_RENDERER);
        if( STR_RENDERER_NAME == null ) STR_RENDERER_NAME = "";
        else STR_RENDERER_NAME = STR_RENDERER_NAME.trim();
    }

    /**
     * Passes the alphabet and the font table to MyString with false as the last argument.
     */
    public final static void __setFontsNames(String sAlphabet, Object arrFonts[][]) {
        MyString.initFontsNames(sAlphabet, arrFonts, false);
    }

    /**
     * Returns true when a game exists. Without wrapping, the game's own result comes back. With
     * wrapping, the key is queued onto the GL thread and true is returned at once, and any
     * exception there is sent to ACRA with the collected logs instead of being thrown.
     */
    public boolean myOnKeyDown(final int keyCode) {
        if( game != null ) {
            if( !WRAP_TOUCHES_SYNCHRO_GL_THREAD )
                return game.keyDown(keyCode);
            else
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            game.keyDown(keyCode);
                        } catch (Exception e) {
                            ACRA.getErrorReporter().putCustomData("ALLLOGS", MyLog.sbAllLogs.toString());
                            ACRA.getErrorReporter().handleSilentException(new Exception("WHEN PRESS: ", e));
                        }
                    }
                });
            return true;
        }
        return false;
    }

    /**
     * When true, key and touch events are handed to the GL thread through queueEvent, so game code
     * runs on the same thread as update and draw.
     */
    public static boolean WRAP_TOUCHES_SYNCHRO_GL_THREAD;
    /**
     * Pointer ids of the two tracked touches, with -1 for an empty slot. Touches on the first slot
     * go to checkTouch and those on the second go to checkTouchSecond.
     */
    public int firstPointerId = -1, secondPointerId = -1;

    public int  getPointerIdFirst () {return firstPointerId;}
    public int  getPointerIdSecond() {return secondPointerId;}

    /**
     * In wrapped mode the same MotionEvent object is used later on the GL thread, and true is
     * returned before the game has seen it. A null event goes to the superclass.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if( !WRAP_TOUCHES_SYNCHRO_GL_THREAD )
            return onTouchEvent_(event);
        if( event != null ) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    try {onTouchEvent_(event);} catch (Exception e) {
                        ACRA.getErrorReporter().putCustomData("ALLLOGS", MyLog.sbAllLogs.toString());
                        ACRA.getErrorReporter().handleSilentException(new Exception("WHEN TOUCH: ", e));
                    }
                }
            });
            return true;
        } else return super.onTouchEvent(event);
    }
    // touch types passed to the game: 0 = down, 1 = up, 2 = move
    public final boolean onTouchEvent_(MotionEvent event) {
        // The low bits give the action; for POINTER_DOWN and POINTER_UP the index bits say which
        // pointer changed. Example: action 0x0105 gives POINTER_DOWN (5) at index 1.
        int action   = event.getAction() & MotionEvent.ACTION_MASK;
        int actIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = event.getPointerId(actIndex);
        boolean res = false;

        // The debug touch cursor gets every event before the game does, and marks the event
        // handled even when no game exists.
        if(bUseTouchCursorDEBUG) {
            TouchManager.onTouch(action, event.getX(), event.getY());
            res = true;
        }

        if(game == null) return res;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A fresh ACTION_DOWN starts a new gesture: the first slot takes this pointer and
                // any leftover second id is cleared.
                firstPointerId = pointerId; secondPointerId = -1;
                if( game.checkTouch(MotionEvent.ACTION_DOWN, event.getX(), event.getY()) ) return true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // An extra finger fills the first free slot. If both slots are taken, a third
                // finger is ignored until one of them lifts.
                if     (firstPointerId  == -1) {
                    firstPointerId  = pointerId;
                    if( game.checkTouch(MotionEvent.ACTION_DOWN, event.getX(actIndex), event.getY(actIndex)) ) return true;
                } else if(secondPointerId == -1) {
                    secondPointerId = pointerId;
                    if( game.checkTouchSecond(MotionEvent.ACTION_DOWN, event.getX(actIndex), event.getY(actIndex)) ) return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Any true result from the game returns at once, so the slot reset below is
                // skipped in that case.
                if     ( firstPointerId == pointerId) {
                    if( game.checkTouch(MotionEvent.ACTION_UP, event.getX(actIndex), event.getY(actIndex)) ) return true;
                } else if(secondPointerId == pointerId) {
                    if( game.checkTouchSecond(MotionEvent.ACTION_UP, event.getX(actIndex), event.getY(actIndex)) ) return true;
                } else if( game.checkTouch(MotionEvent.ACTION_UP, event.getX(actIndex), event.getY(actIndex)) ) return true;
                // The release went once, to the tracked pointer that lifted (an untracked one counts
                // as primary). Both ids are cleared on the last UP, so the next gesture starts from
                // empty slots.
                firstPointerId=secondPointerId=-1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The slot is freed before the game is called, so it is free even when the game's
                // result returns early. A lifted pointer that is in neither slot is not reported.
                if     ( firstPointerId == pointerId) {
                    firstPointerId  = -1;
                    if( game.checkTouch(MotionEvent.ACTION_UP, event.getX(actIndex), event.getY(actIndex)) ) return true;
                } else if(secondPointerId == pointerId) {
                    secondPointerId = -1;
                    if( game.checkTouchSecond(MotionEvent.ACTION_UP, event.getX(actIndex), event.getY(actIndex)) ) return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int PointersCount = event.getPointerCount();
                // With one pointer the raw coordinates go to checkTouch whatever slot that pointer
                // holds. With several, each pointer is matched to its slot and results are OR-ed,
                // so true comes back if any handler took a move.
                if (PointersCount == 1) {
                    if( game.checkTouch(MotionEvent.ACTION_MOVE, event.getX(), event.getY()) ) return true;
                } else {
                    for (int i = 0; i < PointersCount; i++) {
                        int pid = event.getPointerId(i);
                        if     (pid == firstPointerId ) res |= game.checkTouch      (MotionEvent.ACTION_MOVE, event.getX(i),event.getY(i));
                        else if(pid == secondPointerId) res |= game.checkTouchSecond(MotionEvent.ACTION_MOVE, event.getX(i),event.getY(i));
                    }
                }
                break;
        }

        return res;
    }

    /**
     * The last clear color as a packed ARGB int, kept so that callers can read it back without
     * querying GL.
     */
    public static int clearColor = 0;
    /**
     * Splits the ARGB int into GL's red, green, blue, alpha order, each scaled to 0..1. Example:
     * 0xff000000 gives opaque black (0, 0, 0, 1). It must be called on the GL thread.
     */
    public static void __setClearColor(int color){
        clearColor = color;
        GLES20.glClearColor(
                ((color>>16)&0xff)/255.0f,
                ((color>> 8)&0xff)/255.0f,
                ((color>> 0)&0xff)/255.0f,
                ((color>>24)&0xff)/255.0f);
    }
    public static int __getClearColor(){return clearColor;}
    /**
     * Clears only the color buffer; the config may have no depth or stencil, and those tests are
     * turned off in onSurfaceCreated.
     */
    public static void __clearSurface() { GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);}

    /**
     * The game is resumed after the surface view has resumed its render thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(game != null) game.onResume();
    }
    /**
     * Walks down the ContextWrapper chain until it reaches an Activity, and throws if the chain
     * ends first.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (!(context instanceof Activity)) {
            if (context instanceof ContextWrapper) context = ((ContextWrapper)context).getBaseContext();
            else break;
        }
        if (!(context instanceof Activity)) throw new IllegalStateException("My:Unable to find an activity: " + context);
        return (Activity)context;
    }
    /**
     * changingConfigurations is taken from the activity before super.onPause(), because pausing
     * can destroy the EGL context and destroyContext reads this flag to decide whether to keep it.
     * Sounds and music are paused and the game is told before the render thread pauses.
     */
    @Override
    public void onPause() {
        changingConfigurations = getActivity().isChangingConfigurations();
        SoundsShort.onSystemPause();
        MusicLong.onSystemPause();
        if(game != null) {
            game.onPause();
        }
        super.onPause();
    }

    /**
     * Empties the clip stack and rebuilds its base entry from the current screen size, so a
     * changed scrW or scrH is picked up. The base rect is the shared FULL_SCREEN_RECT instance.
     */
    public static void ClipRect_Reset() {
        stackClips.clear();
        FULL_SCREEN_RECT.set(0,0, scrW, scrH);
        stackClips.push(FULL_SCREEN_RECT);
        ClipRect_Set(FULL_SCREEN_RECT);
    }
    /**
     * Returns false without pushing when the rect has zero width or height or does not overlap the
     * current top, so the caller must pop only after a true result. The rect is pushed as given,
     * not cut to the top rect.
     */
    public static boolean ClipRect_Push(MyRect rcClipRect) {
        if(stackClips.isEmpty()) ClipRect_Reset();
        if(rcClipRect.w == 0 || rcClipRect.h == 0) return false;// CChk for zero-size rect
        if(rcClipRect.intersects(stackClips.peek())) { // Intersects with last
            stackClips.push(rcClipRect);
            ClipRect_Set(rcClipRect);
            return true;
        }
        return false;
    }
    /**
     * Never pops the base full-screen entry; after a pop, the scissor is set again to whatever is
     * now on top.
     */
    public static void ClipRect_Pop() {
        if(stackClips.size() > 1) { // always keep [0] FULL_SCREEN_RECT
            stackClips.pop();
            ClipRect_Set(stackClips.peek());
        }}
    /**
     * glScissor counts y from the bottom of the surface while MyRect counts from the top. Example:
     * scrH 800, y 100, h 200 gives a scissor bottom of 500. With useClipRects false nothing is
     * set, and the scissor state is left unchanged.
     */
    public static void ClipRect_Set(MyRect rcClipRect) {
        if(!useClipRects) return;
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(rcClipRect.x, scrH - rcClipRect.h - rcClipRect.y, rcClipRect.w, rcClipRect.h);    // Flip Y axis
    }

    /**
     * Both checks throw a GameLibExc: one when no camera is current and one when nothing is
     * stacked. The popped camera's viewport and view-projection matrix then become active.
     */
    public static void popCamera() {
        if( curCamera == null ) throw new GameLibExc(0, 0);
        if( stackCameras.isEmpty() ) throw new GameLibExc(0, 1);
        curCamera = stackCameras.pop();
        curCamera.activateViewPort();
        Program.SetMainMatrixVP(curCamera.getMxVP());
    }

    public static MyCamera GetCurrentCamera() { return curCamera; }

    /**
     * The old current camera is saved only when one exists, so the first push, the default camera,
     * leaves the stack empty.
     */
    public static void pushCamera(MyCamera camera) {
        if(curCamera != null) stackCameras.push(curCamera);
        curCamera = camera;
        curCamera.activateViewPort();
        Program.SetMainMatrixVP(curCamera.getMxVP());
    }

    /**
     * Runs on the GL thread. Surface creation resets GL state, a size change does setup, and each
     * frame calls onUpdate and then renderScene.
     */
    public class Renderer implements GLSurfaceView.Renderer {
        private Renderer() {}

        /**
         * Dithering, depth and stencil tests are turned off because drawing is flat 2D; rnd is
         * created again on each new surface.
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
            GLES20.glDisable(GLES20.GL_DITHER);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_STENCIL_TEST);
            __clearSurface();
            rnd = new Random();
        }
        /**
         * Runs on every size change, including the first. Texts, alphabet and button setup are
         * redone each time, while font, shader and game setup runs only while game is still null.
         */
        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) {
            scrW = w; scrH = h;

            // The default camera is created and pushed once; later changes only resize it and set
            // its viewport again, without touching the camera stack.
            if(defaultCamera == null) {
                defaultCamera = new MyCamera(w,h);
                pushCamera(defaultCamera);
            } else {
                defaultCamera.reinit(w,h);
                defaultCamera.activateViewPort();
            }

            __setClearColor(0xff000000);

            checkNeedsFBOReadBackWorkaroud();
            // Texts are read from a context with the chosen language applied, not from the raw
            // activity resources.
            Context           c = activity.getLang().acceptLanguage_New(activity);
            Resources       res = c.getResources();
            TextsCmn.Init(res);
            initLocaleTexts(res);
            String   sAlphabet  =    res.getString(R.string.alphabet_com) +
                                    res.getString(R.string.alphabet_loc) +
                                    res.getString( R.string.digits_com ) +
                                    res.getString( R.string.symbols_com) +
                                    res.getString(R.string.symbols_loc ) +
                                    res.getString( R.string.symbols_spec );
            // The joined alphabet pieces may share characters, so duplicates are removed before
            // the string is used to set up fonts.
            sAlphabet = MyTools.stringRemoveDuplicateChars(sAlphabet);
            MyBtn.Init( defUseBntTexturesInAJP() );

            if( game != null ) return;

            __setFontsNames(sAlphabet, defFontsDescriptionArray());
            Program.SetTextureFilterLinear(defTextureFilterLinear());
            initShadersAndGameObj(c);
            DefaultFontId = defDefaultFontId();
            // The font height is a fraction of screen height. Example: scrH 1280 with a hook value
            // of 0.05 gives 64.
            DefaultFontWH = scrH * defDefaultFontH_Of_ScrH();
            // A null color from the hook turns the FPS label off; any other value turns it on and
            // sets its color.
            UseFPS = (FPS_fontColor = defDrawFPSColorOrNoUse()) != null;
            if(UseFPS) reinitFPS("N/A");
            if(Ads.IsTestIds()) {
                // The test-ads label is built only when test ad ids are in use, and renderScene
                // draws it under the same check.
                myStrAdsTestAllert = MyString.createAutoScaled("AD", DefaultFontId, scrW, DefaultFontWH, 1).setColor(defDrawAdTestAllertColor());
            }
            UseDrawGlobalTimer = (GlobalTimer_fontColor = defDrawGlobalTimerColorOrNoUse()) != null;
            if(UseDrawGlobalTimer) {
                mStrGlobalTimer_Sec = MyString.createAutoScaled("-", DefaultFontId, scrW, DefaultFontWH, 1);
            }

        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // timeFrame is the time in milliseconds since the previous frame, and timeStart moves
            // on to now for the next one.
            timeFrame = SystemClock.uptimeMillis() - timeStart;
            timeStart = SystemClock.uptimeMillis();

            onUpdate((int) timeFrame);
            renderScene();
        }

        /**
         * In debug-cursor mode every frame counts as 1 ms, so time in the game moves very slowly
         * while touches are being checked.
         */
        public final void onUpdate(int timeDelta) {
            if(bUseTouchCursorDEBUG) timeDelta = 1;
            if(game != null) game.updateFull(timeDelta);
            if(UseFPS) updateFPS(timeDelta);
            updateGlobalTimer(timeDelta);
        }

        /**
         * The global timer value is divided by 1000 and the label is rebuilt only when that value
         * changes, not on every frame. The label shows it as thousands, a dot and three digits;
         * example: 12345 becomes "12.345". The color is set only while the timer is accelerated.
         */
        public final void updateGlobalTimer(int timeDelta) {
            long curT = GlobalTimer.UpdateGlobalTimer2(timeDelta) / 1000L;
            if(curGlobalTimerSec != curT) {
                curGlobalTimerSec = curT;
                if(UseDrawGlobalTimer) {
                    mStrGlobalTimer_Sec = MyString.createAutoScaled((curGlobalTimerSec / 1000L) + "." + String.format("%03d", curGlobalTimerSec % 1000L), DefaultFontId, scrW, DefaultFontWH, 1);
                    if( GlobalTimer.IsAccelerated() ) mStrGlobalTimer_Sec.setColor(GlobalTimer_fontColor);
                }
            }
        }

        /**
         * Counts frames until at least 1000 ms have gone by, then shows the rate with one decimal.
         * Example: 59 frames in 1016 ms gives 590000 / 1016 = 580 in integer math, divided by 10.0
         * gives 58.0.
         */
        public final void updateFPS(int timeDelta) {
            framesCounter++;
            if((timerFPS += timeDelta)>=1000) {
                reinitFPS(""+(framesCounter * 10000 / timerFPS / 10.f));
                framesCounter = timerFPS = 0;
            }
        }

        /**
         * The game draws first, and the overlays are drawn on top of it.
         */
        public final void renderScene() {
            __clearSurface();

            if(game != null) game.drawFull();

            // The overlays share one line, one font height above the ad banner. FPS sits at the
            // left edge, the ad label at the center and the global timer at the right edge.
            float fH = scrH - activity.getAdsBannerHeight() - DefaultFontWH;
            if(UseFPS) myStrFPS.drawLine(0,fH, 0, 4);
            if(Ads.IsTestIds()) myStrAdsTestAllert.drawLine(scrW / 2,fH, 0, 1);
            if(UseDrawGlobalTimer) mStrGlobalTimer_Sec.drawLine(scrW,fH, 0, 8);
            if( bUseTouchCursorDEBUG ) TouchManager.drawTouchCursor_DEBUG();
        }

    }

    /**
     * Chooses the first EGL config whose color sizes equal the requested ones and whose depth and
     * stencil reach the minimums.
     */
    public static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
        public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            mRedSize = r; mGreenSize = g; mBlueSize = b;
            mAlphaSize = a; mDepthSize = depth; mStencilSize = stencil;
        }

        public int mRedSize, mGreenSize, mBlueSize, mAlphaSize, mDepthSize, mStencilSize;
        /**
         * The filter passed to eglChooseConfig: at least 4 bits per color channel and support for
         * ES 2.0. The exact 8-bit match is checked later in chooseConfig.
         */
        public static int[] s_configAttribs2 = {
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, 4, //4 = EGL_OPENGL_ES2_BIT
                EGL10.EGL_NONE
        };

        /**
         * The first eglChooseConfig call passes null to get only the count, and the second fills
         * an array of that size. Every candidate is logged before one is picked.
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] num_config = new int[1];
            egl.eglChooseConfig(display, s_configAttribs2, null, 0, num_config);

            int numConfigs = num_config[0];

            if (numConfigs <= 0) {
                throw new IllegalArgumentException("My:No conf match configSpec");
            }

            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, s_configAttribs2, configs, numConfigs, num_config);

            printConfigs(egl, display, configs);
            return chooseConfig(egl, display, configs); // first exact color match
        }

        /**
         * Returns null when no candidate matches exactly. Example: an RGB565 config, with no
         * alpha, fails the 8/8/8/8 request even though it passed the 4-bit filter.
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            for(EGLConfig config : configs) {
                int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                if((d >= mDepthSize) && (s >= mStencilSize)) {
                    int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                    int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                    int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                    if((r == mRedSize) && (g == mGreenSize) && (b == mBlueSize) && (a == mAlphaSize)) {
                        return config;
                    }
                }
            }
            return null;
        }

        /**
         * Reads into the shared mValue buffer and returns defaultValue when the query fails.
         */
        public final int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
            if(egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
                return mValue[0];
            }
            return defaultValue;
        }

        /**
         * Writes the count and then each config's attributes to the log, all at warning level.
         */
        public final void printConfigs(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            int numConfigs = configs.length;
            MyLog.w(TAG, String.format("%d confs", numConfigs));
            for(int i = 0; i < numConfigs; i++) {
                MyLog.w(TAG, String.format("Conf %d:\n", i));
                printConfig(egl, display, configs[i]);
            }
        }

        /**
         * attributes and attributeNames are parallel arrays; entry i of one names entry i of the
         * other, so both must be edited together.
         */
        public final void printConfig(EGL10 egl, EGLDisplay display, EGLConfig config) {
            int[] attributes = {
                    EGL10.EGL_BUFFER_SIZE,
                    EGL10.EGL_ALPHA_SIZE,
                    EGL10.EGL_BLUE_SIZE,
                    EGL10.EGL_GREEN_SIZE,
                    EGL10.EGL_RED_SIZE,
                    EGL10.EGL_DEPTH_SIZE,
                    EGL10.EGL_STENCIL_SIZE,
                    EGL10.EGL_CONFIG_CAVEAT,
                    EGL10.EGL_CONFIG_ID,
                    EGL10.EGL_LEVEL,
                    EGL10.EGL_MAX_PBUFFER_HEIGHT,
                    EGL10.EGL_MAX_PBUFFER_PIXELS,
                    EGL10.EGL_MAX_PBUFFER_WIDTH,
                    EGL10.EGL_NATIVE_RENDERABLE,
                    EGL10.EGL_NATIVE_VISUAL_ID,
                    EGL10.EGL_NATIVE_VISUAL_TYPE,
                    0x3030, // EGL_PRESERVED_RESOURCES
                    EGL10.EGL_SAMPLES,
                    EGL10.EGL_SAMPLE_BUFFERS,
                    EGL10.EGL_SURFACE_TYPE,
                    EGL10.EGL_TRANSPARENT_TYPE,
                    EGL10.EGL_TRANSPARENT_RED_VALUE,
                    EGL10.EGL_TRANSPARENT_GREEN_VALUE,
                    EGL10.EGL_TRANSPARENT_BLUE_VALUE,
                    0x3039, // EGL_BIND_TO_TEXTURE_RGB
                    0x303A, // EGL_BIND_TO_TEXTURE_RGBA
                    0x303B, // EGL_MIN_SWAP_INTERVAL
                    0x303C, // EGL_MAX_SWAP_INTERVAL
                    EGL10.EGL_LUMINANCE_SIZE,
                    EGL10.EGL_ALPHA_MASK_SIZE,
                    EGL10.EGL_COLOR_BUFFER_TYPE,
                    EGL10.EGL_RENDERABLE_TYPE,
                    0x3042 // EGL_CONFORMANT
            };
            String[] attributeNames = {
                    "EGL_BUFFER_SIZE",
                    "EGL_ALPHA_SIZE",
                    "EGL_BLUE_SIZE",
                    "EGL_GREEN_SIZE",
                    "EGL_RED_SIZE",
                    "EGL_DEPTH_SIZE",
                    "EGL_STENCIL_SIZE",
                    "EGL_CONFIG_CAVEAT",
                    "EGL_CONFIG_ID",
                    "EGL_LEVEL",
                    "EGL_MAX_PBUFFER_HEIGHT",
                    "EGL_MAX_PBUFFER_PIXELS",
                    "EGL_MAX_PBUFFER_WIDTH",
                    "EGL_NATIVE_RENDERABLE",
                    "EGL_NATIVE_VISUAL_ID",
                    "EGL_NATIVE_VISUAL_TYPE",
                    "EGL_PRESERVED_RESOURCES",
                    "EGL_SAMPLES",
                    "EGL_SAMPLE_BUFFERS",
                    "EGL_SURFACE_TYPE",
                    "EGL_TRANSPARENT_TYPE",
                    "EGL_TRANSPARENT_RED_VALUE",
                    "EGL_TRANSPARENT_GREEN_VALUE",
                    "EGL_TRANSPARENT_BLUE_VALUE",
                    "EGL_BIND_TO_TEXTURE_RGB",
                    "EGL_BIND_TO_TEXTURE_RGBA",
                    "EGL_MIN_SWAP_INTERVAL",
                    "EGL_MAX_SWAP_INTERVAL",
                    "EGL_LUMINANCE_SIZE",
                    "EGL_ALPHA_MASK_SIZE",
                    "EGL_COLOR_BUFFER_TYPE",
                    "EGL_RENDERABLE_TYPE",
                    "EGL_CONFORMANT"
            };
            int[] value = new int[1];
            for(int i = 0; i < attributes.length; i++) {
                int attribute = attributes[i];
                String name = attributeNames[i];
                // When a query fails, the loop reads eglGetError until it returns EGL_SUCCESS, so
                // the next query starts from a clear error state.
                if(egl.eglGetConfigAttrib(display, config, attribute, value)) {
                    MyLog.w(TAG, String.format("  %s: %d\n", name, value[0]));
                } else {
                    while(egl.eglGetError() != EGL10.EGL_SUCCESS);
                }
            }
        }

        /**
         * Output buffer used by findConfigAttrib.
         */
        public int[] mValue = new int[1];
    }

    /**
     * Implemented in the native library loaded by the static block; getJNI wraps it.
     */
    public static native String stringFromJNI();

    /////////////////////////////////////////////////// Abstract methods ////////////////////////////////////////////////////
    public abstract void initLocaleTexts(Resources res);
    /**
     * Called once from onSurfaceChanged, on the GL thread, after fonts and texture filtering are
     * set up.
     */
    public abstract void initShadersAndGameObj(Context context);
    public abstract int      defDefaultFontId();
    public abstract float    defDefaultFontH_Of_ScrH();
    public abstract Integer  defDrawFPSColorOrNoUse(); // if @null - then - NOT WORK / you shoul overide to use FPS;
    public abstract Integer  defDrawGlobalTimerColorOrNoUse(); // if @null - then - NOT WORK / you shoul overide to use GlobalTimer;
    public abstract int      defDrawAdTestAllertColor();
    public abstract Object[][] defFontsDescriptionArray();
    public abstract boolean defTextureFilterLinear();
    public abstract boolean defUseBntTexturesInAJP();

    //////////////////////////////////////////////////// "GlobalStatics ////////////////////////////////////////////////////
    public static GLView    glView;
    /**
     * The single game driven by input and the frame loop; while it is null, both input and drawing
     * skip the game.
     */
    public static Game      game;
    /**
     * defaultCamera is made on the first surface change; curCamera is the one whose matrix Program
     * holds at the moment.
     */
    public static MyCamera  defaultCamera, curCamera;
    public static ActivityTemplate  activity;
    public static SharedPreferences     spSettings;
    public static SharedPreferences.Editor spSettingsEd;
    public static String STR_RENDERER_NAME;

    /**
     * Surface size in pixels, set in onSurfaceChanged and 0 before that.
     */
    public static int scrW, scrH;

    /**
     * Length of the last frame in milliseconds, from uptimeMillis.
     */
    public static long timeFrame;
    public long timeStart;
    public static int   framesCounter;
    public int timerFPS;
    /**
     * -1 and 0 until onSurfaceChanged fills them from the def hooks on a pass where game is null.
     */
    public static int   DefaultFontId = -1;
    public static float DefaultFontWH = 0;
    public static boolean UseFPS = false, UseDrawGlobalTimer = false;

    private static final String TAG = "GL_Cnfg_Chsr";
    public static boolean bUseTouchCursorDEBUG = false;

    public static Random rnd;
    public static boolean useClipRects = true;
    /**
     * Clip rects with the full-screen rect at the bottom; the top entry is the active scissor.
     */
    public static Stack<MyRect> stackClips = new Stack<MyRect>();
    public static final MyRect FULL_SCREEN_RECT = new MyRect();
    public static Stack<MyCamera> stackCameras = new Stack<MyCamera>();
    /**
     * Holds a context kept during a configuration change until createContext takes it.
     */
    public static EGLContext retainedGlContext;
    public boolean changingConfigurations = false;
    public static boolean brokenFBOReadBack;
    public static Integer FPS_fontColor = null, GlobalTimer_fontColor = null;

    public MyString mStrGlobalTimer_Sec;
    public long     curGlobalTimerSec = 0;
    public static MyString myStrFPS, myStrAdsTestAllert;

    /**
     * Saves the global timer, stops music and frees atlases and textures first. If a restart is
     * asked for, AlarmManager is set to start the activity class again about 1000 ms later by
     * wall-clock time. Then the activity is finished and the process ends.
     */
    public static void exit(boolean needRestart) {
        GlobalTimer.SaveGlobalTimer();
        MusicLong.onSystemStop();
        AtlasManager.freeAtlasesAndTextures();
        if( needRestart ) {
            Intent intent = new Intent(activity, activity.getClass());
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
            AlarmManager alrMng = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            alrMng.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        }
        activity.finish();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Native helpers used by resolveString: cda returns bytes or null, and cds returns a string.
     */
    public static native byte[] cda(String s1, String s2);
    public static native String cds(String s1, String s2);
    /**
     * Native calls that set up and update the shared shader program state: time, the
     * view-projection matrix, attribute and uniform handles, and the last bound texture.
     */
    public static native void ProgramSetTime(float fTimeNow);
    public static native void ProgramInitMatrixVP(float mxVP[]);
    public static native void ProgramResetLastBindedTextureID();
    public static native void ProgramInitShadersProgram(
            int hAttrPosition,
            int hAttrTexture,
            int hAttrColor,
            int hUnifUseTexture,
            int hUnifMxVP,
            int hUnifTime,
            int hUnifParam1,
            int hUnifParam2,
            int hAttrVertexId,
            int hAttrVec2XY
            );
    public static native void ProgramSetVertexesTrans(float arrOfVerts[]);

    /**
     * Line2DNew returns a long handle that the other Line2D calls take as their first argument.
     */
    public static native void Line2DDraw(long pHandle, float xAdd, float yAdd);
    public static native long Line2DNew(float lineWidth);

    public static native void Line2DSetLine(long pHandle, float x0, float y0, float x1, float y1);
    public static native void Line2DSetLineWidth(long pHandle, float width);
    public static native void Line2DSetColorOne(long pHandle, int argb);

    /**
     * Turns hue, saturation and value into one packed int.
     */
    public static native int  HSV2RGB(float h,float s,float v);

    /**
     * Sprite2DNew returns a long handle that the other Sprite2D calls take, and Sprite2DFree takes
     * it at the end. The texture calls take an atlas texture, a sprite index and the texture size.
     */
    public static native void Sprite2DSetColors(long pLibHandle, float arrXY[], int arrColors[], float rot);
    public static native void Sprite2DSetColorOneVerts(long pLibHandle, float arrXY[], int argb);
    public static native void Sprite2DSetTextureAtlasFlip(long pLibHandle, int tex, int spriteId, boolean flipHor, boolean flipVer, float[] arrXY, int texWidth, int texHeight);
    public static native void Sprite2DSetTextureAtlas(long pLibHandle, int tex, int spriteId, float[] arrXY, int texWidth, int texHeight);
    public static native void Sprite2DSetColorOne(long pLibHandle, int argb);
    public static native long Sprite2DNew(float cX, float cY);
    public static native void Sprite2DFree (long pLibHandle);
    public static native void Sprite2DDraw(long pLibHandle, float dX, float dY);
    public static native void Sprite2DDrawRot(long pLibHandle, float dX, float dY, float rot);

    /**
     * Shard2DNew returns a handle for the Shard2D calls, and the NVerts variants take an explicit
     * vertex count with their coordinate array.
     */
    public static native void Shard2DSetColors(long pLibHandle, float arrXY[], int arrColors[], float rot);
    public static native void Shard2DSetColorOneVerts(long pLibHandle, float arrXY[], int argb);
    public static native void Shard2DSetColorOneNVerts(long pLibHandle, int vCount, float[] arrXY, int argb);
    public static native void Shard2DSetTextureAtlasFlip(long pLibHandle, int tex, int spriteId, boolean flipHor, boolean flipVer, float[] arrXY, int texWidth, int texHeight);
    public static native void Shard2DSetTextureAtlas(long pLibHandle, int tex, int spriteId, float[] arrXY, int texWidth, int texHeight);
    public static native void Shard2DSetTextureAtlasNVerts(long pLibHandle, int tex, int spriteId, int vCount, float[] arrXY, int texWidth, int texHeight);
    public static native void Shard2DSetScale(long pLibHandle, float Scale);
    public static native void Shard2DSetColorOne(long pLibHandle, int argb);
    public static native long Shard2DNew(float cX, float cY);
    public static native void Sprite2DSetScale(long pLibHandle, float Scale);
    public static native float Shard2DHeight(long pLibHandle);
    public static native float Shard2DWidth (long pLibHandle);
    public static native float Shard2DGetHeightScaled(long pLibHandle);
    public static native float Shard2DGetWidthScaled (long pLibHandle);
    public static native float Sprite2DGetScale(long pLibHandle);
    public static native float Sprite2DHeight(long pLibHandle);
    public static native float Sprite2DWidth (long pLibHandle);
    public static native float Sprite2DGetHeightScaled(long pLibHandle);
    public static native float Sprite2DGetWidthScaled (long pLibHandle);

    /**
     * MyFontNew returns a long font handle. MyStringNew takes such a handle and returns a string
     * handle that the other MyString calls use, and MyStringFree releases it.
     */
    public static native long MyFontNew(int charsetSize, long[] arrMSet, float letterSpacing, int fontColor, int spaceW);
    public static native void MyFontFree(long pHandle);
    public static native float MyFontGetSymbolWidth(long pHandle, int code, float scale);
    public static native float MyFontGetHeight(long pHandle, float scale);

    public static native long MyStringNew(int arrSyms[][], long pMF, int fontColor, float scale, float addedLineSpace, int parseType);
    public static native float MyStringGetWidthLine(long pMStr, int line);
    public static native float MyStringGetHeightLine(long pMStr);
    public static native float MyStringGetHeightAll(long pMStr);
    public static native float MyStringGetWidthMax(long pMStr);
    public static native void MyStringDrawLinesAll(long pMStr, float x, float y, int anchor);
    public static native void MyStringDrawLine(long pHandle, float xAdd, float yAdd, int lineNo, int align);
    public static native void MyStringSetScale(long pLibData, float fScale);
    public static native void MyStringFree(long libHandle);
    public static native void MyStringSetColor(long pLibHandle, int fontColor);






}//end class / GLView
