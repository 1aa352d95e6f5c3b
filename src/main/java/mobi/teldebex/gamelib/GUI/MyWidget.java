package mobi.teldebex.gamelib.GUI;

import android.graphics.PointF;
import android.view.MotionEvent;

import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.Elems.GameLibExc;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.MyRect;
import mobi.teldebex.gamelib.MyTools;

/**
 * Абстрактный класс для интерактивных виджетов
 * 
 */

public abstract class MyWidget
{
	/**
	 * One rectangle shared by every widget. It is refilled right before each push, so its contents
	 * only hold during one widget's draw.
	 */
	public static final MyRect CLIP_RECT_COMMON = new MyRect();
	/**
	 * Static, so at most one widget across all instances owns the current touch. Set on a
	 * successful down, read on up.
	 */
	public static MyWidget touchOwner = null;
	public static MyWidget touchDragOwner = null;

	/** Позиция */
	public final PointF pntPos;
	/** Размеры */
	public final float fullW, fullH;

	/** Состояние */
	public int state = -1, stateGroup = -1;
	/** Следующее состояние */
	public int nextState = -1;
	/** Использовать обрезку своего рисования виджета */
	public boolean useClipRect = false;
	/** При упр. касанием - является ли данный виджет касаемым / перетаскиваемым */
	public final boolean isTouchable, isDraggable;
	/** Слушатель события Касания */
	public final WidgetTouchListener touchListener;
	public int wgtId;

	/** Является ли данный виджет сейчас во вьюшенном состоянии */
	public boolean isViewed;
	/** Находится ли сейчас в переходном состоянии (появление, исчезновение) */
	public boolean isInTransState;
	/** Является ли данный виджет сейчас в состоянии невидимости */
	public boolean isInvisible;

	/** Анимации состояния появления */
	public AnimSet animsAppear;
	/** Анимации состояния исчезновения */
	public AnimSet animsDisappear;
	/** Анимации текущего состояния */
	public AnimSet animsActiveState;	
	
	/** Максимальное значение расстояния при движении пальца во время касания, при котором считается что это ещё тап (Касание) */
	public static final float MAX_TOUCH_MOVE_DIST = MyTools.mmScaled2PixsForHeight(1f);
	/**
	 * Squared so the tap check can compare squared distances without a square root.
	 */
	public static final float MAX_TOUCH_MOVE_DIST__POWERED = MAX_TOUCH_MOVE_DIST * MAX_TOUCH_MOVE_DIST;
	
	public float touchStartX, touchStartY;	// Координаты касания экрана пальцем в начале тача (касания)	
	
	public static interface WidgetTouchListener
	{
		/** Событие тапания */
		void onWidgetTap(MyWidget wgt, int wgtId);
	}

	
	public MyWidget(float _fullW, float _fullH, boolean _isTouchable, boolean _isDraggable, WidgetTouchListener _widgetTouchListener)
	{
		this.fullW = _fullW;
		this.fullH = _fullH;
		this.isTouchable = _isTouchable;
		// A touchable widget must have a listener. Non-touchable widgets never become touchOwner,
		// so their null listener is never called.
		if (_isTouchable)
		{
			if (_widgetTouchListener == null)
				throw new GameLibExc(11, 0);
			this.touchListener = _widgetTouchListener;
		}
		else
			this.touchListener = null;
		this.wgtId = -1;
		this.isDraggable = _isDraggable;
		// State 0 is invisible. Flags must be computed before anything reads them.
		this.state = 0;
		updateFlags();
		pntPos = new PointF(0, 0);
		initDefaultAnims();
		// Null means update picks the appear or disappear set on the first tick of state 20 or 40.
		animsActiveState = null;
	}	
	
	public final MyWidget setWidgetID(int aWgtId)
	{
		wgtId = aWgtId;
		return this;
	}
	
	public final int getWidgetID() { return wgtId; }
	
	public final MyWidget setPosition(float x, float y)
	{
		pntPos.set(x, y);
		return this;
	}

	public final float getPositionX() { return pntPos.x; }
	public final float getPositionY() { return pntPos.y; }	
	
	public final void initDefaultAnims()
	{
		animsAppear = new AnimSet().setAnim(0, new Anim1(0, 1, 400, Anim1.QUAD_BREAK));
		animsDisappear = new AnimSet().setAnim(0, new Anim1(1, 0, 400, Anim1.QUAD_BOOST));
	}


	public final MyWidget setAnimAppear(AnimSet anims)
	{
		animsAppear = anims;
		// Restarts the new set so it plays from its start; a null set would throw here.
		anims.restart();
		return this;
	}
	
	public final MyWidget setAnimDisappear(AnimSet anims)
	{
		animsDisappear = anims;
		anims.restart();
		return this;
	}
	
	// Дополнительный обработчик смены состояния. Вызывается ПЕРЕД непосредственной сменой.
	public void selfBeforeChangeState(int aState, int aNextState) { }

	public final int getState() { return state; }
	
	public final void setNextState(int aState) { this.nextState = aState; }

	// Дополнительный обработчик перед апдейтом
	public void preUpdate(int deltaT) {}; 
	
	public final void updateFlags()
	{
		// Group is state / 10, e.g. state 23 is group 2 (transition) and 57 is group 5 (viewed).
		// Only state exactly 0 is invisible, so states 1-9 are group 0 but drawn.
		stateGroup = state / 10;		
		isViewed = (stateGroup == 5);
		isInTransState = (stateGroup == 2 || stateGroup == 4);
		isInvisible = (state == 0);
	}
	
	public final void goNextState()
	{
		// -1 means no change is pending.
		if (nextState == -1)
			return;

		// Дополнительные действия до смены состояния
		selfBeforeChangeState(state, nextState);

		state = nextState;
		nextState = -1;
		updateFlags();
		// Cleared so the new state's animation set is chosen afresh.
		animsActiveState = null;
	}
	
	/** Состояния определяются кратно 10 (группа состояния = состояние / 10). Состояние 0 - невидимость. */
	public final void update(int deltaT)
	{
		// Order: preUpdate, apply the pending state, the all-states hook, then per-state work. A
		// state requested during this tick takes effect on the next one.
		preUpdate(deltaT);
		
		// Проверка на изменение состояния
		goNextState();

		// Дополнительные действия перед апдейтом всех состояний
		selfPreUpdateAllStates(deltaT);
		// Обновления для состояния
		if (isInvisible)
			return;

		// Only the exact values 20, 40 and 50 are handled here. Others such as 21 go to
		// selfUpdateUniqueStates, though updateFlags still counts them in their group.
		switch(state)
		{
		case 20: // Появление
			if (animsActiveState == null)
				animsActiveState = animsAppear;
			boolean appeared = animsActiveState.update(deltaT);
			if (appeared)
				this.setNextState(50);	// Переходим в состояние показа
			selfUpdateStateAppear(deltaT, appeared);
			break;
		case 40: // Исчезновение
			if (animsActiveState == null)
				animsActiveState = animsDisappear;
			boolean disappeared = animsActiveState.update(deltaT);
			// Если картинка была исчезнута - нужно перейти в состояние 0
			if (disappeared)
				setNextState(0);	// Переходим в состояние invisible
			selfUpdateStateDisappear(deltaT, disappeared);
			break;
		case 50: // Обычный показ (View)
			selfUpdateStateView(deltaT);
			break;
		default:
			selfUpdateUniqueStates(deltaT);
			break;
		}
	}

	// Дополнительный обработчик перед обработкой всех состояний, при любом состоянии
	public void selfPreUpdateAllStates(int deltaT) {};

	// Дополнительный обработчик по обработке нестандартных состояний
	public void selfUpdateUniqueStates(int deltaT) {};

	// Дополнительный обработчик в стандартном состоянии (нормальное показание)
	public void selfUpdateStateView(int deltaT) {};
		
	// Дополнительный обработчик в состоянии исчезновения
	public void selfUpdateStateDisappear(int deltaT, boolean allDone) {};
	
	// Дополнительный обработчик в состоянии появления
	public void selfUpdateStateAppear(int deltaT, boolean allDone) {};


	public void postDraw(float orgX, float orgY) {};
	
	/** Установить состояние исчезновения */
	public final void setStateDisappear()
	{
		preSetStateDisappear();
		setStateDisappear(false);
	}
	// Дополнительный обработчик в состоянии исчезновения
	public void preSetStateDisappear() {};
	
	/** Установить состояние появления */
	public final void setStateAppear()
	{
		preSetStateAppear();
		setStateAppear(false);
	}
	// Дополнительный обработчик в состоянии появления
	public void preSetStateAppear() {};	
	
	/** Установить состояние появления */
	public final void setStateAppear(boolean isForced)
	{
		// Проверка на группу состояний
		if (!isForced && this.stateGroup == 2)
			return;
		// Проверка на невидимое или исчезающее состояние
		if (this.state == 0 || this.stateGroup == 4)
		{
			this.setNextState(20);
			// Обнулить анимацию появления
			animsAppear.restart();
		}
		selfSetStateAppear();
	}
	// Дополнительный обработчик в состоянии появления
	public void selfSetStateAppear() {};	
	
	/** Установить состояние исчезновения */
	public final void setStateDisappear(boolean isForced)
	{
		// Проверка на группу состояний
		if (!isForced && this.stateGroup == 4)
			return;
		// Проверка на показываемое или появляющееся состояние
		if (this.stateGroup == 5 || this.stateGroup == 2)
		{
			this.setNextState(40);
			// Обнулить анимацию исчезновения
			animsDisappear.restart();
		}
		selfSetStateDisappear();
	}
	
	// Дополнительный обработчик в состоянии исчезновения
	public void selfSetStateDisappear() {};
	
	/** Находится ли виджет в состоянии показа */
	public final boolean isViewed() { return isViewed; }
	
	public final void draw() { draw(0, 0); }
	
	public final void draw(float orgX, float orgY)
	{
		if (isInvisible)
			return;
		
		orgX += this.pntPos.x;
		orgY += this.pntPos.y;
		
		if (useClipRect)
		{
			CLIP_RECT_COMMON.set(orgX, orgY, fullW, fullH);
			// selfDraw and pop run only if the push succeeded, so push and pop stay paired.
			if (GLView.ClipRect_Push(CLIP_RECT_COMMON))
			{
				selfDraw(orgX, orgY);
				GLView.ClipRect_Pop();
			}
		}
		else
			selfDraw(orgX, orgY);

		// Runs outside the clip, and also when the push failed.
		postDraw(orgX, orgY);
	}
	
	/** Дополнительный обработчик рисования в классах-потомках */
	public abstract void selfDraw(float orgX, float orgY);
	
	
	// ПРОВЕРКА КАСАНИЯ НА ТО ИЛИ ИНОЕ ДЕЙСТВИЕ (если touchOwner равно указанному - значит к нему и следует применить)
	public static MyWidget GetTouchOwner() { return touchOwner; }
	
	/**
	 * Coordinates without scroll. Any up on the touch owner counts as a tap, with no movement
	 * check.
	 */
	public boolean checkTouch(int aTouchAction, float aTouchEvtX, float aTouchEvtY)
	{
		if (preCheckTouch(aTouchAction, aTouchEvtX, aTouchEvtY))
			return true;
		
		switch (aTouchAction)
		{
		case MotionEvent.ACTION_DOWN:
			return onTouchDown(0, 0, aTouchEvtX, aTouchEvtY);
		case MotionEvent.ACTION_MOVE:
			return onTouchMove(0, 0, aTouchEvtX, aTouchEvtY);
		case MotionEvent.ACTION_UP:
			final boolean touchWasDetected = onTouchUp(0, 0, aTouchEvtX, aTouchEvtY);
			// Non-null here: only touchable widgets, which have a listener, can become touchOwner.
			if (touchWasDetected) touchListener.onWidgetTap(this, wgtId);
			return touchWasDetected;
		}
		
		return false;
	}

	// Проверка, если возращает true, то основная проверка не проводится
	public boolean preCheckTouch(int aTouchAction, float aTouchEvtX, float aTouchEvtY) { return false; }
	
	public boolean checkTouch(int aTouchAction, float aTouchEvtX, float aTouchEvtY, float curScrollX, float curScrollY)
	{
		if (preCheckTouch(aTouchAction, aTouchEvtX, aTouchEvtY, curScrollX, curScrollY))
			return true;

		switch (aTouchAction)
		{
		case MotionEvent.ACTION_DOWN:
		{
			final boolean touchDetected = onTouchDown(0, 0, aTouchEvtX + curScrollX, aTouchEvtY + curScrollY);
	
			if (touchOwner == this)
			{
				// Stored without scroll, matching what checkTouchTap receives on up.
				touchStartX = aTouchEvtX;
				touchStartY = aTouchEvtY;
			}
			return touchDetected;
		}
		case MotionEvent.ACTION_MOVE:
			return onTouchMove(0, 0, aTouchEvtX + curScrollX, aTouchEvtY + curScrollY);
		case MotionEvent.ACTION_UP:
			final boolean touchWasDetected = onTouchUp(0, 0, aTouchEvtX + curScrollX , aTouchEvtY + curScrollY);
			// A tap needs a hit on up and a finger movement from the down point of no more than
			// MAX_TOUCH_MOVE_DIST.
			if (touchWasDetected && checkTouchTap(aTouchEvtX, aTouchEvtY))
				touchListener.onWidgetTap(this, wgtId);
			return touchWasDetected;
		}
		
		return false;
	}
	
	// Проверка, если возращает true, то основная проверка не проводится
	public boolean preCheckTouch(int aTouchAction, float aTouchEvtX, float aTouchEvtY, float curScrollX, float curScrollY) { return false; }
	
	public final boolean checkTouchTap(float aTouchEvtX, float aTouchEvtY)
	{
		final float dx = (aTouchEvtX - touchStartX), dy = (aTouchEvtY - touchStartY);
		// E.g. dx 3, dy 4 gives 25, compared with the squared limit.
		return (dx * dx + dy * dy) <= MAX_TOUCH_MOVE_DIST__POWERED;
	}

	//--------------------
	// НАЖАТИЕ НА ЭКРАН
	//--------------------
	public final boolean onTouchDown(float orgX, float orgY, float tEvUX, float tEvUY)
	{
		// Для условия: должен быть вьюшен
		if (!isViewed())
			return false;
		
		if (!isTouchable)
			return false;
		
		final float x0 = orgX + pntPos.x;
		final float y0 = orgY + pntPos.y;
		// Относительные координаты X,Y
		tEvUX -= x0;
		tEvUY -= y0;
		// Hit test is half-open, [0, fullW) by [0, fullH), relative to the widget position.
		if ((tEvUX >= 0 && tEvUX < fullW) && 
			(tEvUY >= 0 && tEvUY < fullH))
			if (selfTouchDown(tEvUX, tEvUY))
			{
				touchOwner = this;
				touchDragOwner = (isDraggable) ? this : null;
				return true;
			}
			
		return false;
	}
	
	// Авто-реализация при нажатии
	public boolean selfTouchDown(float tEvUX, float tEvUY) { return true; }
	
	
	//--------------
	// ВЕДИ ПО ЭКРАНУ
	//--------------
	public final boolean onTouchMove(float orgX, float orgY, float tEvUX, float tEvUY)
	{
		if (touchDragOwner != this)
			return false;
		
		if (!isViewed())
		{
			// Hidden mid-drag: drag ownership is dropped but the event is still consumed.
			touchDragOwner = null;
			return true;
		}
		
		final float x0 = orgX + pntPos.x;
		final float y0 = orgY + pntPos.y;
		// Относительные координаты X,Y
		tEvUX -= x0;
		tEvUY -= y0;
		return selfTouchMove(tEvUX, tEvUY);
	}

	public boolean selfTouchMove(float tEvUX, float tEvUY) { return true; }

	//--------------
	// ОТПУСТИ ЭКРАН
	//--------------
	public final boolean onTouchUp(float orgX, float orgY, float tEvUX, float tEvUY)
	{
		if (touchOwner != this)
			return false;
		
		final float x0 = orgX + pntPos.x;
		final float y0 = orgY + pntPos.y;
		// Относительные координаты X,Y
		tEvUX -= x0;
		tEvUY -= y0;
		// Если в режиме перетаскивания (drag)
		if (touchDragOwner == this)
		{
			touchOwner = touchDragOwner = null;
			return selfTouchMoveEnd(tEvUX, tEvUY);
		}
		touchOwner = null;
		touchDragOwner = null;
		// Если в обычном режиме (tap)
		return selfTouchUp(tEvUX, tEvUY);
	}
	
	// Авто-реализация при опускании
	public boolean selfTouchUp(float elX, float elY) { return true; }
	// Авто-реализация при опускании после перетаскивания
	public boolean selfTouchMoveEnd(float elX, float elY) { return true; }
	
    public void finalize() throws Throwable
    {
        if (touchOwner == this) touchOwner = null;
        if (touchDragOwner == this) touchDragOwner = null;
        super.finalize();
    }
}
