/*
 * A gallery icon for one car mark: a frame tinted blue when the mark has cars or grey when it has
 * none, the mark name on the left, and on the right either the car count or a lock.
 * GetIconHeightByWidth must run before any icon is built; its first call loads the atlas, sizes
 * both frames, prebuilds every mark name at one shared scale and sizes the lock and the count
 * text, while later calls ignore their arguments and just return the frame height. The constructor
 * finds its mark's prebuilt name by a case-insensitive match and picks the frame, and selfDraw
 * places the parts around the icon centre.
 */
package mobi.obdavia.gui;

import java.util.ArrayList;

import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.GameData;
import mobi.obdavia.carsquiz.MenuGalleryMarks;

public class BtnMenuGalleryMark extends MyWidget {

    /**
     * -1 means the shared statics are not built yet; GetIconHeightByWidth tests it to build them
     * once.
     */
    public static int iAtlasElems = -1;
    public static final Sprite2D[] SprFrames = new Sprite2D[2];
    public static MyString[] ArrMStrMarks;
    public static GameData.Mark[] ArrMarks;
    public static float textMarkDXL;  //<0
    public static Sprite2D SprLock;
    public static float textNumCarsAndLockDXC;  //>0
    public static float textNumCarsAndLockDYC;  //<0
    public static float textNumCarsScale;

    public final boolean isEnabled;
    public final GameData.Mark mark;
    public final int numCars;
    public final MyString mStrMark;
    public final MyString mStrNumCars;
    public final int frameIndex;

    public static float GetIconHeightByWidth(ArrayList<GameData.Mark> marks, float iconW) {
        if (iAtlasElems == -1) {
            iAtlasElems = AtlasManager.loadAJPTexture("Gui/gui_elems");

            SprFrames[0] = Sprite2D.GetNew().setTextureAtlas(iAtlasElems, 2);
            SprFrames[1] = Sprite2D.GetNew().setTextureAtlas(iAtlasElems, 2);
            SprFrames[0].setScaleToW(iconW);
            SprFrames[1].setScaleToW(iconW);
            SprFrames[0].setColorOne(0xFF000000 | 0x000099CC);
            SprFrames[1].setColorOne(0xFF000000 | 0x00666666);

            float res = SprFrames[0].heightScaled();

            // Layout uses fixed fractions of the icon size; for iconW 480 each name fits a
            // 380-wide box and starts 234.7 left of centre.
            float maxMarkWidth = 0.7916667f * iconW;
            float maxMarkHeight = 0.8832685f * res;
            float markMinScale = Float.MAX_VALUE;

            int num = marks.size();
            ArrMStrMarks = new MyString[num];
            ArrMarks = new GameData.Mark[num];

            // all mark names share the smallest fitting scale
            for (int i = 0; i < num; i++) {
                GameData.Mark mark = marks.get(i);
                ArrMarks[i] = mark;

                MyString m = MyString.createAutoScaled(mark.name, 0, maxMarkWidth, maxMarkHeight, 2);
                ArrMStrMarks[i] = m;

                if (markMinScale > m.getScale())
                    markMinScale = m.getScale();
            }

            // For fitted scales 1.0, 0.8 and 0.6 every mark name is set to 0.6.
            for (int i = 0; i < num; i++)
                ArrMStrMarks[i].setScale(markMinScale);

            textMarkDXL = -0.4888889f * iconW;

            SprLock = Sprite2D.GetNew().setTextureAtlas(iAtlasElems, 7);

            float lockWidth = iconW * 0.12407407f;
            float lockHeight = res * 0.38910505f;

            textNumCarsAndLockDXC = iconW * 0.3638889f;
            textNumCarsAndLockDYC = -res * 0.21789883f;

            SprLock.setScaleToWH(lockWidth, lockHeight);
            SprLock.setColorOne(0xFF000000 | 0x00666666);

            // A single digit fitted to the lock box sets the count's scale, so longer counts keep
            // that scale and grow wider.
            MyString s = MyString.createAutoScaled("8", 0, lockWidth, lockHeight, 1);
            textNumCarsScale = s.getScale();

            return res;
        } else
            return SprFrames[0].heightScaled();
    }

    public BtnMenuGalleryMark(MenuGalleryMarks.MarkWithCarsCompleted _markWithCars, WidgetTouchListener _touchListener) {
        super(SprFrames[0].widthScaled(), SprFrames[0].heightScaled(), true, false, _touchListener);

        mark = _markWithCars.mark;
        String markName = mark.name;

        int iMark = -1;
        // The mark must be among those passed to GetIconHeightByWidth; otherwise iMark stays -1
        // and indexing the array throws.
        for (int i = 0, len = ArrMarks.length; i < len; i++)
            if (markName.equalsIgnoreCase(ArrMarks[i].name)) {
                iMark = i;
                break;
            }

        // The name string comes from the shared static array, so the colour set below applies to
        // that shared object.
        mStrMark = ArrMStrMarks[iMark];

        numCars = _markWithCars.cars.size();
        isEnabled = numCars > 0;

        if (isEnabled) {
            frameIndex = 0;

            mStrNumCars = new MyString("" + numCars, 1, GLView.scrW, 1, 100);
            mStrNumCars.setColor(0xFFFFFF99).setScale(textNumCarsScale);

            mStrMark.setColor(0xFFFFFFFF);
        } else {
            frameIndex = 1;

            mStrNumCars = null;

            mStrMark.setColor(0xFF999999);
        }
    }

    @Override
    public void selfDraw(float realX, float realY) {
        realX += fullW / 2;
        realY += fullH / 2;

        // Only animation value 2 is applied here, so states 20 and 40 slide the icon horizontally.
        if (state == 20 || state == 40) {
            realX += animsActiveState.get(2);
        }

        SprFrames[frameIndex].draw(realX, realY);

        mStrMark.drawLinesAll(realX + textMarkDXL, realY, 6);

        // mStrNumCars is non-null only for enabled icons, which is exactly the branch that draws
        // it.
        if (isEnabled)
            mStrNumCars.drawLinesAll(realX + textNumCarsAndLockDXC, realY + textNumCarsAndLockDYC, 3);
        else
            SprLock.draw(realX + textNumCarsAndLockDXC, realY + textNumCarsAndLockDYC);
    }

    public GameData.Mark getMark() {
        return mark;
    }

    public boolean isEnabed() {
        return isEnabled;
    }
}
