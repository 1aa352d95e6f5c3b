/*
 * Builds and runs the level-selection screen for one pack: a single column of BtnMenuLevels rows,
 * one per level, scrolled vertically by a MagnetScroller whose snap points sit one cell apart. The
 * constructor lays out the rows and snap points. appearAndUpdateStatus refreshes each row's
 * status, scrolls to the row of interest and starts a staggered slide-in. Each frame, update
 * advances the scroller and recomputes the visible row range iScrYStart..iScrYEnd, which draw and
 * checkTouch then use. Tapping an open row leads to the cars menu, while a locked row pushes a
 * notice through dialogsMngr, which takes all touches and back presses while it holds a dialog.
 */
package mobi.obdavia.carsquiz;

import android.graphics.RectF;

import java.util.ArrayList;

import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.GLCore.Program;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.Dlg;
import mobi.teldebex.gamelib.GUI.DlgsMngr;
import mobi.teldebex.gamelib.GUI.IDlg;
import mobi.teldebex.gamelib.GUI.MagnetScroller;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.Game;
import mobi.teldebex.gamelib.Sound.SoundsShort;
import mobi.obdavia.carsquiz.elems.ConstCommon;
import mobi.obdavia.carsquiz.elems.Texts;
import mobi.obdavia.gui.BackGnd;
import mobi.obdavia.gui.BtnMenuLevels;

public class MenuSelectLevel implements MyWidget.WidgetTouchListener, DlgsMngr.DialogTouchListener {

    public final MyGame game;

    public final int curPackId;

    public final float TITLE_H;
    public final float MAP_BORDER_XY, PANEL_Y0;
    /**
     * Static, so every constructor call rewrites it from the screen height; it is the gap between
     * rows, and half of it pads the top of each cell.
     */
    public static float ICONS_COLUMNS_SPACE_H;
    public final float ONE_CELL_W, ONE_CELL_H;
    public final float ONE_ICON_W, ONE_ICON_H;

    public final BtnMenuLevels[] icons;
    public final int CELLS_ON_Y, CELLS_ON_SCR_Y;
    /**
     * Half-open range of row indices that are drawn and touched; update recomputes it only when
     * the scroll position changes.
     */
    public int iScrYStart = 0, iScrYEnd = 0;

    public final DlgsMngr dialogsMngr;

    /**
     * Starts at Float.MAX_VALUE so the first update always sees a changed scroll value and
     * computes the visible range.
     */
    public float curScrollY = Float.MAX_VALUE;
    /**
     * Snap points for the scroller: one per level plus a closing one, so N levels give N+1
     * entries.
     */
    public final ArrayList<Float> listMagnetsVer;
    public final MagnetScroller ctrScrollVer;

    /**
     * Time in seconds passed to the shader in draw; update keeps it within 0..1.
     */
    public float shaderBrightTimer = 0f;

    //----------------------------------------------------------------------------------------------
    public MenuSelectLevel(MyGame g, final int packId) {
        game = g;

        ICONS_COLUMNS_SPACE_H = GLView.scrH * 0.02f;

        curPackId = packId;
        CELLS_ON_Y = GameData.GetPackNumLevels(packId);

        TITLE_H = game.menusTitle.getTitleHeight(1);
        MAP_BORDER_XY = 0;

        PANEL_Y0 = TITLE_H;

        // The grid has a single column, so each cell and icon spans the full screen width.
        ONE_CELL_W = GLView.scrW / 1;
        ONE_ICON_W = ONE_CELL_W;
        ONE_ICON_H = BtnMenuLevels.GetIconHeightByWidth(ONE_ICON_W);
        ONE_CELL_H = ONE_ICON_H + ICONS_COLUMNS_SPACE_H;
        final float SCROLL_Y_0 = -ICONS_COLUMNS_SPACE_H;


        listMagnetsVer = new ArrayList<>();
        for (int i = 0; i < CELLS_ON_Y; ++i) {
            // Snap point i is i cells down, shifted up by one gap; e.g. a gap of 20 and a cell
            // height of 220 give -20, 200 and 420 for three levels.
            listMagnetsVer.add(SCROLL_Y_0 + i * ONE_CELL_H);
        }
        // The closing snap point lands exactly at N cell heights (660 in the example above), the
        // end of the last row.
        listMagnetsVer.add(SCROLL_Y_0 + CELLS_ON_Y * ONE_CELL_H + ICONS_COLUMNS_SPACE_H);


        final float scrMapH = Game.viewHeight - PANEL_Y0;
        RectF rScroll = new RectF(0, 0, GLView.scrW, scrMapH);
        ctrScrollVer = new MagnetScroller(listMagnetsVer, rScroll, false);
        // Starts focused on the closing snap point; appearAndUpdateStatus later scrolls to the row
        // of interest.
        ctrScrollVer.setFocusOnElement(listMagnetsVer.size() - 1);

        // Counts the whole cells that fit the scroll area, plus one; e.g. an area of 1000 and a
        // cell of 220 give (1220/220) truncated, which is 5.
        CELLS_ON_SCR_Y = (int)((scrMapH + ONE_CELL_H) / ONE_CELL_H);

        //-- инициализировать иконки уровней ------------------------------------------------------
        icons = new BtnMenuLevels[CELLS_ON_Y];
        for (int i = 0; i < CELLS_ON_Y; ++i) {
            final float iconY = ICONS_COLUMNS_SPACE_H / 2
                              + ONE_CELL_H * i;
            GameData.Level level = GameData.GetLevelInfo(packId, i);
            BtnMenuLevels icon = new BtnMenuLevels(level, ONE_ICON_W, ONE_ICON_H,
                this);
            icons[i] = icon;
            // The widget ID is the level index, which onWidgetTap passes on as the level to open;
            // the disappear animation moves the icon by minus one screen width over 400 ms.
            icon.setAnimDisappear(
                        new AnimSet().setAnim(2,
                              new Anim1(0, -GLView.scrW, 400, Anim1.QUAD_IN)))
                 .setPosition(0, iconY)
                 .setWidgetID(i);
        }

        game.menusTitle.setState(1);
        dialogsMngr = new DlgsMngr(this, null, ConstCommon.DLG_THEME_DEFAULT);
    }
    //----------------------------------------------------------------------------------------------
    public final void appearAndUpdateStatus() {
        // The last level that is open but not completed wins, because later indices overwrite
        // earlier ones; if no level qualifies, the target stays 0.
        int idxNecessaryScroll = 0;
        for (int i = 0; i < CELLS_ON_Y; ++i) {
            icons[i].checkUpdateIconStatus();
            if (icons[i].isOpened()) {
                if (!icons[i].isCompleted()) {
                    idxNecessaryScroll = i;
                }
            }
        }
        // Unless the target is within the last half-screen of rows, scroll one row higher so a row
        // above it stays in view; e.g. 10 levels and 5 rows on screen give a threshold of 8, so
        // index 4 becomes 3 while 9 stays 9.
        if (idxNecessaryScroll < CELLS_ON_Y - CELLS_ON_SCR_Y / 2)
            --idxNecessaryScroll;
        ctrScrollVer.scrollToElement(idxNecessaryScroll);
        for (int i = 0; i < CELLS_ON_Y; ++i) {
            final int DURAT_MSEC = 400;
            // Delays follow a triangle wave over the row index, with a period of twice the rows
            // per screen; with 5 rows on screen, rows 0..10 get 0, 80, 160, 240, 320, 400, 320,
            // 240, 160, 80 and 0 ms.
            final int iterInv = CELLS_ON_SCR_Y * 2;
            int mod = i % iterInv;
            if (mod > CELLS_ON_SCR_Y) {
                mod = iterInv - mod;
            }
            final int delay = (int)(DURAT_MSEC * ((float)mod) / CELLS_ON_SCR_Y);
            icons[i].setAnimAppear(
                        new AnimSet().setAnim(2,
                      new Anim1(-GLView.scrW, 0, DURAT_MSEC, Anim1.QUAD_OUT)
                              .setStartDelay(delay)))
                 .setStateAppear();
        }
        game.menusTitle.scores.reinitValue();
    }
    //----------------------------------------------------------------------------------------------
    public boolean checkDisappear() {
        // True only when every icon reports state 0, which also holds for a pack with no levels.
        for (BtnMenuLevels icon : icons) {
            if (icon.getState() != 0) {
                return false;
            }
        }
        return true;
    }
    //----------------------------------------------------------------------------------------------
    public void update(int msecElapsed) {
        BackGnd.Update(msecElapsed);

        // Advances one unit per second; once it goes above 1 the integer part is dropped, e.g.
        // 1.25 becomes 0.25.
        shaderBrightTimer += 1f * msecElapsed / 1000;
        if (shaderBrightTimer > 1f) {
            shaderBrightTimer -= (int)shaderBrightTimer;
        }

        final float scrollY = ctrScrollVer.update(msecElapsed);
        if (curScrollY != scrollY) {
            curScrollY = scrollY;
            // range of rows that are visible at the current scroll position
            float y = -curScrollY - MAP_BORDER_XY;
            // The half-cell shift keeps a row in the range until half a cell beyond it has
            // scrolled past.
            y -= ONE_CELL_H / 2;
            float f = y / ONE_CELL_H;
            int firstRow = (int) f;
            // Negative values are floored rather than truncated, and the start is clamped to 0;
            // e.g. scroll 0, a cell of 220 and 5 rows on screen give f = -0.5, firstRow -1, start
            // 0 and end -1 + 5 + 2 = 6.
            if (f < 0) {
                if (firstRow != f)
                    --firstRow;
                iScrYStart = 0;
            } else {
                iScrYStart = firstRow;
            }
            // Two extra rows cover the partly shown rows at both edges, and the end is clamped to
            // the level count.
            iScrYEnd = firstRow + CELLS_ON_SCR_Y + 2;
            if (iScrYEnd > CELLS_ON_Y) {
                iScrYEnd = CELLS_ON_Y;
            }
        }
        // Every icon is updated, not just the visible ones, so the animations of off-screen rows
        // keep running.
        for (int i = 0; i < CELLS_ON_Y; ++i) {
            MyWidget ico = icons[i];
            if (ico != null) {
                ico.update(msecElapsed);
            }
        }
        game.menusTitle.update(msecElapsed);
        dialogsMngr.update(msecElapsed);
    }
    //----------------------------------------------------------------------------------------------
    public void draw() {

        BackGnd.Draw();

        final float scrollY = curScrollY;

        for (int i = iScrYStart; i < iScrYEnd; ++i) {
            MyWidget ico = icons[i];
            if (ico != null) {
                // Icons are placed below the title panel and moved by the current scroll offset.
                ico.draw(0, PANEL_Y0 + scrollY);
            }
        }
        // A second pass draws the type marks of the same visible rows with shader program 2, using
        // the timer as its time input.
        Program.SetShadersProg(2);
        Program.SetTime(shaderBrightTimer);
        for (int i = iScrYStart; i < iScrYEnd; ++i) {
            BtnMenuLevels ico = icons[i];
            if (ico != null) {
                ico.drawIconType();
            }
        }
        // Restores the default program before the title and dialogs are drawn.
        Program.ResetShaderProg();

        game.menusTitle.draw();

        dialogsMngr.draw();

    }
    //----------------------------------------------------------------------------------------------
    public boolean checkTouch(int action, float x, float y) {
        // An open dialog is modal: it receives the touch and nothing beneath it does.
        if (dialogsMngr.hasDialogs()) {
            return dialogsMngr.checkTouch(action, x, y);
        }

        if (game.menusTitle.checkTouch(action, x, y)) {
            return true;
        }

        boolean handled = false;
        for (int i = iScrYStart; i < iScrYEnd; ++i) {
            MyWidget ico = icons[i];
            if (ico != null) {
                // The touch y is made relative to the panel top, and the scroll offset is passed
                // so each icon can match its scrolled position; the first icon that handles the
                // touch ends the loop.
                if (ico.checkTouch(action, x, y - PANEL_Y0, 0, -curScrollY)) {
                    handled = true;
                    break;
                }
            }
        }

        // the scroller always receives the touch, even when an icon handled it
        if (ctrScrollVer != null) {
            return handled | ctrScrollVer.checkTouch(action, x, y - PANEL_Y0);
        }
        return handled;
    }
    //----------------------------------------------------------------------------------------------
    public boolean keyDownBack() {
        if (dialogsMngr.hasDialogs()) {
            return dialogsMngr.keyDownBack();
        }
        // With no dialog open, back starts the exit animation of all rows, asks the game for state
        // 22 and always reports the key as handled.
        SoundsShort.play(2);
        for (BtnMenuLevels icon : icons) {
            icon.setStateDisappear();
        }
        game.setNextState(22);
        return true;
    }
    //----------------------------------------------------------------------------------------------
    @Override
    public void onWidgetTap(MyWidget callerWgt, final int wgtId) {
        if (callerWgt instanceof BtnMenuLevels) {
            BtnMenuLevels btn = (BtnMenuLevels) callerWgt;
            int idxLevel = wgtId;
            // For an opened level, all rows slide out and the game moves to the cars menu for this
            // level index.
            if (btn.isOpened()) {
                for (int i = 0; i < CELLS_ON_Y; ++i) {
                    icons[i].setStateDisappear();
                }
                game.toMenuCarsFromMenuLevels(idxLevel);
                SoundsShort.play(3);
            } else {
                // For a locked level, the dialog shows how many more guessed cars are needed; e.g.
                // 30 required and 12 guessed gives 18.
                final int numNecessary = btn.getLevel().numCarsForOpen;
                final int numHas = GameData.GetNumGuessedCars();
                final int numNeed = numNecessary - numHas;
                Dlg dlg = new Dlg(300)
                      .addText1LineWLine(Texts.DLG_LEVEL_LOCKED1,
                              0xFFFF2020,
                              4, 0xFF808080)
                      .addText(Texts.DLG_LEVEL_LOCKED2 + '\n' + numNeed + ' '
                                           + Texts.DLG_LEVEL_LOCKED3,
                              8.0f,
                              0xFFFFC040
                      )
                      .setBtnPosit(Texts.DLG_BTN_OK);
                dialogsMngr.pushDialog(dlg);
                SoundsShort.play(5);
            }
        }
    }
    //--------------------------------------------------------------------------------
    @Override
    public boolean onDialogTap(final IDlg dlg, final int idBtn) {
        // Dialog 300 is the locked-level notice built in onWidgetTap; every tap is reported as
        // handled.
        if (dlg.getId() == 300/*dialog error*/) {
            SoundsShort.play(3);
        }
        return true;
    }
    //--------------------------------------------------------------------------------
}
