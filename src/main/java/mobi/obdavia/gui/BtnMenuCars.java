/*
 * A menu icon for one car of a level, made of a frame, the car picture, its 1-based index, a bet
 * label and completed and oiled markers, all scaled by one common factor. GetIconWHRatio must run
 * first to load the atlas and create SprFrame; InitIconsCommonParams then sizes the shared static
 * sprites and offsets from the icon width; only then can icons be constructed, because the
 * constructor reads SprFrame's scaled size. checkUpdateIconStatus copies level state into the icon
 * and rebuilds the bet label when the bet changes. The appear and disappear updates feed animation
 * value 0 into setScale, and selfDraw places every part at its offset times curCommonScale.
 */
package mobi.obdavia.gui;

import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.GameData;
import mobi.obdavia.carsquiz.MenuSelectCar;
import mobi.obdavia.carsquiz.MyGame;

public class BtnMenuCars extends MyWidget {
    public final GameData.Level level;
    public final MyString mStrName;
    public final Sprite2D sprCar;
    public final MyString mStrCarIndex;
    public final int iCarInLevel;
    /**
     * Starts at -1, so the first checkUpdateIconStatus creates the bet label unless the level
     * reports a bet of -1.
     */
    public int carBet;
    public MyString mStrCarBet;
    public boolean isCompleted;
    public boolean isOiled;
    /**
     * Common factor applied to every part; the base scales below are each part's size at factor 1.
     */
    public float curCommonScale = 1;
    public final float baseScaleMStrName;
    public final float baseScaleSprCar;
    public final float baseScaleMStrCarIndex;
    public float baseScaleMStrCarBet;
    /**
     * Static sprites and offsets are shared by every icon, and offsets are measured from the icon
     * centre at factor 1.
     */
    public static Sprite2D SprFrame;
    public static float SprCarDX;
    public static float SprCarDY;
    public static float TextIndexDX;
    public static float TextIndexDY;
    public static Sprite2D SprCarCompleted;
    public static float SprCompletedDX;
    public static float SprCompletedDY;
    public static float TextBetDX;
    public static float TextBetDY;
    public static Sprite2D SprOilerShadow;
    public static Sprite2D SprOiler;
    public static float SprOilerXC;
    public static float SprOilerYC;
    public static float SprOilerShadowDXY;
    public static float carMaxW;
    public static float carMaxH;
    public static float TextNameMaxScale;
    public static float TextNameDY;
    public static float BaseScaleSprFrame;
    public static float BaseScaleSprCarCompleted;
    public static float BaseScaleSprOilerShadow;
    public static float BaseScaleSprOiler;
    public static int iAtlasElems;

    public static float GetIconWHRatio()
    {
        iAtlasElems = AtlasManager.loadAJPTexture("Gui/gui_elems");
        SprFrame = Sprite2D.GetNew()
                .setTextureAtlas(iAtlasElems, 0);

        return SprFrame.width() / SprFrame.height();
    }

    public static void InitIconsCommonParams(float iconW, int iconClr)
    {
        SprFrame.setScaleToW(iconW);
        // Each base scale is captured right after sizing, so setScale can multiply it by the
        // common factor.
        BaseScaleSprFrame = SprFrame.getScale();
        SprFrame.setColorOne(iconClr);

        // The oiler and its shadow use the same atlas item; the shadow is black and is drawn
        // offset by 1% of the icon width.
        SprOilerShadow = Sprite2D.GetNew()
                .setTextureAtlas(iAtlasElems, 10, true, false);
        SprOiler = Sprite2D.GetNew()
                .setTextureAtlas(iAtlasElems, 10, true, false);

        SprOilerShadow.setScaleToW(iconW * 0.5f);
        BaseScaleSprOilerShadow = SprOilerShadow.getScale();
        SprOiler.setScaleToW(iconW * 0.5f);
        BaseScaleSprOiler = SprOiler.getScale();

        SprOilerShadow.setColorOne(0xFF000000);
        SprOiler.setColorOne(0xFFFFFF00);

        float iconH = SprFrame.heightScaled();
        SprOilerXC = iconW * 0.3f;
        SprOilerYC = -iconH * 0.5f;
        SprOilerShadowDXY = iconW * 0.01f;

        SprCarCompleted = Sprite2D.GetNew()
                .setTextureAtlas(iAtlasElems, 5);
        SprCarCompleted.setScaleToWH(iconW * 0.8f, iconH * 0.8f);
        BaseScaleSprCarCompleted = SprCarCompleted.getScale();
        SprCarCompleted.setColorOne(0xFF00FF00);

        // Offsets are fixed fractions of the icon size; for a 220 × 260 icon the check mark sits
        // at (70, -80), the car at (-35, -40) inside a 140 × 150 box, the bet at (97, 105) and the
        // name at Y 80.
        SprCompletedDX = iconW * (7.0f / 22f);
        SprCompletedDY = -iconH * (4f / 13f);

        carMaxW = iconW * (14f / 22f);
        carMaxH = iconH * (15f / 26f);

        SprCarDX = -iconW * (7f / 44f);
        SprCarDY = -iconH * (2f / 13f);
        TextIndexDX = SprCarDX;
        TextIndexDY = SprCarDY;

        TextBetDX = iconW * (97f / 44f * 0.2f);
        TextBetDY = iconH * (21f / 52f);

        TextNameDY = iconH * (4f / 13f);

        // the longest mark or model name limits the scale of all car names
        int maxLen = 0;
        String maxStr = "";
        int numMarks = GameData.GetNumMarks();
        for (int i = 0; i < numMarks; i++)
        {
            String curStr = GameData.GetMarkByIndex(i).name;
            // Only string length in characters is compared, and the strict > keeps the first of
            // equally long strings.
            if (curStr.length() > maxLen)
            {
                maxLen = curStr.length();
                maxStr = curStr;
            }
        }

        int numCars = GameData.GetNumCarsTotal();
        for (int i = 0; i < numCars; i++)
        {
            String curStr = GameData.GetCarByIndex(i).modelName;
            if (curStr.length() > maxLen)
            {
                maxLen = curStr.length();
                maxStr = curStr;
            }
        }

        // The box matches the one the constructor gives each name, so the longest string's fitted
        // scale becomes the cap for every icon's name.
        MyString _mStr = MyString
                .createAutoScaled(maxStr, 0, iconW * (10f / 11f),
                        iconH * (5f / 13f), 2);
        TextNameMaxScale = _mStr.getScale();
    }

    public BtnMenuCars(GameData.Level _level, int _iCarInLevel, WidgetTouchListener _touchListener)
    {
        // The widget takes SprFrame's scaled size, so InitIconsCommonParams must already have run.
        super(SprFrame.widthScaled(), SprFrame.heightScaled(), true, false, _touchListener);

        level = _level;
        iCarInLevel = _iCarInLevel;

        isCompleted = false;
        isOiled = false;

        // levelType 0 selects which naming GetCarName applies.
        boolean isDefLevel = (level.levelType == 0);
        int carId = level.getCarIdByIndexInLevel(_iCarInLevel);
        mStrName = MyString
                .createAutoScaled(MenuSelectCar.GetCarName(isDefLevel, carId), 0, fullW * (10f / 11f),
                        fullH * (5f / 13f), 2);
        // Short names would fit larger; capping at the longest name's scale keeps names on all
        // icons the same size.
        if (mStrName.getScale() > TextNameMaxScale)
            mStrName.setScale(TextNameMaxScale);
        baseScaleMStrName = mStrName.getScale();

        mStrName.setColor(0xFF_FFFFFF);

        carBet = -1;

        sprCar = MenuSelectCar.GetCarSprite(carId);
        sprCar.setScaleToWH(carMaxW, carMaxH);
        baseScaleSprCar = sprCar.getScale();

        sprCar.setColorOne(0xFF_D0_D0_D0);

        // The index is shown 1-based, so car 0 of the level reads "1".
        mStrCarIndex = MyString
                .createAutoScaled("" + (_iCarInLevel + 1), 0, fullW * (7f / 22f), fullH * (7f / 13f), 1);
        baseScaleMStrCarIndex = mStrCarIndex.getScale();

        mStrCarIndex.setColor(0xFF_00_B0_00);

        // curCommonScale starts at 1, so this call does go through and shrinks every part to zero
        // until the appear animation grows it.
        setScale(0);
    }

    public boolean isCompleted()
    {
        return isCompleted;
    }

    public boolean checkUpdateIconStatus()
    {
        // Every call puts the icon into its appear state, whatever the result.
        setStateAppear();

        boolean upd = false;

        // Both flags only switch from false to true; once set they stay set even if the level
        // later reports otherwise.
        if (!isCompleted && level.isCarComplete(iCarInLevel))
        {
            isCompleted = true;
            upd = true;
        }

        if (!isOiled && level.isCarOiled(iCarInLevel))
        {
            isOiled = true;
            upd = true;
        }

        int _carBet = level.getCarBet(iCarInLevel);
        if (carBet != _carBet)
        {
            carBet = _carBet;

            // A bet of 15 gives "+15 A"; the new label is scaled by the current common factor so
            // it matches the other parts mid-animation.
            mStrCarBet = MyString
                    .createAutoScaled("+" + _carBet + " A", 1, fullW * (5f / 11f), fullH * (4f / 13f), 1);
            baseScaleMStrCarBet = mStrCarBet.getScale();
            mStrCarBet.setScale(curCommonScale * baseScaleMStrCarBet);

            mStrCarBet.setColor(0xFF_FF_C8_00);

            upd = true;
        }

        // True when any flag or the bet changed in this call.
        return upd;
    }

    @Override
    public void selfUpdateStateDisappear(int delta_ms, boolean isAnimsEnded)
    {
        // Animation value 0 drives the common scale in both appear and disappear states.
        setScale(animsActiveState.get(0));
    }

    @Override
    public void selfUpdateStateAppear(int delta_ms, boolean isAnimsEnded)
    {
        setScale(animsActiveState.get(0));
    }

    public final void setScale(float newScale)
    {
        // Returning early on an unchanged value also skips rescaling the shared static sprites.
        if (curCommonScale == newScale)
            return;

        curCommonScale = newScale;

        // shared sprites are rescaled only by the icon with index 7
        if (iCarInLevel == 7)
            SprFrame.setScale(curCommonScale * BaseScaleSprFrame);

        if (iCarInLevel == 7)
            SprCarCompleted.setScale(curCommonScale * BaseScaleSprCarCompleted);

        if (iCarInLevel == 7)
        {
            SprOilerShadow.setScale(curCommonScale * BaseScaleSprOilerShadow);
            SprOiler.setScale(curCommonScale * BaseScaleSprOiler);
        }

        // Per-icon parts are rescaled by every icon, unlike the shared sprites above.
        sprCar.setScale(curCommonScale * baseScaleSprCar);
        mStrName.setScale(curCommonScale * baseScaleMStrName);

        // The bet label does not exist until checkUpdateIconStatus has created it.
        if (mStrCarBet != null)
            mStrCarBet.setScale(curCommonScale * baseScaleMStrCarBet);

        mStrCarIndex.setScale(curCommonScale * baseScaleMStrCarIndex);
    }

    @Override
    public void selfDraw(float realX, float realY)
    {
        // Shifting by half the widget size gives the icon centre, the origin of all offsets.
        realX += fullW / 2;
        realY += fullH / 2;

        // In states 20 and 40 animation values 2 and 3 slide the whole icon.
        if (state == 20 || state == 40)
        {
            realX += animsActiveState.get(2);
            realY += animsActiveState.get(3);
        }

        // The shadow goes first so the frame is drawn over it.
        MyGame.DrawShadowedSpr(SprFrame, realX, realY);

        SprFrame.draw(realX, realY);

        // A completed icon shows the car, the check mark and the name; otherwise it shows the car,
        // bet, oiler marker and index.
        if (isCompleted)
        {
            sprCar.draw(realX + SprCarDX * curCommonScale, realY + SprCarDY * curCommonScale);
            SprCarCompleted.draw(realX + SprCompletedDX * curCommonScale, realY + SprCompletedDY * curCommonScale);

            mStrName.drawLinesAll(realX, realY + TextNameDY * curCommonScale, 3);
        } else
        {
            // The car is drawn under a different blend mode, and alpha blending is restored before
            // the text.
            AtlasManager.setBlendForParticlesPre();

            sprCar.draw(realX + SprCarDX * curCommonScale, realY + SprCarDY * curCommonScale);

            AtlasManager.setBlendWithAlfa();

            // This branch reads mStrCarBet, so checkUpdateIconStatus must have created it before a
            // pending icon is drawn.
            mStrCarBet.drawLinesAll(realX + TextBetDX * curCommonScale, realY + TextBetDY * curCommonScale,
                    40);

            if (isOiled)
            {
                SprOilerShadow.draw(realX + (SprOilerXC + SprOilerShadowDXY) * curCommonScale, realY + (SprOilerYC + SprOilerShadowDXY) * curCommonScale);
                SprOiler.draw(realX + SprOilerXC * curCommonScale, realY + SprOilerYC * curCommonScale);
            }

            // The index is drawn last, at the car's offset, so it lies on top of the car picture.
            mStrCarIndex.drawLinesAll(realX + TextIndexDX * curCommonScale, realY + TextIndexDY * curCommonScale, 3);
        }
    }
}
