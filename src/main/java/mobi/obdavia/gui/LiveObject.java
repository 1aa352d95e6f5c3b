/*
 * A text value that counts up from zero to a target number. An animation runs from 0 to 1 over the
 * given time. On each update, LiveDouble multiplies the animation value by its target. It rebuilds
 * its text only when the number changes, formatted with fixed decimals and a suffix.
 */
package mobi.obdavia.gui;

import java.text.NumberFormat;

import mobi.teldebex.gamelib.Anim.Anim;
import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.MyTools;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.MyGame;

public abstract class LiveObject
{
	final public int fontId;
	final public int textColor;

	final public Anim anim;

	public MyString mStrText;
	public float textDY, textFontH_MM;

	private LiveObject(final int _fontId, final int _textColor, final int textAnimTimeMs, final int textAnimCurveType)
	{
		fontId = _fontId;
		textColor = _textColor;
		anim = new Anim1(0, 1f, textAnimTimeMs, textAnimCurveType);
	}

	/**
	 * textDY is the space left above the text line within maxH; draw adds it to y to bottom-align
	 * the text.
	 */
	public void initTextParams(final float maxH)
	{
		textFontH_MM = MyTools.pixs2mm(mStrText.getHeightLine());
		textDY = maxH - mStrText.getHeightLine();
	}

	public void update(final int dt)
	{
		anim.update(dt);
	}

	public static final class LiveDouble extends LiveObject
	{
		public final double initValue;
		public final float maxW, maxH;
		public double curValue;
		public String textSuffics;
		public final NumberFormat numberFormat;

		public LiveDouble(final float _maxW, final float _maxH, final int _fontId, final int _textColor, final int textAnimTimeMs,
				final int numFractionDigits, final double initTextValue)
		{
			super(_fontId, _textColor, textAnimTimeMs, Anim1.QUAD_OUT);

			initValue = initTextValue;

			maxW = _maxW;
			maxH = _maxH;

			// Uses the default locale, with exactly numFractionDigits decimals, so 2 prints 3.5 as
			// "3.50" (the separator depends on the locale).
			numberFormat = NumberFormat.getNumberInstance();
			numberFormat.setMinimumFractionDigits(numFractionDigits);
			numberFormat.setMaximumFractionDigits(numFractionDigits);

			textSuffics = "";

			setParams();
		}

		public final void setParams()
		{
			// Measures with the final value and suffix so textDY reflects the widest text. The
			// counter then restarts at 0.
			mStrText = MyString.createAutoScaled(numberFormat.format(initValue) + textSuffics, fontId, maxW, maxH,
					1);
			initTextParams(maxH);

			curValue = 0;
			createText();
		}

		/**
		 * Changing the suffix restarts the animation and re-measures, so the count runs again from
		 * 0.
		 */
		public LiveDouble setTextSuffix(final String _textSuffics)
		{
			textSuffics = _textSuffics;
			anim.restart();
			setParams();
			return this;
		}

		public float textDYC;

		public final void createText()
		{
			mStrText = MyString.createAutoScaled(numberFormat.format(curValue) + textSuffics, fontId, maxW, maxH,
					1);
			mStrText.setColor(textColor);

			textDYC = -mStrText.getHeightLine() * 0.5f;
		}

		@Override
		public void update(final int dt)
		{
			super.update(dt);

			// With a target of 10 and the curve at 0.5, the text shows 5.00 for this frame.
			final double newValue = anim.get() * initValue;
			if (curValue != newValue)
			{
				curValue = newValue;
				createText();
			}
		}

		public void draw(final float x, final float y, final int align)
		{
			MyGame.DrawShadowedText1st(mStrText, x, y + textDY, align);
		}

		/**
		 * textDYC is minus half the line height, so yc is the vertical centre of the text.
		 */
		public void drawVCenter(final float x, final float yc, final int align)
		{
			MyGame.DrawShadowedText1st(mStrText, x, yc + textDYC, align);
		}
	}
}
