/*
 * Holds the state machine and frame loop for one game screen: a state change requested with
 * setNextState is applied at the start of the next updateFull, before update runs, and drawFull
 * draws nothing until some state is active. Frame times are clamped before use, and the view
 * rectangle and its centre are kept in static fields shared by all instances.
 */
package mobi.teldebex.gamelib;

import android.content.Context;
import android.opengl.GLES20;
import android.view.KeyEvent;

import mobi.teldebex.gamelib.Anim.Anim;

public abstract class Game {
	public Anim[] arrAnimsStateChange;

	public final void initGame(int _realWidth, int _realHeight) {
		// -1 means no state is active, so drawFull skips drawing until the first transition.
		state = -1;
	}

	public int state = -1;
	public int nextState = -1;
	public int prevState = -1;

	/**
	 * The constructor overwrites the static view fields, so the most recently built Game defines
	 * them for all code that reads them.
	 */
	public Game(Context ctx, int _viewX,int _viewY,int _viewWidth,int _viewHeight) {
		viewX=_viewX;
		viewY=_viewY;
		viewWidth=_viewWidth;
		viewHeight=_viewHeight;
		// Origin plus half of width, e.g. width 800, viewX 100 -> 500.
		viewCenterX = viewX + viewWidth / 2f;
		viewCenterY = viewY + viewHeight / 2f;
		GLES20.glEnable(GLES20.GL_BLEND);
	}

	public abstract void goNextState(int newState);

	public final void setNextState(int newState) {
		nextState = newState;
	}

	public final void goNextState() {
		if (nextState == -1)
			return;
		// The subclass hook runs while state still holds the old value, so it can compare it with
		// newState.
		goNextState(nextState);
		arrAnimsStateChange = null;
		prevState = state;
		state = nextState;
		nextState = -1;
	}

	public final void updateFull(int frameTime) {
		frameTime = correctingFrameTime(frameTime);

		// The transition runs before update, so update always sees the newly entered state.
		goNextState();

		update(frameTime);
	}

	public abstract void update(int frameTime);

	public void onPause() {}
	public void onResume() {}

	public final void drawFull() {
		if (state == -1)
			return;
		draw();
	}

	public abstract void draw();

	public static boolean NEED_SKIP_NEXT_FRAME_TIME;//Нужно ли пропустить следующее ftRealTime
	public static void setNeedSkipNextFrameTime(){
		NEED_SKIP_NEXT_FRAME_TIME=true;
	}
	/**
	 * Example: with the skip flag set, 300 becomes 50 and the flag is cleared; without it, 3000
	 * becomes 1000 and 300 passes unchanged.
	 */
	public final int correctingFrameTime(int frameTime){//Корректируем слишком большое время frameTime, расходуем пропуск
		if(NEED_SKIP_NEXT_FRAME_TIME){
			NEED_SKIP_NEXT_FRAME_TIME=false;
            if(frameTime>50)frameTime=50;
        }else{
            if(frameTime>1000)frameTime=1000;
        }
		return frameTime;
	}

	public final boolean keyDown(int keyCode) {
		// Only Menu and Back are routed to hooks; every other key returns false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU://меню
			return keyDownMenu();//true
		case KeyEvent.KEYCODE_BACK://назад
			return keyDownBack();
		}
		return false;
	}

	public boolean keyDownMenu(){
		return true;
	}
	
	public abstract boolean keyDownBack();//false можно вернуть

	public abstract boolean checkTouch(int action, float x, float y);
	public boolean checkTouchSecond(int actionid, float x, float y){
		return false;
	}

	public static float viewCenterX;
	public static float viewCenterY;

	public static int viewX;
	public static int viewY;
	public static int viewWidth;
	public static int viewHeight;
}
