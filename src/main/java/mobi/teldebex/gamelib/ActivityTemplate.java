/*
 * Provides a base Activity for an OpenGL game: the final onCreate runs the subclass's myInit,
 * checks that it set the layout and view ids and the log tag, then builds the window, timer, GL
 * view and languages before handing off to myOnCreate. Lifecycle and key callbacks are final or
 * chained, so subclasses extend them through the my* hooks rather than by overriding. The static
 * activity field exposes the running instance, and onStop can end the whole game when
 * exitOnStopActivity is set.
 */
package mobi.teldebex.gamelib;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import mobi.teldebex.gamelib.Elems.Ads;
import mobi.teldebex.gamelib.Elems.GameLibExc;
import mobi.teldebex.gamelib.Elems.GlobalTimer;
import mobi.teldebex.gamelib.Elems.Languages;
import mobi.teldebex.gamelib.IO.MyLog;
import mobi.teldebex.gamelib.Sound.MusicLong;

import org.acra.ACRA;

/**
 * Subclasses must assign R_layout_main, R_id_glSurface, R_id_main_frame and sLogMainTag inside
 * myInit, or onCreate throws GameLibExc with codes 0 to 3 in that order.
 */
public abstract class ActivityTemplate extends Activity {
	public static ActivityTemplate activity;

	public static boolean exitOnStopActivity;//надо ли полностью перезагрузить всё приложение после полного сворачивания Activity
	public int R_layout_main = -1;//-1 чтобы в коде проверку сделать
	public int R_id_main_frame = -1;//-1 чтобы в коде проверку сделать
	public int R_id_glSurface = -1;//-1 чтобы в коде проверку сделать

	public GLView mGLSurfaceView = null;//Поверхность OpenGL

	public Languages langs;
	public Ads ads;
	public InputMethodManager imm;

	public String sLogMainTag = null;

	public abstract void myInit();
	public abstract void myOnCreate();

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Set first so that code run from myInit and later steps can reach this instance
		// statically.
		activity = this;

		myInit();

		if(R_layout_main==-1) throw new GameLibExc(20, 0);
		if(R_id_glSurface==-1) throw new GameLibExc(20, 1);
		if(R_id_main_frame==-1) throw new GameLibExc(20, 2);
		if(sLogMainTag==null) throw new GameLibExc(20, 3);

		MyLog.setParams(sLogMainTag, true);

		// Скрываем заголовок и делаем полноэкранный режим, иначе сверху остается полоса
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Android only accepts window features before content is added, so this must stay ahead of
		// setContentView.
		try{requestWindowFeature(Window.FEATURE_NO_TITLE);}catch(Exception e){MyLog.e("onCrt","Exc. in reqWndFt");ACRA.getErrorReporter().handleSilentException(e);}

		super.onCreate(savedInstanceState);
		setContentView(R_layout_main);

		GlobalTimer.Init(activity); // Таймер

		// The view found here is used unchecked by onPause, onResume and onKeyDown, so the layout
		// must contain a GLView with this id.
		mGLSurfaceView = (GLView) findViewById(R_id_glSurface);

		langs = new Languages(this);

		// Runs last, so the subclass can rely on the content view, GL view, timer and langs
		// already existing.
		myOnCreate();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);//регулировка musicVolume Игры
	}
	@Override
	public void onPostCreate(Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);
		resumeFullScreen();//для системных растяжек и развёрнута ли Статус и Меню смартфона в узкой полосе
	}

	public final Ads getAds(){return ads;}
	public int getAdsBannerHeight(){return ads.getBannerHeight_();}

	public void resumeFullScreen(){//для системных растяжек и развёрнута ли Статус и Меню смартфона в узкой полосе
		// onCreate has already rejected -1, so only 0 skips this; on KitKat and later immersive
		// sticky mode is added so the bars hide again after a swipe.
		if(R_id_main_frame!=0) findViewById(R_id_main_frame)
				.setSystemUiVisibility(
						android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT ?
								0|View.SYSTEM_UI_FLAG_LOW_PROFILE|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
								:
								0|View.SYSTEM_UI_FLAG_LOW_PROFILE|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	@Override
	public final void onPause() {
		// The subclass pauses first and the GL view and music after it; onResume reverses the
		// order so the hook sees everything already running.
		myOnPause();
		mGLSurfaceView.onPause();
		MusicLong.onSystemPause();//SFX музыка
		super.onPause();
	}
	@Override
	public final void onResume() {
		super.onResume();
		resumeFullScreen();
		mGLSurfaceView.onResume();
		MusicLong.onSystemResume();
		myOnResume();
	}

	@Override
	public final void onStop() {
		super.onStop();
		checkExitOnStop();
	}

	public void myOnPause() {
	}
	public void myOnResume() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		myOnKeyDown(keyCode);
		mGLSurfaceView.myOnKeyDown(keyCode);
		// The hook results are not used; the return value comes from the base Activity.
		return super.onKeyDown(keyCode, event);
	}
	public boolean myOnKeyDown(int keyCode) {
		return true;
	}

	@Override
	public final boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		// Enter toggles the soft keyboard only if a subclass has set imm.
		if(keyCode==KeyEvent.KEYCODE_ENTER && imm!=null) imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);//переключаем клавиатуру

		myOnKeyUp(keyCode);

		// Every key release is reported as handled, whatever the hook does.
		return true;		
	}
	public void myOnKeyUp(int keyCode) {
	}

	public Languages getLang() {
		return langs;
	}

	public void exit() {
	    GLView.exit(false);
	}
	public void checkExitOnStop(){
	    if(exitOnStopActivity) exit();
	}
}
