/*
 * A score panel that shows the drop total and a floating "+N" or "-N" change label. The change
 * animation set uses slot 0 for scale, 2 for x, 3 for y and 4 for alpha. activateAnimsChangeValue
 * fills these slots, and updateAnimChangeValue applies them to the label each frame until the set
 * ends.
 */
package mobi.obdavia.gui;

import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.Anim.AnimX;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.GameData;
import mobi.obdavia.carsquiz.MyGame;

public final class PanelScores extends PanelValueCommon
{
	final public float textValueH, textValueW;

	public boolean isAddChangeValue;
	public MyString mStrValue, mStrChangeValue;

	final public AnimSet animsChangeValue;

	public PanelScores(final int[] scoresColorsL, final int[] scoresColorsR)
	{
		super(scoresColorsL, scoresColorsR);

		textValueH = getPanelHeightFull() * 0.75f;
		textValueW = GLView.scrW * 0.25f;

		reinitValue();

		animsChangeValue = new AnimSet();
	}

	@Override
	public boolean updateAnimChangeValue(final int dt)
	{
		animsChangeValue.update(dt);

		if (animsChangeValue.isEnded())
			return false;

		final float newScale = animsChangeValue.get(0);
		if (newScale != mStrChangeValue.getScale())
			mStrChangeValue.setScale(newScale);

		// The alpha goes into the top byte of the colour: yellow for a gain, orange for a loss.
		final int newColor = ((int) animsChangeValue.get(4)) << 24 | (isAddChangeValue ? 0xFFFF00 : 0xCC7000);
		mStrChangeValue.setColor(newColor);

		return true;
	}

	public void reinitValue()
	{
		// The total is zero-padded to four digits, so 42 prints as "0042 A".
		mStrValue = MyString.createAutoScaled(String.format("%04d A", GameData.GetScoreDrops()), 1, textValueW,
				textValueH, 1).setColor(0xFFFFC800);
	}

	/**
	 * A change of zero starts nothing. A gain runs for 800 ms and a loss for 1200 ms.
	 */
	public void activateAnimsChangeValue(final int _changeValue, final float ys, final float xe, final float ye)
	{
		if (_changeValue == 0)
			return;

		isAddChangeValue = _changeValue > 0 ? true : false;

		final int timeMs = (isAddChangeValue ? 2 : 3) * 400;

		final float changeValueBigScale = 6 * mStrValue.getScale();
		if (isAddChangeValue)
			animsChangeValue.setAnim(2,
					new AnimX(new float[]
					{ xe, GLView.scrW / 2, GLView.scrW / 2 },
							timeMs, false)
					).setAnim(3,
					new AnimX(new float[]
					{ ye, ys },
							timeMs, false)
					).setAnim(0,
					new AnimX(new float[]
					{ 0, changeValueBigScale, 0 },
							timeMs, false)
					).setAnim(4,
					new AnimX(new float[]
					{ 255, 255, 255 },
							timeMs, false));
		else
			animsChangeValue.setAnim(2,
					new AnimX(new float[]
					{ GLView.scrW / 2, xe, xe, xe },
							timeMs, false)
					).setAnim(3,
					new AnimX(new float[]
					{ ys, ye, ye, ye },
							timeMs, false)
					).setAnim(0,
					new AnimX(new float[]
					{ 0, changeValueBigScale, changeValueBigScale, changeValueBigScale },
							timeMs, false)
					).setAnim(4,
					new AnimX(new float[]
					{ 255, 255, 255, 0 },
							timeMs, false));

		// A negative int already prints its own minus sign, so only gains get a "+" prefix.
		mStrChangeValue = new MyString((isAddChangeValue ? "+" : "") + _changeValue, 1, GLView.scrW,
				1, 100f);

		// The total is refreshed at once, and a zero-time update applies the first frame of scale,
		// colour and position before the label is first drawn.
		viewChangeValue = true;
		reinitValue();
		updateAnimChangeValue(0);
	}

	@Override
	public void drawValue(final float yc)
	{
		MyGame.DrawShadowedTextAll(mStrValue, GLView.scrW / 2, yc, 3);
	}

	public void drawChangeValue()
	{
		if (viewChangeValue)
			MyGame.DrawShadowedTextAll(mStrChangeValue, animsChangeValue.get(2), animsChangeValue.get(3),
					3);
	}

	@Override
	public void updateNormalView(final int dt)
	{
	}

}
