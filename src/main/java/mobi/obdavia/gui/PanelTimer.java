/*
 * Shows a running seconds timer centered in the score panel, plus a "+N" label that animates in
 * before N seconds are added. Elapsed milliseconds build up in lTime from update's dt only while
 * neither pause flag is set. Every change to lTime is followed by reinitValue, which rebuilds the
 * displayed text. activateAnimsChangeValue freezes the timer and starts an 800 ms animation; when
 * it ends, the seconds are added and that pause is released.
 */
package mobi.obdavia.gui;

import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.Anim.AnimX;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.MyGame;

public final class PanelTimer extends PanelValueCommon {

	private static final int ANIMCOEFFSCALE = 0;
	private static final int AX = 2;
	private static final int AY = 3;
	private static final int ACOLFONT = 4;

	public MyString mStrValue;

	public long lTime;
	public int curTimeSec;

	public float textValueX0;

	public final float textValueDY0;
	public final float textValueScale;

	public final AnimSet animsChangeValue;
	public float lastChangeValue;
	public MyString mStrChangeValue;

	/**
	 * Time advances only when both pause flags are false; both start true, so the timer stays
	 * frozen until each is cleared.
	 */
	public boolean onPause2;
	public boolean onPause1;
	public int countFramesOnPause;

	public PanelTimer(int[] scoresColorsL, int[] scoresColorsR) {

		super(scoresColorsL, scoresColorsR);

		// Sizing uses the widest expected reading, "8888.88", fitted to 60% of screen width and
		// 75% of panel height, so every later string shares one scale.
		float textValueMaxH = PANEL_FULL_H * 0.75f;
		float textValueMaxW = GLView.scrW * 0.60f;

		MyString my_str_8888_88 = MyString.createAutoScaled(
				String.format("%.2f", 8888.88f).replaceAll(",", "."), 1, textValueMaxW, textValueMaxH, 1);

		textValueScale = my_str_8888_88.getScale();
		textValueDY0 = my_str_8888_88.getHeightLine() / 2f;

		// Must run after textValueScale is assigned, since reinitValue applies it.
		resetTime();

		animsChangeValue = new AnimSet();

		onPause2 = true;
		onPause1 = true;
		countFramesOnPause = 0;

	}

	public void resetTime() {
		lTime = 0;
		curTimeSec = -1;
		reinitValue();
	}

	public void setPause1(boolean flag) {
		// A true flag restarts the blink count and tints the value red; the red lasts until
		// reinitValue recreates the string in white.
		if ( (onPause1 = flag) )
		{
			countFramesOnPause = 0;
			mStrValue.setColor(0xFFFF0000);
		}
	}

	public void setPause2(boolean flag) {
		if ( (onPause2 = flag) )
		{
			countFramesOnPause = 0;
			mStrValue.setColor(0xFFFF0000);
		}
	}

	public float getTimeSec() {
		return (float)lTime / 1000;
	}

	public long getTimeMilliSec() {
		return lTime;
	}

	public void reinitValue() {
		float fTime = (float) lTime / 1000;

		// Commas become dots for locales that format decimals with a comma; 1230 ms gives "1.23".
		String strTime = String.format("%.2f", fTime).replaceAll(",", ".");
		mStrValue = new MyString(strTime, 1, GLView.scrW, 1, 100);
		mStrValue.setColor(0xFFFFFFFF).setScale(textValueScale);

		// recenter only when the whole seconds change
		if (curTimeSec != (int) fTime) {
			// Because resetTime sets -1 first, its call always centers; at 1230 ms this becomes 1
			// and the position holds until 2000 ms.
			curTimeSec = (int) fTime;
			float textValueW = mStrValue.getWidthLine(0);
			textValueX0 = (GLView.scrW - textValueW) / 2;
		}
	}

	public void activateAnimsChangeValue(int iVal, float ys, float xe,
			float ye) {

		if (iVal == 0) {
			return;
		}

		// A change that arrives while the previous one is still showing adds to its total.
		if (viewChangeValue) {
			// previous change still animating - accumulate it.
			lastChangeValue += iVal;
		} else {
			lastChangeValue = iVal;
		}

		viewChangeValue = false;

		final int anim_dt = 800;

		float fAcCoeffBig = 6f;
		float fAcValDiffCoeffMax = mStrValue.getScale() * fAcCoeffBig;

		{

			// Keyframes: x runs from xe to screen center, y from ye to ys, scale from 0 up to six
			// times the timer text's scale and back to 0, and alpha stays at 255.
			animsChangeValue.setAnim(AX, new AnimX(new float[]{xe, GLView.scrW / 2, GLView.scrW / 2}, anim_dt, false));
			animsChangeValue.setAnim(AY, new AnimX(new float[]{ye, ys}, anim_dt, false));
			animsChangeValue.setAnim(ANIMCOEFFSCALE, new AnimX(new float[]{0f, fAcValDiffCoeffMax, 0f}, anim_dt, false));
			animsChangeValue.setAnim(ACOLFONT, new AnimX(new float[]{255, 255, 255}, anim_dt, false));

		}

		{
			// The label shows only this call's iVal, while lastChangeValue may hold a sum.
			String strDisp = "+" + iVal;
			mStrChangeValue = new MyString(strDisp, 1, GLView.scrW, 1, 100);
		}

		viewChangeValue = true;

		setPause1(true); //stay the same frozen time.

		updateAnimChangeValue(0); //simulate dt=0 to eliminate 1 frame jump!

	}

	@Override
	public void updateNormalView(int dt) {
		if (onPause1 | onPause2) {
			++countFramesOnPause;
		} else {
			lTime += dt;
			reinitValue();
		}
	}

	@Override
	public boolean updateAnimChangeValue(int dt) {
		animsChangeValue.update(dt);
		if (animsChangeValue.isEnded()) {
			// Adds whole seconds, so a change of 5 adds 5000 ms.
			lTime += lastChangeValue * 1000; //was set in activateAnimsChangeValue()
			reinitValue();

			// Only pause 1 is released; a set pause 2 still holds the timer.
			onPause1 = false;

			return false; //animation ended!
		} else {

			{

				float fCoeff = animsChangeValue.get(ANIMCOEFFSCALE);
				if(fCoeff != mStrChangeValue.getScale()) {
					mStrChangeValue.setScale(fCoeff);
				}
				// Alpha goes in the top byte over pure red; 255 gives 0xFFFF0000.
				mStrChangeValue.setColor(((int)animsChangeValue.get(ACOLFONT)<<24) | 0x00FF0000);
			}

			return true; //animation still continue!
		}
	}

	@Override
	public void drawValue(float yc) {

		// blink while paused
		if ((onPause1 | onPause2) & (countFramesOnPause % 2) == 0) {
			return;
		}

		MyGame.DrawShadowedTextAll(mStrValue, textValueX0, yc - textValueDY0, 5);

	}

	public void drawChangeValue() {
		if (viewChangeValue) {

			MyGame.DrawShadowedTextAll(mStrChangeValue, animsChangeValue.get(AX), animsChangeValue.get(AY), 3);

		}
	}

}
