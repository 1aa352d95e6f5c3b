/*
 * Builds and runs the car-selection screen for one level: eight car icons in a four-row,
 * two-column grid that animate in from and out to the screen centre, plus a dialog manager. Car
 * sprites live in three static parallel lists shared by all instances. LoadLevelCarsSprites,
 * called first in the constructor, frees the sprites the level no longer needs and loads the
 * missing ones, and GetCarSprite looks them up by car id. The game drives the screen through
 * update, draw, checkTouch and keyDownBack. Tapping an unfinished car starts a game with that
 * icon's index, and back sends the game to state 32.
 */
package mobi.obdavia.carsquiz;

import java.util.ArrayList;

import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.Program;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.Dlg;
import mobi.teldebex.gamelib.GUI.DlgsMngr;
import mobi.teldebex.gamelib.GUI.IDlg;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.Game;
import mobi.teldebex.gamelib.Sound.SoundsShort;
import mobi.obdavia.carsquiz.elems.ConstCommon;
import mobi.obdavia.carsquiz.elems.Texts;
import mobi.obdavia.gui.BackGnd;
import mobi.obdavia.gui.BtnMenuCars;
import mobi.obdavia.gui.BtnMenuLevels;

public class MenuSelectCar implements MyWidget.WidgetTouchListener, DlgsMngr.DialogTouchListener {
    //============================================================

    public static final ArrayList<Integer>
            BUFFER_CARS_IDS = new ArrayList<>(),
            BUFFER_CARS_ATLASES = new ArrayList<>();

    /**
     * BUFFER_CARS_IDS, BUFFER_CARS_ATLASES and BUFFER_CARS_SPRS are parallel: entry k of each
     * belongs to the same car, so they must be added to and removed from together.
     */
    public static final ArrayList<Sprite2D>
            BUFFER_CARS_SPRS = new ArrayList<>();

    //--------------------

    public final MyGame game;
    public final GameData.Level level;

    public final BtnMenuCars[] icons;
    /**
     * Number of grid rows; with two columns, four rows hold the eight icons.
     */
    public final int ICONS_ON_Y;

    public final float TITLE_H;

    //--------------------

    public final DlgsMngr dialogsMngr;

    //============================================================

    public MenuSelectCar(MyGame game, GameData.Level level) {
        this.game = game;
        this.level = level;
        LoadLevelCarsSprites(level);

        //--------------------

        TITLE_H = game.menusTitle.getTitleHeight(2);

        //--------------------

        final int choised_pack_and_level_id = GameData.GetLevelFullId(level.iPack, level.iLev);

        //--------------------

        game.menusTitle.setLevelTextInfo(choised_pack_and_level_id + 1, level.levelType);

        //--------------------

        final float areaW = GLView.scrW;
        final float areaH = Game.viewHeight - TITLE_H;

        icons = new BtnMenuCars[8];

        ICONS_ON_Y = 2 * 2;

        //--------------------
        // Row height and column width, shrunk to fit when two columns don't fit the screen width
        float iconRatio = BtnMenuCars.GetIconWHRatio();
        // Row height and cell width follow from the icon aspect ratio. Example: areaH 1600 and
        // ratio 1.5 give dy 400, cellW 600 and layoutW 1200; with areaW 1080 the scale 0.9 gives
        // dy 360, cellW 540, layoutH 1440, wIcon 432 and hIcon 288.
        float dy = areaH / ICONS_ON_Y;
        float cellW = iconRatio * dy;
        float layoutW = cellW * 2;
        float layoutH = ICONS_ON_Y * dy;

        if (layoutW > areaW) {
            float scale = areaW / layoutW;
            dy *= scale;
            cellW *= scale;
            layoutH = dy * ICONS_ON_Y;
        }
        float wIcon = cellW * 0.8f;
        float hIcon = wIcon / iconRatio;

        // The icon frame colour is picked by the level type.
        BtnMenuCars.InitIconsCommonParams(wIcon, BtnMenuLevels.LEVEL_FRAME_TYPES_COLORS_ACTIVE[level.levelType]);

        // Each column is half the screen wide, so layoutOffsetX is always 0 and cellW only affects
        // the icon size.
        float dx = areaW / 2;
        float layoutOffsetX = (areaW - dx * 2) / 2;
        // Continuing the example: layoutOffsetY = (1600 - 1440) / 2 = 80, dx_EmptySpace = (540 -
        // 432) / 2 = 54 and dy_EmptySpace = 36, so each icon is centred in its cell.
        float layoutOffsetY = (areaH - layoutH) / 2;
        float dx_EmptySpace = (dx - wIcon) / 2;
        float dy_EmptySpace = (dy - hIcon) / 2;

        //--------------------

        float x0 = (GLView.scrW - wIcon) / 2;
        // (x0, y0) places an icon centred horizontally and vertically midway between the title
        // bottom and the full screen height; the appear and disappear offsets are measured toward
        // this point.
        float y0 = (GLView.scrH + TITLE_H - hIcon) / 2;

        //--------------------

        int animTime = 400;
        float animSpeedFactor = 4f;

        //--------------------
        for (int i = 0, row = 0, col; row < ICONS_ON_Y; row++) {
            // i advances row-major, so the icon at row r, column c has index 2r + c, which is also
            // its widget id and the value passed to toGameFromMenuCars.
            float y = TITLE_H + layoutOffsetY + row * dy + dy_EmptySpace;

            //--------------------
            for (col = 0; col < 2; col++) {
                float x = layoutOffsetX + dx * col + dx_EmptySpace;

                //--------------------

                icons[i] = new BtnMenuCars(level, i, this);
                icons[i].setPosition(x, y);

                // These offsets run to 0 with ease-out on appear and back out with ease-in on
                // disappear, over animTime each. Channel 0 runs between 0.001 and 1 with speed
                // factor 4.
                float dx2_to_centr = x0 - x;
                float dy2_to_centr = y0 - y;
                final AnimSet animAppear =
                        new AnimSet().
                                setAnim(0, new Anim1(0.001f, 1, animTime, Anim1.QUAD_BREAK).setFactor(animSpeedFactor)).
                                setAnim(2, new Anim1(dx2_to_centr, 0, animTime, Anim1.QUAD_OUT)).
                                setAnim(3, new Anim1(dy2_to_centr, 0, animTime, Anim1.QUAD_OUT));
                icons[i].setAnimAppear(animAppear);


                final AnimSet animDisappear =
                        new AnimSet().
                                setAnim(0, new Anim1(1, 0.001f, animTime, Anim1.QUAD_BOOST).setFactor(animSpeedFactor)).
                                setAnim(2, new Anim1(0, dx2_to_centr, animTime, Anim1.QUAD_IN)).
                                setAnim(3, new Anim1(0, dy2_to_centr, animTime, Anim1.QUAD_IN));
                icons[i].setAnimDisappear(animDisappear);

                //--------------------

                icons[i].setWidgetID(i);

                //--------------------

                i++;
            }
        }

        //--------------------

        dialogsMngr = new DlgsMngr(this, null, ConstCommon.DLG_THEME_DEFAULT);

        //--------------------

        game.menusTitle.setState(2);
    }

    //============================================================

    public static void LoadLevelCarsSprites(GameData.Level level) {
        // Collects the ids of the level's eight cars in their in-level order.
        final ArrayList<Integer> level_cars_ids = new ArrayList<>(8);

        //--------------------

        for (int i = 0; i < 8; i++) {
            level_cars_ids.add(level.getCarIdByIndexInLevel(i));
        }

        //--------------------

        if (!BUFFER_CARS_IDS.isEmpty()) {
            // Walks backwards so that removing entry i does not shift entries not yet checked.
            for (int i = BUFFER_CARS_IDS.size() - 1; i >= 0; i--) {
                if (!level_cars_ids.contains(BUFFER_CARS_IDS.get(i))) {
                    // Removes a car the new level does not use from all three lists at the same
                    // index, then frees its atlas texture.
                    int unused_car_id = BUFFER_CARS_IDS.remove(i);
                    Sprite2D unused_spr = BUFFER_CARS_SPRS.remove(i);
                    int unused_atlases_id = BUFFER_CARS_ATLASES.remove(i);

                    //--------------------

                    AtlasManager.freeAtlasAndTextureOne(unused_atlases_id);
                }
            }
        }

        //--------------------

        for (int i = 0; i < 8; i++) {
            final int car_id = level_cars_ids.get(i);

            //--------------------

            if (!BUFFER_CARS_IDS.contains(car_id)) {
                // The texture name is "Cars/" plus the id zero-padded to three digits plus "s";
                // for example, car 7 loads "Cars/007s".
                final int loaded_atlas_id = AtlasManager.loadAJPTexture("Cars/" + String.format("%03d", car_id) + "s");
                // A failed load returns -1, and the car is then left out of the buffers, so
                // GetCarSprite returns null for it.
                if (loaded_atlas_id != -1) {
                    final Sprite2D new_car_spr = Sprite2D.GetNew().setTextureAtlas(loaded_atlas_id, 0);

                    //--------------------

                    BUFFER_CARS_IDS.add(car_id);
                    BUFFER_CARS_ATLASES.add(loaded_atlas_id);
                    BUFFER_CARS_SPRS.add(new_car_spr);
                }
            }
        }
    }

    /**
     * Returns null when the car has no buffered sprite; otherwise returns the sprite at the same
     * index as its id.
     */
    public static Sprite2D GetCarSprite(int car_id) {
        if (!BUFFER_CARS_IDS.contains(car_id)) {
            return null;
        }

        //--------------------

        final int index = BUFFER_CARS_IDS.indexOf(car_id);

        //--------------------

        return BUFFER_CARS_SPRS.get(index);
    }

    /**
     * car_mark true returns the make's name, false the model name.
     */
    public static String GetCarName(boolean car_mark, int car_id) {
        final GameData.CarInfo info = GameData.GetCarById(car_id);

        //--------------------

        return (car_mark) ? info.mark.name : info.modelName;
    }

    //============================================================

    public void appearAndUpdateStatus() {
        //--------------------
        for (int i = 0; i < 8; i++) {
            icons[i].checkUpdateIconStatus();
        }

        //--------------------

        game.menusTitle.scores.reinitValue();
    }

    /**
     * Returns true only once all eight icons report state 0.
     */
    public boolean checkDisappear() {
        //--------------------

        for (final BtnMenuCars icon : icons) {
            if (icon.getState() != 0) {
                return false;
            }
        }

        //--------------------

        return true;
    }

    //============================================================

    public float shaderBrightTimer = 0;

    public void update(int dt) {
        BackGnd.Update(dt);

        //--------------------
        shaderBrightTimer += dt / 1000f;
        // Keeps only the fractional part of the elapsed seconds once it passes 1. For example,
        // 0.95 + 0.1 = 1.05 becomes 0.05, and exactly 1.0 is kept until the next update.
        if (shaderBrightTimer > 1) {
            shaderBrightTimer -= (int) shaderBrightTimer;
        }

        //--------------------

        for (int i = 0; i < 8; i++) {
            icons[i].update(dt);
        }
        game.menusTitle.update(dt);

        //--------------------

        dialogsMngr.update(dt);
    }

    //------------------------------------------------------------

    public void draw() {
        BackGnd.Draw();
        //--------------------

        for (int i = 0; i < 8; i++) {
            icons[i].draw();
        }
        game.menusTitle.draw();

        // Passes the wrapped timer to shader program 2 between selecting and resetting the
        // program, after the icons and title are drawn this frame.
        Program.SetShadersProg(2);
        Program.SetTime(shaderBrightTimer);
        Program.ResetShaderProg();

        //--------------------

        dialogsMngr.draw();
    }

    //============================================================

    public boolean checkTouch(int action, float x, float y) {
        // While any dialog is open it receives every touch.
        if (dialogsMngr.hasDialogs()) {
            return dialogsMngr.checkTouch(action, x, y);
        }

        //--------------------
        if (game.menusTitle.checkTouch(action, x, y)) {
            return true;
        }

        //--------------------

        for (int i = 0; i < 8; i++) {
            final MyWidget widget = icons[i];
            if (widget != null) {
                if (widget.checkTouch(action, x, y)) {
                    return true;
                }
            }
        }

        //--------------------

        return false;
    }

    public boolean keyDownBack() {
        if (dialogsMngr.hasDialogs()) {
            return dialogsMngr.keyDownBack();
        }

        //--------------------

        SoundsShort.play(2);
        // With no dialog open, back plays sound 2, starts every icon's disappear animation and
        // asks the game for state 32.
        for (final BtnMenuCars icon : icons) {
            icon.setStateDisappear();
        }

        //--------------------

        game.setNextState(32);

        //--------------------

        return true;
    }

    //=====================================================

    @Override
    public void onWidgetTap(MyWidget widget, int id) {
        //--------------------------------------

        if (widget instanceof BtnMenuCars) {
            SoundsShort.play(3);
            //--------------------------------------
            final boolean completed = ((BtnMenuCars) widget).isCompleted();
            if (!completed) {
                game.toGameFromMenuCars(id);
                //--------------------------------------

            } else {
                final Dlg dlg = new Dlg(400).addText(Texts.DLG_VIEW_INFO_GALLERY, 5, 0xFF_FF_FF_80).addImage("Gui/gui_elems", 17, 0xFF_FF_FF_FF, 0.3f, 0.1f, false).setBtnPosit(Texts.DLG_BTN_OK);
                dialogsMngr.pushDialog(dlg);
            }
        }
    }

    //------------------------------------------------------------

    @Override
    public boolean onDialogTap(IDlg dialog, int btnId) {
        // Dialog 400 only adds the tap sound, and every path returns true.
        if (dialog.getId() == 400) {
            SoundsShort.play(3);
            //--------------------

            return true;
        }

        //--------------------------------------

        return true;
    }
}
