/*
 * Builds and runs the main menu screen: four vertically stacked menu icons, an optional
 * app-version button in the bottom-right corner, and a dialog manager that holds the settings,
 * reset-confirm and exit-confirm dialogs. The owning game drives it through update, draw,
 * checkTouch and keyDownBack. Taps come back through onWidgetTap and onDialogTap, because this
 * object is registered as the listener for both the widgets and the dialogs. Choosing a menu entry
 * starts the icons' disappear animations and asks the game for its next state, and checkDisappear
 * reports when every widget is back in state 0. An open dialog takes priority over the menu for
 * both touches and the back key.
 */
package mobi.obdavia.carsquiz;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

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
import mobi.obdavia.carsquiz.elems.ConstCommon;
import mobi.obdavia.carsquiz.elems.MainActElems;
import mobi.obdavia.carsquiz.elems.Texts;
import mobi.obdavia.gui.BackGnd;
import mobi.obdavia.gui.BtnMenuMain;

/**
 * Icon ids are ID_BTN_BASIC plus the icon index 0..3, so the four menu ids must stay consecutive
 * for the position loop and the tap switch to agree.
 */
public class MenuMain implements MyWidget.WidgetTouchListener, DlgsMngr.DialogTouchListener {
    //============================================================

    private static final int
            ID_BTN_BASIC = 650,
            ID_BTN_BONUS = 651,
            ID_BTN_ABOUT = 652,
            ID_BTN_SETS = 653,

    ID_BTN_APP_VER = 700;

    //--------------------

    public final MyGame game;
    /**
     * Holds exactly four icons, and icon i gets widget id ID_BTN_BASIC + i.
     */
    public final BtnMenuMain[] icons;
    /**
     * Null when the installed package's version name could not be read.
     */
    public final MyBtn btnAppVersion;

    //--------------------

    public final float TitleH;

    /**
     * Owns the stack of open dialogs; while it holds any, touches and the back key go to it
     * instead of the menu.
     */
    public final DlgsMngr dialogsMngr;
    public final Dlg dlgMainSettings, dlgExitConfirm;

    //============================================================

    public MenuMain(MyGame game) {
        this.game = game;

        // Uses the title height for title state 0, the same state set at the end of the
        // constructor; the icons are laid out in Game.viewHeight minus this height.
        TitleH = game.menusTitle.getTitleHeight(0);
        //--------------------
        final float availableHeight = Game.viewHeight - TitleH;

        //--------------------

        if (Texts.MAIN_MENU_BTNS_LABELS.length != 4) {
            // Integer division by zero throws ArithmeticException, which aborts construction
            // unless the label array holds exactly four entries, matching the four icons built
            // below.
            int err = 1 / 0;
        }

        //--------------------

        final float wIcon = GLView.scrW * 0.8f;
        // The icon height is returned by the shared icon setup for the given width, so the layout
        // uses that value rather than a fixed height.
        final float hIcon = BtnMenuMain.InitIconsCommonParams(wIcon);

        //--------------------

        icons = new BtnMenuMain[4];

        //--------------------
        for (int i = 0; i < icons.length; i++) {

            icons[i] = new BtnMenuMain(game, this, wIcon, hIcon, i, this);
        }

        //--------------------

        final float dy_EmptySpaces = (availableHeight - hIcon * icons.length) / (icons.length - 0.5f);
        // Leaves a full gap above the first icon and below the last, with half gaps between icons:
        // 2 full gaps plus 3 half gaps make 3.5 gaps. Example: availableHeight 1000 and hIcon 200
        // give a gap of 200 / 3.5 ≈ 57.1 and a step dy ≈ 228.6, so the last icon ends 57.1 above
        // the bottom.
        final float dy = dy_EmptySpaces * 0.5f + hIcon;

        //--------------------

        final float x = (GLView.scrW - wIcon) / 2;
        // The first icon starts one full gap below the title, and x centres the 0.8·scrW wide
        // icons horizontally.
        final float y = TitleH + dy_EmptySpaces;



        //--------------------

        for (int i = 0; i < icons.length; i++) {
            icons[i].setWidgetID(ID_BTN_BASIC + i).setPosition(x, y + dy * i);
        }

        //--------------------

        setTransAnims(true);

        //--------------------

        dialogsMngr = new DlgsMngr(this, null, ConstCommon.DLG_THEME_DEFAULT);
        // The settings dialog is built once and reused, and onWidgetTap refreshes its sound
        // switcher each time it is opened.
        dlgMainSettings = createDlgSettings();

        // The exit-confirm dialog has id 102. Its positive button is labelled No and its negative
        // button Yes, so onDialogTap exits only on id 2, the negative button.
        dlgExitConfirm = new Dlg(102).addText1Line(Texts.DLG_EXIT_CONFIRM, 0xFF_FF_FF_FF).setBtnPosit(Texts.DLG_BTN_NO).setBtnNegat(Texts.DLG_BTN_YES).useKeyBackAsUniqueBtn();

        //--------------------

        {
            // Stays null when the package lookup fails, which also leaves btnAppVersion null.
            String app_version_label = null;

            //--------------------

            try {
                final Context context = GLView.activity.getApplicationContext();
                String packageName = context.getPackageName();
                // The label is "V." followed by a space and the versionName that PackageManager
                // reports for this package.
                app_version_label = "V." + ' ' + GLView.activity.getPackageManager().getPackageInfo(packageName, 0).versionName;

            } catch (PackageManager.NameNotFoundException e) {
            }

            //--------------------

            if (app_version_label != null) {
                final float w = GLView.scrW * 0.25f;
                // The button is a quarter of the screen width and 5% of the screen height.
                final float h = GLView.scrH * 0.05f;

                btnAppVersion = MyBtn.Btn_Label(this, w, h, 0).initFrameSimpleRect(0, 0, 0, 0).initLabel(app_version_label, 0, 1, 0xFF_00_00_00, 0xFF_00_00_00);
                // Puts the button in the bottom-right corner of the game view, above the banner.
                btnAppVersion.setPosition(GLView.scrW - w, Game.viewHeight - h);
                // Appear runs a 400 ms ease-out from h to 0 on channel 3, and disappear runs the
                // reverse with ease-in. Here h is the button's own height.
                btnAppVersion.setAnimAppear(new AnimSet().setAnim(3, new Anim1(h, 0, 400, Anim1.QUAD_OUT)));
                btnAppVersion.setAnimDisappear(new AnimSet().setAnim(3, new Anim1(0, h, 400, Anim1.QUAD_IN)));

                //--------------------

                btnAppVersion.setWidgetID(ID_BTN_APP_VER);

            } else {
                btnAppVersion = null;
            }
        }

        //--------------------

        game.menusTitle.setState(0);
    }

    /**
     * Builds settings dialog 100 with an OK positive button and three content buttons with ids 3,
     * 4 and 5 (sound, language, reset), which onDialogTap handles by those ids.
     */
    public final Dlg createDlgSettings() {
        final Dlg dlg = new Dlg(100).addText1LineWLine(Texts.BTN_SETS, 0xFF_F0_F0_00, 4, 0xFF_80_80_80).
                setBtnPosit(Texts.DLG_BTN_OK);

        //--------------------
        for (int i = 0; i < 3; i++) {
            final int btnId = 3 + i;
            if (i == 2) {
                // Only the third button, reset, gets the extra colour arguments.
                dlg.addBtn(btnId, 0x00_C0_00_00, 0x00_66_00_00, 0.8f, 0.1f);

            } else {
                dlg.addBtn(btnId, 0.8f, 0.1f);
            }
            final Dlg.ContentButton button = dlg.searchContentBtnById(btnId);
            button.setBtnLabel(Texts.BTNS_SETTINGS[i], 0xFF_000000, 0xFF_80_80_80);
            button.setBtnContentAligns(true, 1, 4).setBtnContentBordersPx(GLView.scrW * .025f);

            switch (i) {
                case 0:
                    // The sound switcher starts on when sound is not muted, and image 14 is its
                    // off state.
                    button.setBtnIcon("Gui/gui_elems", 15, 0x00_FF_FF_FF).
                            setBtnSwitcherOff(14, 0x00_80_80_80).setBtnSwitcherState(!SoundsShort.isMuted());
                    break;

                case 1:
                    button.setBtnIcon("Gui/gui_elems", 11, 0x00_FF_FF_FF);
                    break;

                case 2:
                    button.setBtnIcon("Gui/gui_elems", 12, 0x00_BF_60_60);
                    break;
            }
        }

        return dlg;
    }

    //============================================================

    public void appearAndUpdateStatus() {
        //--------------------

        for (BtnMenuMain icon : icons) {
            icon.setStateAppear();
        }
        if (btnAppVersion != null) {
            btnAppVersion.setStateAppear();
        }
    }

    /**
     * Rebuilds the icons' appear and disappear animations; isBack picks the side, making dx
     * negative for true and positive for false.
     */
    public final void setTransAnims(boolean isBack) {
        // The magnitude is scrW minus the 0.1·scrW side margin, i.e. 0.9·scrW, which equals the
        // icon's x (0.1·scrW) plus its width (0.8·scrW). Example: scrW 1000 with isBack true gives
        // dx = -900.
        final float dx = (isBack ? -1 : 1) * (GLView.scrW - (GLView.scrW - GLView.scrW * 0.8f) / 2);

        //--------------------
        for (int i = 0; i < icons.length; i++) {
            // Appear is staggered by 400·i/4 ms, so icons 0..3 start at 0, 100, 200 and 300 ms,
            // while disappear has no delay.
            icons[i].setAnimAppear(new AnimSet().setAnim(2, new Anim1(dx, 0, 400, Anim1.QUAD_OUT).setStartDelay((int) (400 * i / 4f))));
            icons[i].setAnimDisappear(new AnimSet().setAnim(2, new Anim1(0, dx, 400, Anim1.QUAD_IN)));
        }
    }

    public final void setDisappear() {
        //--------------------

        for (BtnMenuMain icon : icons) {
            icon.setStateDisappear();
        }
        if (btnAppVersion != null) {
            btnAppVersion.setStateDisappear();
        }
    }

    /**
     * Returns true only when every icon and the version button report state 0.
     */
    public boolean checkDisappear() {
        for (BtnMenuMain icon : icons) {
            if (icon.getState() != 0) {
                return false;
            }
        }

        return (btnAppVersion.getState() == 0);
    }

    //============================================================

    public void update(int dt) {
        BackGnd.Update(dt);

        //--------------------

        for (BtnMenuMain icon : icons) {
            icon.update(dt);
        }

        if (btnAppVersion != null) {
            btnAppVersion.update(dt);
        }
        game.menusTitle.update(dt);

        //--------------------

        dialogsMngr.update(dt);
    }

    //------------------------------------------------------------

    public void draw() {
        // Draws back to front: background, title, icons, version button, then dialogs on top.
        BackGnd.Draw();
        //--------------------

        game.menusTitle.draw();

        //--------------------

        for (BtnMenuMain icon : icons) {
            icon.draw();
        }

        if (btnAppVersion != null) {
            btnAppVersion.draw();
        }

        //--------------------

        dialogsMngr.draw();
    }

    //============================================================

    public boolean checkTouch(int action, float x, float y) {
        // While any dialog is open it receives every touch, and the menu behind it gets none.
        if (dialogsMngr.hasDialogs()) {
            return dialogsMngr.checkTouch(action, x, y);
        }

        //--------------------

        for (BtnMenuMain icon : icons) {
            if (icon.checkTouch(action, x, y)) {
                return true;
            }
        }

        //--------------------

        return (btnAppVersion != null && btnAppVersion.checkTouch(action, x, y));
    }

    /**
     * With no dialog open, back plays sound 2 and pushes the exit confirmation instead of leaving
     * directly. With a dialog open, the manager's result is returned.
     */
    public boolean keyDownBack() {
        if (dialogsMngr.hasDialogs()) {
            return dialogsMngr.keyDownBack();
        }

        //--------------------

        SoundsShort.play(2);
        dialogsMngr.pushDialog(dlgExitConfirm);

        //--------------------

        return true;
    }

    //=====================================================

    @Override
    public void onWidgetTap(MyWidget widget, int id) {
        // Plays sound 3 before dispatching every tap, including taps whose id matches no case.
        SoundsShort.play(3);
        //--------------------

        if (widget instanceof BtnMenuMain) {
            switch (id) {
                case ID_BTN_BASIC:
                    // The basic and bonus entries use isBack true and About uses false, so the
                    // icons leave toward opposite sides before the game switches to the given
                    // state.
                    setTransAnims(true);
                    setDisappear();

                    //--------------------

                    game.setNextState(12);
                    break;

                case ID_BTN_BONUS:
                    setTransAnims(true);
                    setDisappear();

                    //--------------------

                    game.setNextState(51);
                    break;

                case ID_BTN_ABOUT:
                    setTransAnims(false);
                    setDisappear();

                    //--------------------

                    game.setNextState(81);
                    break;

                case ID_BTN_SETS:
                    // Re-reads the mute state each time before showing the dialog, so the switcher
                    // matches the current setting even if it changed since the dialog was built.
                    dlgMainSettings.searchContentBtnById(3).setBtnSwitcherState(!SoundsShort.isMuted());
                    dialogsMngr.pushDialog(dlgMainSettings);
                    break;
            }

            //--------------------

        } else if (widget instanceof MyBtn) {
            switch (id) {
                case ID_BTN_APP_VER:
                    final Context context = GLView.activity.getApplicationContext();
                    String packageName = context.getPackageName();

                    try {
                        // Opens this package's page through a market: URI; if no activity handles
                        // it, the exception is swallowed and nothing happens.
                        GLView.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        // no app-store application on the device
                    }

                    break;
            }
        }
    }

    //------------------------------------------------------------

    @Override
    public boolean onDialogTap(IDlg dialog, int id) {
        // Dispatches by dialog id: 100 is settings, 101 is reset confirm and 102 is exit confirm.
        switch (dialog.getId()) {
            case 100:
                boolean closeDialog = false;
                switch (id) {
                    // Only this id sets closeDialog, so the other settings buttons that reach the
                    // end return false.
                    case 1:
                        // Close btn
                        closeDialog = true;
                        break;

                    case 3:
                        // Sound On btn
                        //--------------------
                        final Dlg dlg = (Dlg) dialog;
                        final Dlg.ContentButton button = dlg.searchContentBtnById(3);
                        // Example: with the switcher on, setMute(true) mutes sound and the
                        // switcher is turned off; the next tap reverses both.
                        final boolean state = button.isBtnSwitcherStateOn();

                        //--------------------

                        SoundsShort.setMute(state);
                        button.setBtnSwitcherState(!state);
                        break;

                    case 4:
                        // Language btn
                        //--------------------

                        MainActElems.activity.getLang().initDialogSelectLanguage(MainActElems.activity);
                        break;

                    case 5:
                        // Reset btn
                        //--------------------
                        SoundsShort.play(1);
                        // Reset confirmation 101 uses the warning theme and is pushed over the
                        // settings dialog; returning early here skips the shared tap sound at the
                        // end.
                        final IDlg dlgConfirmReset = new Dlg(101).addText(Texts.DLG_RESET_CONFIRM).setBtnPosit(Texts.DLG_BTN_YES).setBtnNegat(Texts.DLG_BTN_NO);
                        dlgConfirmReset.setTheme(ConstCommon.DLG_THEME_WARNING);

                        //--------------------
                        dialogsMngr.pushDialog(dlgConfirmReset);
                        SoundsShort.play(1);
                        return true;
                }

                //--------------------
                SoundsShort.play(3);
                return closeDialog;

            //--------------------------------------

            case 101:
                // Id 1 is the positive button, labelled Yes; it clears saved progress and
                // reinitialises game data, while any other id just returns.
                if (id == 1) {
                    //--------------------

                    GameData.ClearProgress();
                    GameData.InitGameData();
                    SoundsShort.play(3);
                }
                return true;

            case 102:
                SoundsShort.play(3);
                //--------------------------------------

                if (id == 2) {
                    // Id 2 is the negative button, which this dialog labels Yes.
                    MainActElems.activity.exit();
                }
                return true;
        }

        // Dialog ids not listed above also return true.
        return true;
    }
}
