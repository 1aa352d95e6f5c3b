/*
 * Draws a single atlas sprite whose scale, offset and colour mix follow the animation channels of
 * the current State. setBaseHeight must run before create(), or create() throws. create() resets
 * both state fields to invisible. Each update() first adopts the state returned by the previous
 * update, then applies channel 0 as the scale. draw() adds channels 2 and 3 to the position and
 * passes channel 1 as the mix.
 */
package mobi.teldebex.gamelib.GUI;

import mobi.teldebex.gamelib.Anim.Anim;
import mobi.teldebex.gamelib.Anim.State;
import mobi.teldebex.gamelib.Elems.GameLibExc;
import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.Sprite2D;

/**
 * Изображение на экране (Спрайт)
 * <br/>Имеет несколько состояний (невидимое, появление, показ, исчезновение)
 * 
 */

public class MyViewImage
{
	public final State STATE_INVISIBLE = new State(0, 0);
	public final State STATE_TO_APPEAR = new State(1, 0);
	public final State STATE_VIEW = new State(2, 1);
	public final State STATE_TO_DESAPPEAR = new State(3, 0);
	
	public final int iAtlas;
	
	public State state;
	public State nexState;
	/** Кол-во кадров в анимации */
	public final int numFrames;
	public int curFrame;
	public final Anim animFrames;
	/** Спрайт */
	public final Sprite2D[] sprs;
	
	public float baseH;
	public float baseW;
	/** Смещение */
	public float baseX, baseY;
	/** Масштабирование */	
	public float baseScale;

	public MyViewImage(String strTexture, int iSpr)
	{
		iAtlas = AtlasManager.loadAJPTexture(strTexture);

		// Chains the transitions, so that once each one finishes, appearing leads to viewing and
		// disappearing leads to invisible.
		STATE_TO_APPEAR.nextState(STATE_VIEW);
		STATE_TO_DESAPPEAR.nextState(STATE_INVISIBLE);

		numFrames = 1;

		animFrames = null;

		curFrame = numFrames-1;

		sprs = new Sprite2D[numFrames];
		for(int i = 0; i < numFrames; i++)
		{
			sprs[i] = Sprite2D.GetNew();
			sprs[i].setTextureAtlas(iAtlas, iSpr+i);
		}
		
		baseY = baseX = baseScale = 0;
	}
	

	/** Устанавливает, с учётом масштабирования */ 
	public MyViewImage setBaseHeight(float hBase)
	{
		// baseScale maps the sprite's unscaled height to hBase. For example, a sprite 64 high with
		// hBase 32 gives 0.5, so setScale(1f) draws it 32 high.
		baseScale = hBase / sprs[curFrame].height();
		// Установка базового масштаба
		setScale(1f);
		baseW = sprs[curFrame].widthScaled();
		baseH = sprs[curFrame].heightScaled();
		return this;
	}

	/** Обнуление состояний */
	public MyViewImage create()
	{
		if (sprs == null || baseScale == 0)
			throw new GameLibExc(8, 1);

		nexState = state = STATE_INVISIBLE;
		return this;
	}
	
	public void setNextState(State aState)
	{
		nexState = aState.restart();
	}
	
	public void update(int deltaT)
	{
		checkNextState();
		// The returned state is only adopted by checkNextState at the start of the next update(),
		// so a state change takes effect one update later.
		nexState = state.update(deltaT);
		
		// Смена кадров
		if (numFrames > 1)
		{
			curFrame = (int) animFrames.update(deltaT);
		}

		setScale(state.getAnim(0));
	}
	
	public void draw(final float xC, final float yC)
	{
		final float fxC = xC + (baseX + state.getAnim(2));
		final float fyC = yC + (baseY + state.getAnim(3));
		final float cmix = state.getAnim(1);
		// Если нет Полупрозрачности
		if (cmix == 0f)
			sprs[curFrame].draw(fxC, fyC);
		// Если присутствует полупрозрачность
		else
			sprs[curFrame].draw(fxC, fyC, cmix);
	}

	// Внутренние ------------
	public final void checkNextState()
	{
    	if (state != nexState)
    		state = nexState;
	}
	
	public final void setScale(float aScl)
	{
		aScl *= baseScale;
		sprs[curFrame].setScale(aScl);
	}
}
