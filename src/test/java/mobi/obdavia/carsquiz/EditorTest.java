/*
 * Opens the car-point editor from the main menu. It checks that moving to the next car saves the
 * previous car's points to the SHADOWS preferences, and that a drag moves the selected point.
 */
package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;

import mobi.obdavia.carsquiz.editor.Editor;

/** The authors' car-point editor, entered by setting state 7 from the main menu. */
public class EditorTest extends GameDriver {
    @Test
    public void nextCarAndDragPoint() {
        startWithAge(30);
        game.setNextState(7);
        waitState(100);
        Editor e = game.editor;
        GameData.CarInfo left = e.carWgt.carInfo;
        GalleryTest.tapShown(this, e.btns[3], 0, 0, 0); // NEXT CAR, its part above the banner
        assertEquals(1, e.curCarId);
        assertEquals(GameData.GetCarById(2), e.carWgt.carInfo);
        // The keys are the car id plus a suffix, such as "_x1" for shP1.x and "_bD" for baseDist.
        assertEquals(left.shP1.x, prefs("SHADOWS").getFloat(left.carId + "_x1", -1), 0);
        assertEquals(left.baseDist, prefs("SHADOWS").getFloat(left.carId + "_bD", -1), 0);

        PointF p = new PointF(e.curPnt.x, e.curPnt.y);
        long t = SystemClock.uptimeMillis();
        // The drag runs from (300, 600) to (500, 700), which is 200 by 100 pixels. The test
        // expects hlP1 to move by 50 and 25, a quarter of the drag on each axis.
        host.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 600, 0));
        // A frame runs after each event, so the game handles it before the next one arrives.
        host.frame();
        host.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, 500, 700, 0));
        host.frame();
        host.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_UP, 500, 700, 0));
        host.frames(5);
        assertEquals(9, e.iCurPnt); // HL1
        assertEquals(p.x + 50, e.carWgt.carInfo.hlP1.x, 0.01);
        assertEquals(p.y + 25, e.carWgt.carInfo.hlP1.y, 0.01);
    }
}
