/*
 * Builds and runs the pack-selection screen: one BtnMenuPacks per pack, stacked down the screen
 * below the title, plus four invisible corner buttons. Tapping a pack hides everything and passes
 * the pack index to the game's level menu. Tapping the corner buttons in the order held in
 * ARR_CHEATS_ACCESS_SEQUENCE opens dlgCheats, whose off and on buttons set the static BotLevel;
 * draw shows BotLevel as a text label. dialogsMngr takes every touch and back press while it holds
 * a dialog. The constructor calls initMainMenuGroupCheats, which appearAndUpdateStatus, update,
 * draw and checkTouch all rely on, since they iterate arrBtnsCheats.
 */
package mobi.obdavia.carsquiz;

import android.graphics.Color;

import java.util.ArrayList;

import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.Dlg;
import mobi.teldebex.gamelib.GUI.DlgsMngr;
import mobi.teldebex.gamelib.GUI.IDlg;
import mobi.teldebex.gamelib.GUI.MyBtn;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.Game;
import mobi.teldebex.gamelib.Sound.SoundsShort;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.elems.ConstCommon;
import mobi.obdavia.carsquiz.elems.Texts;
import mobi.obdavia.gui.BackGnd;
import mobi.obdavia.gui.BtnMenuPacks;

public class MenuSelectPack implements MyWidget.WidgetTouchListener, DlgsMngr.DialogTouchListener {

    public final MyGame game;
    public final BtnMenuPacks[] icons;
    public final DlgsMngr dialogsMngr;
    /**
     * Dialog 200: in onDialogTap, its buttons 3 and 4 set BotLevel to 0 and 1.
     */
    public final Dlg dlgCheats;
    public final float TitleH;

    public MenuSelectPack(MyGame g) {
        game = g;
        TitleH = game.menusTitle.getTitleHeight(1);

        {
            final float menuH = Game.viewHeight - TitleH;
            // Shared icon sizing, based on the height below the title and the pack count, runs
            // before any icon is built; the layout then reads fullW and fullH from the first icon,
            // so at least one pack is required.
            BtnMenuPacks.InitIconsCommonParams(menuH, GameData.NUM_PACKS);
        }

        icons = new BtnMenuPacks[GameData.NUM_PACKS];
        for (int i = 0; i < GameData.NUM_PACKS; ++i) {
            icons[i] = new BtnMenuPacks(g, this, i, this);
        }

        final float W = icons[0].fullW;
        final float H = icons[0].fullH;
        // The top gap and row step are fixed ratios of the icon height; e.g. H = 86 gives a gap of
        // 24 and a step of 98, and the icons are centred horizontally.
        final float H0 = 12f / 43 * H;
        final float DIST_VERT = 49f / 43 * H;
        final float Y0 = TitleH + H0;
        final float X0 = (GLView.scrW - W) / 2;
        for (int i = 0; i < GameData.NUM_PACKS; ++i) {
            // Widget IDs start at 850 so onWidgetTap can recover the pack index. Slide-in starts
            // are staggered across 400 ms (e.g. 4 packs start at 0, 100, 200 and 300 ms). Both
            // animations span scrW - X0, the distance from the icon's left edge to the right edge
            // of the screen.
            icons[i]
                 .setWidgetID(850 + i)
                 .setPosition(X0, Y0 + DIST_VERT * i)
                 .setAnimAppear(new AnimSet().setAnim(2,
                      new Anim1(GLView.scrW - X0, 0, 400, Anim1.QUAD_OUT).setStartDelay(
                              400 * i / GameData.NUM_PACKS)))
                 .setAnimDisappear(
                        new AnimSet().setAnim(2,
                              new Anim1(0, GLView.scrW - X0, 400, Anim1.QUAD_IN))
                 );
        }

        dialogsMngr = new DlgsMngr(this, null, ConstCommon.DLG_THEME_DEFAULT);

        //--------------------------------------------------------------------------------
        initMainMenuGroupCheats();
        // The dialog is built once and reused each time the sequence is entered.
        dlgCheats = new Dlg(200)
              .addBtn(3, 0.5f, 0.1f)
              .addBtn(4, 0.5f, 0.1f)
              .setBtnPosit(Texts.DLG_BTN_OK)
        ;
        dlgCheats.searchContentBtnById(3).setBtnLabel("off", Color.BLACK, 0xff808080);
        dlgCheats.searchContentBtnById(4).setBtnLabel("on", Color.BLACK, 0xff808080);

        game.menusTitle.setState(1);
    }
    //----------------------------------------------------------------------------------------------
    public void appearAndUpdateStatus() {
        for (int i = 0; i < GameData.NUM_PACKS; ++i) {
            icons[i].checkUpdateIconStatus();
        }
        game.menusTitle.scores.reinitValue();

        // Each call restarts sequence entry and brings the corner buttons back.
        listCheatsAccessSequence.clear();
        for (MyBtn btn : arrBtnsCheats) {
            btn.setStateAppear();
        }
    }
    //----------------------------------------------------------------------------------------------
    public final void desappearAll() {
        // Hides both the pack icons and the corner buttons; keyDownBack hides only the pack icons.
        for (BtnMenuPacks icon: icons) {
            icon.setStateDisappear();
        }
        for (MyBtn btn : arrBtnsCheats) {
            btn.setStateDisappear();
        }
    }
    //----------------------------------------------------------------------------------------------
    public boolean checkDisappear() {
        // Only the pack icons decide when the exit has finished; the corner buttons are not
        // checked.
        for (BtnMenuPacks icon: icons) {
            if (icon.getState() != 0) {
                return false;
            }
        }
        return true;
    }
    //----------------------------------------------------------------------------------------------
    public void update(int msecElapsed) {
        BackGnd.Update(msecElapsed);
        for (BtnMenuPacks icon: icons) {
            icon.update(msecElapsed);
        }
        for (MyBtn btn : arrBtnsCheats) {
            btn.update(msecElapsed);
        }
        game.menusTitle.update(msecElapsed);
        dialogsMngr.update(msecElapsed);
    }
    //----------------------------------------------------------------------------------------------
    public void draw() {
        BackGnd.Draw();
        game.menusTitle.draw();
        for (BtnMenuPacks icon: icons) {
            icon.draw();
        }
        for (MyBtn btn : arrBtnsCheats) {
            btn.draw();
        }
        // BotLevel is static and outlives this screen, while mStrBotLevel belongs to each
        // instance, so a new screen with BotLevel set shows no label until the cheats dialog is
        // used again.
        if (BotLevel != 0) {
            if (mStrBotLevel != null) {
                MyGame.DrawShadowedText1st(mStrBotLevel, GLView.scrW / 2, 0,
                                           1);
            }
        }
        dialogsMngr.draw();
    }
    //----------------------------------------------------------------------------------------------
    public boolean checkTouch(final int action, final float x, final float y) {
        if (dialogsMngr.hasDialogs()) {
            return dialogsMngr.checkTouch(action, x, y);
        }

        // Corner buttons are checked before the title, so a touch over both goes to the corner
        // button.
        for (MyBtn btn : arrBtnsCheats) {
            if (btn.checkTouch(action, x, y)) {
                return true;
            }
        }

        if (game.menusTitle.checkTouch(action, x, y)) {
            return true;
        }

        for (BtnMenuPacks icon : icons) {
            if (icon.checkTouch(action, x, y)) {
                return true;
            }
        }
        return false;
    }
    //----------------------------------------------------------------------------------------------
    public boolean keyDownBack() {
        if (dialogsMngr.hasDialogs()) {
            return dialogsMngr.keyDownBack();
        }
        SoundsShort.play(2);
        for (BtnMenuPacks icon: icons) {
            icon.setStateDisappear();
        }
        // Back hides the pack icons, asks the game for state 13 and always reports the key as
        // handled.
        game.setNextState(13);
        return true;
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public void onWidgetTap(MyWidget callerWgt, int wgtId) {
        if (callerWgt instanceof BtnMenuPacks) {
            listCheatsAccessSequence.clear();
            // Converts the widget ID back to a pack index; anything outside 0..NUM_PACKS-1 is
            // ignored.
            wgtId -= 850;
            if (wgtId >= 0 && wgtId < GameData.NUM_PACKS) {
                SoundsShort.play(3);
                desappearAll();
                game.toMenuLevelsFromMenuPacks(wgtId);
            }
        } else if (callerWgt instanceof MyBtn) {
            // hidden corner buttons: tapping them in the right order opens the cheats dialog
            final int basicId = wgtId % 100;
            // Corner IDs 200..203 split into schema 200 and basic IDs 0..3; a MyBtn from any other
            // ID range resets the entry.
            final int schemaId = wgtId - basicId;
            if (schemaId != 200) {
                listCheatsAccessSequence.clear();
            } else {
                listCheatsAccessSequence.add(basicId);
                // The list is cleared after each full attempt, so here it is exactly the sequence
                // length; the sound plays on every completed attempt, right or wrong, and the
                // dialog opens only on an exact match.
                if (listCheatsAccessSequence.size() >= ARR_CHEATS_ACCESS_SEQUENCE.length) {
                    if (listCheatsAccessSequence.size() == ARR_CHEATS_ACCESS_SEQUENCE.length) {
                        SoundsShort.play(0);
                    }
                    boolean ok = true;
                    for (int i = 0; ok && i < ARR_CHEATS_ACCESS_SEQUENCE.length; ++i) {
                        if (ARR_CHEATS_ACCESS_SEQUENCE[i] != listCheatsAccessSequence.get(i)) {
                            ok = false;
                        }
                    }
                    if (ok) {
                        dialogsMngr.pushDialog(dlgCheats);
                    }
                    listCheatsAccessSequence.clear();
                }
            }

        }
    }
    //--------------------------------------------------------------------------------
    @Override
    public boolean onDialogTap(final IDlg dlg, final int idBtn) {
        // Only the cheats dialog changes anything; other button IDs leave BotLevel unchanged, and
        // every tap is reported as handled.
        if (dlg.getId() != 200) {
            return true;
        } else {
            switch (idBtn) {
                case 3:
                    BotLevel = 0;
                    break;
                case 4:
                    BotLevel = 1;
                    break;
            }
            // The label is rebuilt only when a nonzero level is chosen; choosing off keeps the old
            // string, but draw skips it.
            if (BotLevel != 0) {
                mStrBotLevel = MyString.createAutoScaled("BOT " + BotLevel, 0,
                        GLView.scrW, GLView.scrH / 20, 1)
                              .setColor(0xffff00ff);
            }
        }

        return true;
    }
    //--------------------------------------------------------------------------------
    public final static ArrayList<Integer> listCheatsAccessSequence = new ArrayList<>();
    /**
     * Expected order of basic IDs; 200 % 100 is 0, so the entries are 1, 0, 2, 0, 3, which means
     * buttons 201, 200, 202, 200, 203. The static entry list is shared by all instances.
     */
    public final static int[] ARR_CHEATS_ACCESS_SEQUENCE = new int[] {
          200 % 100 + 1,
          200 % 100 + 0,
          200 % 100 + 2,
          200 % 100 + 0,
          200 % 100 + 3,
    };

    //--------------------------------------------------------------------------------
    public static int BotLevel = 0;
    public MyString mStrBotLevel;
    //--------------------------------------------------------------------------------
    public MyBtn[] arrBtnsCheats;
    /**
     * Builds four square buttons a tenth of the screen width wide, with IDs 200 + index in
     * row-major order. Each sits at x 0 or viewWidth - W and y 0 or viewHeight - H, so 200 is at
     * (0, 0), 201 takes the far x, 202 the far y and 203 both.
     */
    public final void initMainMenuGroupCheats() {
        final int COLUMNS = 2;
        final int LINES = 2;

        arrBtnsCheats = new MyBtn[COLUMNS * LINES];

        final float W = GLView.scrW / 10, H = W;
        for (int i = 0; i < LINES*COLUMNS; ++i) {
            final float x = (i % COLUMNS) * ((Game.viewWidth - W) * 1);
            final float y = (i / COLUMNS) * ((Game.viewHeight - H) * 1);
            arrBtnsCheats[i] = MyBtn.Btn_Dummy(this, W, H);
            arrBtnsCheats[i]
                  .setWidgetID(200 + i)
                  .setPosition(x, y);
        }
    }
    //--------------------------------------------------------------------------------
}
