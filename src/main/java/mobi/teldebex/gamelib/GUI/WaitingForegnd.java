/*
 * Shows a full-screen colour sprite with a centred waiting text while isViewed is set.
 * setWaitingText must run before any visible draw, because draw uses mStrLoading, and it rebuilds
 * that text only when the string changes.
 */
package mobi.teldebex.gamelib.GUI;

import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.Text.MyString;

/**
 * Установка Лоадинг-фона
 * 
 */

public class WaitingForegnd
{
	/** Фон затемняющий Лоадинг-текст и проч. */
	public final Sprite2D sprtForeGndWaiting;
	/** Текст ожидания */
	public String strText = null;
	/** Экранный текст ожидания */
	public MyString mStrLoading;
	/** Вьюшен ли */
	public boolean isViewed = false;
	public final int fontId;
	
	//- - - - - - - - - -
	
	public WaitingForegnd(final int _fontId, final int foneForeGndColor)
	{
		fontId = _fontId;
		sprtForeGndWaiting = Sprite2D.GetNew(0, 0)
				.setColorOne(GLView.scrW, GLView.scrH, foneForeGndColor); 
	}
	
	public final WaitingForegnd setWaitingText(final String aText, final int txtColor)
	{
		if (strText == null || !strText.equals(aText))
		{
			strText = aText;
			// Built with half the screen width and a twentieth of its height as size arguments.
			// The colour is set only here, so calling again with the same text and another colour
			// keeps the old colour.
			mStrLoading = MyString.createAutoScaled(aText, fontId, GLView.scrW * 2 / 4, GLView.scrH / 20, 1)
					.setColor(txtColor);
		}
		return this;
	}
	
	public WaitingForegnd setVisible() { isViewed = true; return this; }
	
	public void setInvisible() { isViewed = false; }
	
	public boolean isVisible() { return isViewed; }
	
	public void draw(final boolean drawFongeForeGnd) { draw(drawFongeForeGnd, 0f); }
	
	public void draw(final boolean drawFongeForeGnd, float yC_OffsetY)
	{
		if (!isViewed)
			return;
		
		if (drawFongeForeGnd)
			sprtForeGndWaiting.draw(0, 0);
		// The text is drawn at the screen centre, shifted on y by yC_OffsetY.
		mStrLoading.drawLinesAll(GLView.scrW / 2, (GLView.scrH / 2) + yC_OffsetY, 3);
	}
}
