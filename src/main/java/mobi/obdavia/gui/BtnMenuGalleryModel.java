/*
 * Builds a gallery card widget for one car: an outer frame, a grey inner frame holding the car
 * sprite and its shader-drawn shadow, a model-name label below, and two icon buttons in the label
 * row. InitCarsDB must run first, because it fills the static car and label arrays and the shared
 * layout sizes that Create, the constructor and selfDraw read. Create works out the card height
 * from the car sprite's scaled height. The constructor then finds the card's label by model name
 * and places both buttons from the card's bottom-right corner. The card passes update,
 * appear/disappear, draw and touch calls on to both buttons, with touch coordinates made
 * card-local.
 */
package mobi.obdavia.gui;

import java.util.ArrayList;

import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.Program;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.MyBtn;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.MyTools;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.GameData;

public class BtnMenuGalleryModel extends MyWidget {
    public final int iThisBtn;

    static public GameData.CarInfo[] ArrCars;
    static public MyString[] ArrMStrCars;

    static public float CarMaxW;
    static public float CarViewBorderWH, CardOutBorderWH;
    static public float FrameInW, CardLabelSectionH;

    public final Sprite2D sprOutFrame;
    public final Sprite2D sprInFrame;
    public final float frameInH;

    final public MyString mStrCar;
    public final Car car;

    public final MyBtn btnAsk, btnWiki;
    public final GameData.CarInfo carInfo;

    /**
     * Derives all shared sizes from the card width. For example, cardFrameW 500 gives
     * CardOutBorderWH 10, FrameInW 480, CarViewBorderWH 48 and CarMaxW 384. The label row height
     * is 6% of the screen height.
     */
    static public void InitCarsDB(ArrayList<GameData.CarInfo> listCars, float cardFrameW) {
        CardOutBorderWH = 0.02f * cardFrameW;
        float carLabelSectionMaxW = (cardFrameW - 2 * CardOutBorderWH) * 0.60171103f;
        float carLabelSectionMaxH = GLView.scrH * 0.06f;

        final int carsCount = listCars.size();
        ArrMStrCars = new MyString[carsCount];
        ArrCars = new GameData.CarInfo[carsCount];

        // all labels share the smallest auto-fit scale
        int i;
        float minScale = Float.MAX_VALUE;
        for (i = 0; i < carsCount; i++) {
            final GameData.CarInfo car = listCars.get(i);
            ArrCars[i] = car;
            ArrMStrCars[i] = MyString.createAutoScaled(car.modelName, 0, carLabelSectionMaxW, carLabelSectionMaxH, 1);
            if (minScale > ArrMStrCars[i].getScale())
                minScale = ArrMStrCars[i].getScale();
        }
        // A second pass is needed because the smallest scale is known only after every label
        // exists. With an empty list the loop body never runs, so minScale stays at
        // Float.MAX_VALUE and no label is changed.
        for (i = 0; i < carsCount; i++) {
            ArrMStrCars[i].setScale(minScale);
        }

        FrameInW = cardFrameW - CardOutBorderWH * 2;
        CardLabelSectionH = GLView.scrH * 0.06f;

        CarViewBorderWH = FrameInW * 0.10f;
        CarMaxW = FrameInW - CarViewBorderWH * 2;
    }

    /**
     * Card height is the inner frame height plus one outer border on top plus the label row at the
     * bottom. For example, carH 200, view border 48, outer border 10 and label row 60 give
     * 48+200+48+10+60 = 366.
     */
    static public BtnMenuGalleryModel Create(GameData.CarInfo car, int iThisBtn, float cardFrameW, MyWidget.WidgetTouchListener _widgetTouchListener) {
        final Car carView = new Car(car, CarMaxW);
        float cardFrameH =
                        0f +
                        CarViewBorderWH + carView.carH + CarViewBorderWH +
                        CardOutBorderWH +
                        CardLabelSectionH
        ;

        return new BtnMenuGalleryModel(car, iThisBtn, cardFrameW, cardFrameH, carView, _widgetTouchListener);
    }

    public BtnMenuGalleryModel(GameData.CarInfo _carInfo, int iThisBtn, float frameW, float frameH, Car car, MyWidget.WidgetTouchListener _widgetTouchListener) {
        super(frameW, frameH, false, false, _widgetTouchListener);
        this.iThisBtn = iThisBtn;

        carInfo = _carInfo;

        this.car = car;

        final String carModelName = carInfo.modelName;
        // The lookup compares model names without regard to case and takes the first match. If no
        // name matches, ind stays -1 and the array access below throws. The label object comes
        // from the shared static array, so setColor changes that shared instance.
        int ind = -1;
        for (int i = 0, carsCount = ArrCars.length; i < carsCount; i++) {
            if (carModelName.equalsIgnoreCase(ArrCars[i].modelName)) {
                ind = i;
                break;
            }
        }
        mStrCar = ArrMStrCars[ind];
        mStrCar.setColor(0xffffffff);

        sprOutFrame = Sprite2D.GetNew(0f, 0f);
        // The outer sprite covers the whole card, and its fill colour depends on isCompletedNow.
        sprOutFrame.setColorOne(this.fullW, this.fullH,  carInfo.isCompletedNow ? 0xc0800000 : 0xc0000000);

        sprInFrame = Sprite2D.GetNew(0f, 0f);
        frameInH = CarViewBorderWH + car.carH + CarViewBorderWH;
        sprInFrame.setColorOne(FrameInW, frameInH, 0xffa0a0a0);

        // Buttons are 90% of the label row height and centred in it: a row of 60 gives btnH 54 and
        // a gap of 3 above and below.
        final float btnW = FrameInW * 0.18726236f;
        final float btnH = CardLabelSectionH * 0.9f;
        float btnH_Border = (CardLabelSectionH - btnH) / 2;
        final float btnR = MyTools.pixs2mm(btnH * 0.1f);

        btnAsk = MyBtn.Btn_Icon(_widgetTouchListener, btnW, btnH, btnR);
        btnAsk.initFrameSimpleRect(0x6699, 0x3366, 0xff, 0xB0);
        btnAsk.initIcon("Gui/gui_elems", 4, 0xff20ff20);
        // The Ask button sits flush with the inner edge of the right outer border. Its ID is
        // iThisBtn offset by 1000, and by 2000 for Wiki, so a listener can tell the buttons of
        // different cards apart. Both buttons slide by the screen width over 400 on animation
        // channel 2.
        btnAsk
                .setWidgetID(iThisBtn + 1000)
                .setPosition(fullW - CardOutBorderWH - btnW, fullH - btnH - btnH_Border)
                .setAnimDisappear(new AnimSet().setAnim(2, new Anim1(0, GLView.scrW, 400, Anim1.QUAD_IN)))
                .setAnimAppear(new AnimSet().setAnim(2, new Anim1(GLView.scrW, 0, 400, Anim1.QUAD_OUT)))
        ;

        btnWiki = MyBtn.Btn_Icon(_widgetTouchListener, btnW, btnH, btnR);
        btnWiki.initFrameSimpleRect(0x9900, 0x6600, 0xff, 0xB0);
        btnWiki.initIcon("Gui/gui_elems", 16, 0xffffffff);
        // The Wiki button sits to the left of Ask with a small gap sized from FrameInW.
        btnWiki
                .setWidgetID(iThisBtn + 2000)
                .setPosition(fullW - CardOutBorderWH - btnW - FrameInW * 0.009505703f - btnW, fullH - btnH - btnH_Border)
                .setAnimDisappear(new AnimSet().setAnim(2, new Anim1(0, GLView.scrW, 400, Anim1.QUAD_IN)))
                .setAnimAppear(new AnimSet().setAnim(2, new Anim1(GLView.scrW, 0, 400, Anim1.QUAD_OUT)))
        ;
    }

    public GameData.CarInfo getModel() {
        return carInfo;
    }

    @Override
    public void selfDraw(float cursX, float cursY) {

        // while animating, the card slides horizontally by the animation offset
        if (state == 20 || state == 40) {
            cursX += animsActiveState.get(2);
        }

        // The cursor steps inward: outer frame at the card origin, then the inner frame offset by
        // one border.
        sprOutFrame.draw(cursX, cursY);
        cursX += CardOutBorderWH;
        cursY += CardOutBorderWH;

        sprInFrame.draw(cursX, cursY);
        // The car is drawn at the centre point of the inner frame.
        cursX += FrameInW/2;
        cursY += frameInH/2;

        car.draw(cursX, cursY);

        // Moves back to the inner frame's left edge and down to the vertical middle of the label
        // row.
        cursX = cursX - FrameInW/2;
        cursY = cursY + frameInH/2 + CardLabelSectionH/2;

        mStrCar.drawLinesAll(cursX, cursY, 6);


    }

    /**
     * Frees only this card's car atlas. Repeated calls are harmless because Car.release resets the
     * index to -1.
     */
    public void releaseCarTexture() {
        car.release();
    }

    @Override
    public void preUpdate(int elapses) {
        btnAsk.update(elapses);
        btnWiki.update(elapses);
    }

    @Override
    public void preSetStateDisappear() {
        btnAsk.setStateDisappear();
        btnWiki.setStateDisappear();
    }

    @Override
    public void preSetStateAppear() {
        btnAsk.setStateAppear();
        btnWiki.setStateAppear();
    }

    @Override
    public void postDraw(float cursX, float cursY) {
        // Button positions are relative to the card, so they are drawn from the card's own cursor.
        btnAsk.draw(cursX, cursY);
        btnWiki.draw(cursX, cursY);
    }

    @Override
    public boolean preCheckTouch(int actionType, float posX, float posY) {
        // Moves the touch into card-local coordinates to match the buttons' relative positions.
        // Wiki is checked first, and if it takes the touch, Ask never sees it.
        posX = posX - pntPos.x;
        posY = posY - pntPos.y;

        if (btnWiki.checkTouch(actionType, posX, posY) == true)
            return true;
        return btnAsk.checkTouch(actionType, posX, posY);
    }

    @Override
    public boolean preCheckTouch(int actionType, float posX, float posY, float scrollX, float scrollY) {
        posX = posX - pntPos.x;
        posY = posY - pntPos.y;

        if (btnWiki.checkTouch(actionType, posX, posY, scrollX, scrollY) == true)
            return true;

        return btnAsk.checkTouch(actionType, posX, posY, scrollX, scrollY);
    }

    /**
     * Holds one car's sprite, loaded from its own atlas and scaled to a target width, plus a
     * shadow sprite that is stretched through the vertex-translation shader.
     */
    static public class Car {
        static public int iAtlasCarElems = -1;

        public final Sprite2D sprCar;
        public int iAtlasCar = -1;
        public final Sprite2D sprShadowTextr;
        public final float[] shaderVertexesTrans = new float[8];

        final public GameData.CarInfo info;
        public final float carW;
        public final float carH;

        public final float shadowBaseScale;

        public Car(GameData.CarInfo _info, float maxCarW) {
            info = _info;

            // The atlas name pads carId to three digits, so carId 7 loads "Cars/007".
            iAtlasCar = AtlasManager.loadAJPTexture("Cars/" + String.format("%03d", info.carId));
            sprCar = Sprite2D.GetNew().setTextureAtlas(iAtlasCar, 0);

            // Width scales with the ratio dbWheelFull/wheelDist against MAX_WHEEL_RATIO: a ratio
            // equal to the maximum fills maxCarW, and half of it gives half the width. carH comes
            // from the scaled sprite, so the aspect ratio is kept.
            carW = maxCarW * (info.dbWheelFull / info.wheelDist / GameData.CarInfo.MAX_WHEEL_RATIO);
            sprCar.setScaleToW(carW);
            carH = sprCar.heightScaled();

            // shared shadow atlas, loaded once
            if (iAtlasCarElems == -1)
                iAtlasCarElems = AtlasManager.loadAJPTexture("Cars/elems");
            sprShadowTextr = Sprite2D.GetNew(1f, 1f).setTextureAtlas(iAtlasCarElems, 0);


            // curViewScale starts at 0, so this first call fills the vertex offsets unless the
            // fitted scale is itself 0.
            shadowBaseScale = sprCar.getScale();
            setViewScale(shadowBaseScale);
        }

        public float curViewScale;

        /**
         * Rescales the shadow and rebuilds the vertex offsets only when the scale actually
         * changes.
         */
        public final void setViewScale(float scale) {
            if (curViewScale != scale) {
                curViewScale = scale;

                sprShadowTextr.setScale(curViewScale * info.shScale);
                initVertsTrans();
            }

        }

        /**
         * The first two corners keep zero offset. The other two move by the car's shP3 and shP4
         * points, scaled by the current view scale.
         */
        public final void initVertsTrans() {
            shaderVertexesTrans[0] = 0;
            shaderVertexesTrans[1] = 0;
            shaderVertexesTrans[2] = 0;
            shaderVertexesTrans[3] = 0;

            shaderVertexesTrans[4] = curViewScale * info.shP3.x;
            shaderVertexesTrans[5] = curViewScale * info.shP3.y;

            shaderVertexesTrans[6] = curViewScale * info.shP4.x;
            shaderVertexesTrans[7] = curViewScale * info.shP4.y;
        }

        public void draw(float cursX, float cursY) {
            // The offsets and shader program 1 must be set before the shadow is drawn. The program
            // is reset before the car is drawn, so the car uses the default program and lands on
            // top of its shadow.
            Program.SetVertexesTrans(shaderVertexesTrans);
            Program.SetShadersProg(1);

            sprShadowTextr.draw(
                    curViewScale * info.shP1.x + cursX,
                    curViewScale * info.shP1.y + cursY,
                    info.shAngle
            );

            Program.ResetShaderProg();

            sprCar.draw(cursX, cursY);
        }

        /**
         * Only the per-car atlas is freed. The shadow atlas index is static and shared by every
         * Car.
         */
        public void release() {
            if (iAtlasCar != -1)
                AtlasManager.freeAtlasAndTextureOne(iAtlasCar);
            iAtlasCar = -1;
        }
    }

}
