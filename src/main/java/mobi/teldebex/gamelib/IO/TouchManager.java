/*
 * Keeps a static debug record of the latest touch point and draws a cursor sprite there. onTouch
 * stores the point on down and move and clears the count on up, and drawTouchCursor_DEBUG draws at
 * the stored points. sprtTouchCursor_DEBUG must be assigned before a touch is recorded and drawn.
 */
package mobi.teldebex.gamelib.IO;

import android.graphics.PointF;
import android.view.MotionEvent;

import mobi.teldebex.gamelib.GLCore.Sprite2D;

public class TouchManager 
{
    public static Sprite2D sprtTouchCursor_DEBUG;
	
    /**
     * Both slots are filled in the static block, so drawing never finds a null point.
     */
    public static PointF[] touchCursorDEBUG_Coords = new PointF[2];
    public static int touchCursorDEBUG_CurNumTouchs = 0;
    
    public static boolean bZoomingNow = false;
    
    static
    {
    	touchCursorDEBUG_Coords[0] = new PointF();
    	touchCursorDEBUG_Coords[1] = new PointF();
    }
    
    public static void drawTouchCursor_DEBUG()
    {
        if (touchCursorDEBUG_CurNumTouchs == 0)
        {
            return;
        }
        
        Sprite2D ts = sprtTouchCursor_DEBUG;
        ts.draw(touchCursorDEBUG_Coords[0].x, touchCursorDEBUG_Coords[0].y, 0);
        
        // The second point is drawn only at a count of 2, a value onTouch never sets.
        if ( touchCursorDEBUG_CurNumTouchs == 2)
        {
            ts.draw( touchCursorDEBUG_Coords[1].x, touchCursorDEBUG_Coords[1].y,0);
        }
    }

    public static void onTouch (int eventAction, float x, float y)
    {
        switch(eventAction)
        {
            case MotionEvent.ACTION_UP:
                touchCursorDEBUG_CurNumTouchs = 0;
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchCursorDEBUG_CurNumTouchs = 1;
                touchCursorDEBUG_Coords[0] = new PointF(x, y);
                break;
            // Any other action, such as cancel or a pointer event, leaves the count and points
            // unchanged.
            default:
                break;
        }
    }
}
