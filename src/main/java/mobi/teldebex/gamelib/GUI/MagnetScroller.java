/*
 * Turns drag gestures on a rectangular panel into a scroll offset that snaps to magnet stops. The
 * constructor converts the given magnet positions into negated offsets, from 0 down to the
 * furthest scroll, and that range becomes the border. checkTouch moves curValue with the finger
 * and, on release, starts an animation toward the nearest magnet. update advances that animation
 * and returns the offset to draw with. focusedIndex follows whichever magnet was last found
 * nearest or last scrolled to.
 */
package mobi.teldebex.gamelib.GUI;

import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;

import mobi.teldebex.gamelib.Anim.Anim;
import mobi.teldebex.gamelib.Anim.Anim1;

import org.acra.ACRA;

public class MagnetScroller {

	public  Anim animMagnetScroll;

	public final boolean firstIsElement;

	public float curValue;
	/**
	 * curValue at ACTION_DOWN; each later move adds the finger travel since touchDownStart to it.
	 */
	public float curValueTouchDown;
	/**
	 * true while a touch is in progress
	 */
	public boolean touched;

	/**
	 * If true, the scrolled value is kept between borderMax and borderMin
	 */
	public boolean needStopOnBorder;
	/**
	 * If scrolling uses for selecting, MUST TO SET TRUE
	 */
	public boolean needCalcIndexInTouch;
	
	public int focusedIndex;//WARRNING! Can be unactual.

	public final float borderMin;
	public final float borderMax;

	public final int numMagnets;
	public final float[] magnets;

	
	public final RectF rectViewScrollPanel;
	public final boolean isScrollHoriz;
	public float touchDownStart;
/**
 * 
 * @param listMagnets list of all magnets value for scrolling, except border!!!
 * @param rectScrollPanel the rect of scrolling panel (not of scrolled element) 
 * @param isScrollHoriz true if scrolling is horizontal, false when vertical.
 */
	public MagnetScroller(ArrayList<Float> listMagnets, final RectF rectScrollPanel, boolean isScrollHoriz) {
		Collections.sort(listMagnets);
		rectViewScrollPanel = new RectF(rectScrollPanel);
		this.isScrollHoriz = isScrollHoriz;

		float maxMagnet = Float.MIN_VALUE;
		float minMagnet = Float.MAX_VALUE;
		for(float val : listMagnets){
			if(maxMagnet < val)
				maxMagnet = val;
			if(minMagnet > val)
				minMagnet = val;
		}
		float viewLen = isScrollHoriz ? this.rectViewScrollPanel.width() : this.rectViewScrollPanel.height();
		// With magnets {0, 300, 600} and a 400-long panel, the loop leaves maxMagnet 600 and
		// minMagnet 0, so scrollDelta = 200.
		float scrollDelta = maxMagnet - minMagnet - viewLen;
		// When the content is shorter than the panel there is no real scroll range, so the
		// smallest magnet is used instead.
		if(scrollDelta < 0)
			scrollDelta = minMagnet;
			
		ArrayList<Float> listLocalMagnets = new ArrayList<Float>();
		
		firstIsElement = true;
		
		
			// Values come sorted, so the loop stops at the first one not below the scroll range.
			// In the existing example only 0 is kept, and appending -200 gives magnets {0, -200}.
			// The array is therefore never empty, and offsets run from 0 downward.
			for(float val : listMagnets){
				if(val < scrollDelta)
					listLocalMagnets.add(-val);
				else
					break;
			}
			listLocalMagnets.add(-scrollDelta);
		
		numMagnets = listLocalMagnets.size();
		magnets = new float[numMagnets];
		for(int i = 0; i < numMagnets; ++i)
			magnets[i] = listLocalMagnets.get(i);
			
		
		touched = false;
		needStopOnBorder = false;
		needCalcIndexInTouch = false;
		this.borderMin = 0;
		this.borderMax = -scrollDelta;
		focusedIndex = 0;
	}

	public MagnetScroller setFocusOnElement(int element) {
		if(!firstIsElement)
			++element;
		animMagnetScroll = null;
		
		// An element past the end is clamped to the last magnet. Otherwise, when the next magnet
		// is less than half a panel away, the value is pushed half a panel toward the positive
		// side before snapping. With {0, -200} and a 400 panel, element 0 gives a distance of 200,
		// which is not below 200, so it stays at 0.
		if(element >= numMagnets){
			element = numMagnets - 1;
			curValue = magnets[element];
		} else {
			curValue = magnets[element];
			final int elementMax = numMagnets - 1;
			if(element < elementMax){
				int nextElement = element + 1;
				float length2Next = curValue - magnets[nextElement];
				float fakeBorderMax = isScrollHoriz ? rectViewScrollPanel.width() / 2 : rectViewScrollPanel.height() / 2;
				if(length2Next < fakeBorderMax){
					curValue += fakeBorderMax;
				}
			}
		}		
		curValue += calcDist2NearMagnetValue(curValue);
		return this;
	}
	public MagnetScroller scrollToElement(int element) {
		if(!firstIsElement)
			++element;
		animMagnetScroll = null;
		
		int elementFinal = element;
		if(elementFinal >= numMagnets){
			elementFinal = numMagnets - 1;
		} else if(elementFinal < 0){
			elementFinal = 0;
		}
		// The 400 ms animation is applied later by update. focusedIndex is set at once, before the
		// animation finishes.
		animMagnetScroll = new Anim1(curValue, magnets[elementFinal], 400, Anim1.QUAD_IN);
		focusedIndex = elementFinal;
		return this;
	}

	public float update(int dt){
		if(animMagnetScroll != null){
			try{
				curValue = animMagnetScroll.update(dt);
				if(animMagnetScroll.isEnded())
					animMagnetScroll = null;
			} catch(Exception e){
				// The error is reported and curValue keeps its last value; the animation stays in
				// place and is tried again on the next update.
				ACRA.getErrorReporter().handleSilentException(new Exception("CATCHED: ", e));
			}
		}
		return curValue;
	}

	public boolean checkTouch(int actionType, float touchX, float touchY) {
		// Once a touch has started, events outside the panel still count, so a drag can leave the
		// rectangle.
		if(touched || rectViewScrollPanel.contains(touchX, touchY)){
			float coord = isScrollHoriz ? touchX : touchY;
			switch(actionType){
			case MotionEvent.ACTION_DOWN:
				touched = true;
				animMagnetScroll = null;
				touchDownStart = coord;
				curValueTouchDown = curValue;
				return true;
			case MotionEvent.ACTION_MOVE:
				if(touched){
					float newCurVal = curValueTouchDown + coord - touchDownStart;
					// A move past a border is consumed, but curValue stays at its last in-range
					// value.
					if(needStopOnBorder && (newCurVal > borderMin || newCurVal < borderMax))
						return true;
					curValue = newCurVal;
					if(needCalcIndexInTouch)
						calcDist2NearMagnetValue(curValue);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if(touched){
					touched = false;
					curValue = curValueTouchDown + coord - touchDownStart;
					if(needStopOnBorder){
						if(curValue > borderMin)
							curValue = borderMin;
						else if(curValue < borderMax)
							curValue = borderMax;
					}
					float dist2Val = calcDist2NearMagnetValue(curValue);
					// Offsets under 1 are left as they are rather than animated.
					if(Math.abs(dist2Val) >= 1){
						animMagnetScroll = new Anim1(curValue, curValue + dist2Val, 400, Anim1.QUAD_IN);
					}
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Returns the signed distance from coord to the nearest magnet and stores that magnet's index
	 * in focusedIndex; ties go to the lower index. With {0, -200} and coord -130 it returns -70
	 * and the index is 1.
	 */
	public final float calcDist2NearMagnetValue(float coord) {
		float returnDist = Float.MAX_VALUE;
		float minAbsDist = Float.MAX_VALUE;
		int retIndex = -1;
		for(int i = 0; i < numMagnets; ++i){
			float distToi = magnets[i] - coord;
			if(minAbsDist > Math.abs(distToi)){
				minAbsDist = Math.abs(distToi);
				returnDist = distToi;
				retIndex = i;
			}
		}
		focusedIndex = retIndex;
		return returnDist;
	}
	
	

}
