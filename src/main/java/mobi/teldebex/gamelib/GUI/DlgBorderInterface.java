/*
 * This is the frame drawn around a dialog. DlgAge subtracts its top and bottom heights when sizing
 * its content.
 */
package mobi.teldebex.gamelib.GUI;

import android.graphics.RectF;

public interface DlgBorderInterface {

    float getHeightTop();

    float getHeightBot();

    float getWidth();

    DlgBorderInterface setColor(int packedARGB);

    void update(int timeMs);

    void draw(RectF clipBox, float offsetX, float offsetY);

    boolean isOverlayBackFrame();

}
