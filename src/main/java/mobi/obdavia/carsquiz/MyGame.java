/*
 * Runs the whole quiz as one integer state machine. setNextState asks for a state, and goNextState
 * runs the one-time entry work for it: building or re-showing a menu, resetting the title, or
 * starting a screen swirl. update, draw, checkTouch and keyDownBack each switch on the current
 * state to choose which menu, game screen or transition gets the frame's time, drawing, touches
 * and back key. Transition states keep the outgoing screen running until it reports it has
 * disappeared, or until the screens changer is back in phase 0, and then request the target state.
 * Dialogs are updated and drawn after the active screen, and while any is shown they take all
 * touches and the back key. HTTP replies, dialog taps, the 60-second timer and share requests come
 * in through the listener methods and push dialogs, data or state changes into the same loop.
 */
package mobi.obdavia.carsquiz;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import mobi.teldebex.gamelib.ActivityTemplate;
import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimX;
import mobi.teldebex.gamelib.Elems.GlobalTimer;
import mobi.teldebex.gamelib.Elems.HTTPThread;
import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.Program;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.Dlg;
import mobi.teldebex.gamelib.GUI.DlgAge;
import mobi.teldebex.gamelib.GUI.DlgsMngr;
import mobi.teldebex.gamelib.GUI.IDlg;
import mobi.teldebex.gamelib.GUI.MyViewImage;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.GUI.WaitingForegnd;
import mobi.teldebex.gamelib.Game;
import mobi.teldebex.gamelib.IO.MyLog;
import mobi.teldebex.gamelib.MyTools;
import mobi.teldebex.gamelib.Parts.ParticlesNew;
import mobi.teldebex.gamelib.Sound.SoundsShort;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.editor.Editor;
import mobi.obdavia.carsquiz.elems.AskFriends;
import mobi.obdavia.carsquiz.elems.ConstCommon;
import mobi.obdavia.carsquiz.elems.MainActElems;
import mobi.obdavia.carsquiz.elems.ServerWorker;
import mobi.obdavia.carsquiz.elems.Texts;
import mobi.obdavia.gui.BackGnd;
import mobi.obdavia.gui.BtnMenuLeaderboard;
import mobi.obdavia.gui.MenusTitle;
import mobi.obdavia.gui.ScreensChanger;

/**
 * Besides driving the game, the class is the listener for widget taps, the global timer, the
 * dialogs, HTTP replies and the age dialog, so all of those callbacks arrive here.
 */
public class MyGame extends Game implements MyWidget.WidgetTouchListener, GlobalTimer.GlobalTimerListener,
        DlgsMngr.DialogTouchListener, HTTPThread.IHTTPListener, DlgAge.IDlgAgeListener {

    /**
     * Shadow offset, in pixels, used by the DrawShadowed helpers. The constructor sets it to 0.4%
     * of the screen width, so a 1080-pixel-wide screen gives 4.32. It is static so the static
     * helpers can read it.
     */
    public static float MaskDXY;

    /**
     * Created with this as the tap listener, so taps on any pushed dialog arrive at onDialogTap.
     */
    public final DlgsMngr dialogsMngr;
    public Resources resrc;
    public Activity activity;

    /**
     * Overlay used for loading and for waiting on HTTP replies. It is null until state 1.
     * checkTouch and keyDownBack pass nothing to the screens while it is null or visible.
     */
    public WaitingForegnd waitingForegnd;

    /**
     * Created in state 2. Its phases, 0 to 3 from getState, decide what update and draw do in
     * states 41, 42, 43, 61 and 62.
     */
    public ScreensChanger screensChanger;
    /**
     * Particle effect attached to award-themed dialogs. It is created in state 2, so it is null
     * before then.
     */
    public ParticlesNew particlesDlg;

    // states
    // 0 - start
    // 1 - create waiting foreground
    // 2 - init sounds, particles & game data, ask user age
    // 3 - wait for user age, init ads
    // 5, 6 - go to main menu
    // 7 - create editor

    // 10 - Menu Main
    // 11 - Menu select Pack
    // 12 - From Menu Main to Menu select Pack
    // 13 - From Menu select Pack to Menu Main
    // 20 - Menu Select Level
    // 21 - From Menu select Pack to Menu select Level
    // 22 - From Menu select Level to Menu select Pack
    // 30 - Menu Select Car
    // 31 - From Menu select Level to Menu select Car
    // 32 - From Menu select Car to Menu select Level
    // 40 - GamePlay
    // 41 - From Menu select Car to GamePlay
    // 42 - From GamePlay to Menu select Car
    // 43 - From GamePlay to Menu select Level

    // 50 - Menu select Time Packs
    // 51 - From Menu Main to Menu Time Packs
    // 52 - From Menu Time Packs to Menu Main

    // 60 - game play time
    // 61 - From Menu time pack to game play time
    // 62 - From Game play time to time packs menu

    // 70 - leaderboard
    // 71 - from time packs menu to leader board
    // 72 - from leader board to time packs menu

    // 80 - Gallery marks
    // 81 - from main menu to mark gallery menu
    // 82 - from mark gallery to main menu

    // 90 - Models gallery Menu
    // 91 - From Mark gallery menu to Models gallery menu
    // 92 - From Models gallery menu to Mark gallery menu

    // 100 - Pics Editor

    public MenuMain menuMain;

    /**
     * Each menu and game screen below is built on entry to the state that leads into it, and is
     * kept afterwards so a return transition can re-show the same object.
     */
    public MenuSelectPack menuSelectPack;
    public MenuSelectLevel menuSelectLevel;
    public MenuSelectCar menuSelectCars;
    public GamePlay gamePlay;

    public MenuSelectTimePacks menuSelectTimePacks;
    public GamePlayTime gamePlayTime;
    public MenuLeaderBoard menuLeaderBoard;
    /**
     * Filled from the reply to request 10. State 71 builds the leaderboard menu from it.
     */
    public BtnMenuLeaderboard.LBData lBData;

    public MenuGalleryMarks menuGalleryMarks;
    public MenuGalleryModels menuGalleryModels;
    /**
     * Set by toMenuGallefyModelsFromMenuGalleryMarks before state 91, whose entry builds the
     * models gallery for this mark.
     */
    public GameData.Mark curMarkGallery;

    public Editor editor;

    /**
     * Counts returns from a game screen that reach the ad step. A full-screen ad is tried when the
     * count is even, so on the 2nd, 4th, 6th return and so on.
     */
    public int countTransFromBreakForFullAd = 0;
    /**
     * Static count of entries to state 10. The new-version notice checks it before the increment,
     * so it can show on entries 1, 4, 7 and so on.
     */
    public static int countViewMainMenu = 0;
    public final MenusTitle menusTitle;
    public DlgAge dlgAge;
    /**
     * A value below 1 means the age is unknown, and state 3 waits until it becomes positive.
     */
    public int age = 0;
    public int afterLoadingSubState = 0;

    /**
     * curPackId, curLevelId and curLevelCarIndex carry the player's picks forward. They are read
     * when states 21, 31, 41, 61 and 43 build the next screen.
     */
    public int curPackId = 0;
    public int curLevelId = 0;
    public int curLevelCarIndex = 0;
    /**
     * The pending share operation, where 0 means none. startShareitOperation sets it, and
     * updateShareitOperations carries it out and resets it at the end of an update.
     */
    public int curShareOperId;

    /**
     * Only the pieces needed before the first update are built here. Sounds, particles, game data,
     * the screens changer and the age check come later, in update states 1 to 3.
     */
    public MyGame(final ActivityTemplate _activity, final int vX, final int vY, final int vW, final int vH, final Context loadDataContext) {
        super(loadDataContext, vX, vY, vW, vH);

        Program.SetTextureFilterLinear(true);
        this.curShareOperId = 0;
        this.activity = _activity;
        this.setNextState(0);

        dialogsMngr = new DlgsMngr(this, null, ConstCommon.DLG_THEME_DEFAULT);
        menusTitle = new MenusTitle(this);
        // For example, a screen 1000 pixels wide gives a shadow offset of 4 pixels.
        MaskDXY = GLView.scrW * 0.004f;

        this.resrc = loadDataContext.getResources();
    }

    /**
     * Draws the sprite twice: first shifted by MaskDXY using the particle pre-blend as a shadow,
     * then at (x, y) with alpha blending on top. The order keeps the shadow underneath, and the
     * method always leaves alpha blending set.
     */
    public static void DrawShadowedSpr(Sprite2D spr, float x, float y) {
        AtlasManager.setBlendForParticlesPre();
        spr.draw(x + MaskDXY, y + MaskDXY);
        AtlasManager.setBlendWithAlfa();
        spr.draw(x, y);
    }

    /**
     * Shadowed drawing, as in DrawShadowedSpr, applied to every line of the string with the given
     * alignment. It also ends with alpha blending set.
     */
    public static void DrawShadowedTextAll(MyString mStr, float x, float y, int align) {
        AtlasManager.setBlendForParticlesPre();
        mStr.drawLinesAll(x + MaskDXY, y + MaskDXY, align);
        AtlasManager.setBlendWithAlfa();
        mStr.drawLinesAll(x, y, align);
    }

    public static void DrawShadowedText1st(MyString mStr, float x, float y, int hAlign) {
        AtlasManager.setBlendForParticlesPre();
        mStr.drawLine(x + MaskDXY, y + MaskDXY, 0, hAlign);
        AtlasManager.setBlendWithAlfa();
        mStr.drawLine(x, y, 0, hAlign);
    }

    /**
     * Entry actions run once per state change; the per-frame work for the same state is in update.
     * When the log line is written, state still holds the old value.
     */
    @Override
    public void goNextState(final int newState) {
        MyLog.i("MG:goNxSt", state + " > " + newState);

        // init actions for new state
        switch (newState) {
            case 0:
                GLView.__setClearColor(0xFF000000);
                BackGnd.Init();
                break;
            case 6:
                this.menuMain = new MenuMain(this);
                break;
            case 10:
                // every third view of the main menu reminds about a new version
                if (ServerWorker.needUpdateApp && countViewMainMenu % 3 == 0) {
                    // Dialog id 103 is handled in onDialogTap, where its positive button opens the
                    // store page for the update.
                    Dlg dlg = new Dlg(103)
                            .addText1LineWLine(Texts.DLG_NEW_VERS_1, 0xFFFFFF00, 4, 0xFF808080)
                            .addText(Texts.DLG_NEW_VERS_2, 4.5f, 0xFFC0C0C0)
                            .addText(Texts.DLG_NEW_VERS_3, 6f, 0xFFA0FFA0)
                            .setBtnPosit(Texts.DLG_BTN_UPDATE)
                            .setBtnNegat(Texts.DLG_BTN_LATER);
                    dlg.activateParticles(particlesDlg, 0.05f).setTheme(ConstCommon.DLG_THEME_AWARDS);
                    dialogsMngr.pushDialog(dlg);
                    SoundsShort.play(4);
                }
                // The increment comes after the check, so the very first entry, with a count of 0,
                // can show the notice.
                countViewMainMenu++;
                this.menuMain.appearAndUpdateStatus();
                break;
            // State 11 re-shows the pack menu built in state 12. It is reached from 12, or from 22
            // when coming back from the levels.
            case 11:
                this.menuSelectPack.appearAndUpdateStatus();
                break;
            // The pack menu is built on entry to 12, while update in 12 keeps the main menu
            // animating out until it has disappeared.
            case 12:
                this.menuSelectPack = new MenuSelectPack(this);
                break;
            // Only the title changes here. The pack menu animates out during update, and then
            // state 10 re-shows the main menu.
            case 13:
                menusTitle.setState(0);
                break;
            case 20:
                this.menuSelectLevel.appearAndUpdateStatus();
                break;
            case 21:
                this.menuSelectLevel = new MenuSelectLevel(this, this.curPackId);
                break;
            case 22:
                menusTitle.setState(1);
                break;
            // Unlike the other menus, the cars menu is built for the chosen pack and level and
            // starts appearing right away, while update in 31 still lets the level menu finish
            // disappearing.
            case 31:
                GameData.Level level = GameData.GetLevelInfo(curPackId, curLevelId);
                this.menuSelectCars = new MenuSelectCar(this, level);
                this.menuSelectCars.appearAndUpdateStatus();
                break;
            case 32:
                menusTitle.setState(1);
                break;
            // Only the swirl starts here. GamePlay is created later, when the changer reaches
            // phase 2 during update.
            case 41:
                screensChanger.startWithColor(0xFF000000);
                break;
            // The cars menu is re-shown before the swirl starts, so it is ready when the changer
            // updates and draws it in phases 3 and 0.
            case 42:
                menusTitle.setState(2);
                this.menuSelectCars.appearAndUpdateStatus();
                screensChanger.startWithColor(0xFF000000);
                break;
            case 43:
                menusTitle.setState(1);
                screensChanger.startWithColor(0xFF000000);
                break;
            case 50:
                this.menuSelectTimePacks.appearAndUpdateStatus();
                break;
            case 51:
                this.menuSelectTimePacks = new MenuSelectTimePacks(this);
                break;
            case 52:
                menusTitle.setState(0);
                break;
            case 61:
                screensChanger.startWithColor(0xFF000000);
                break;
            case 62:
                menusTitle.setState(4);
                this.menuSelectTimePacks.appearAndUpdateStatus();
                screensChanger.startWithColor(0xFF000000);
                break;
            case 70:
                menuLeaderBoard.appearAndUpdateStatus();
                break;
            case 71:
                // The time packs menu is dismissed at once rather than animated out; the
                // leaderboard is built from lBData, set by the request 10 response.
                menuSelectTimePacks.disappearAll();
                menuLeaderBoard = new MenuLeaderBoard(this, lBData);
                break;
            case 72:
                menusTitle.setState(4);
                break;
            // Reached from 81 and from 92. When coming back from the models gallery, its car
            // textures are released first. It is still null on the first visit from the main menu.
            case 80:
                if (this.menuGalleryModels != null) {
                    this.menuGalleryModels.releaseCarsTextures();
                }
                this.menuGalleryMarks.appearAndUpdateStatus();
                break;
            case 81:
                this.menuGalleryMarks = new MenuGalleryMarks(this);
                break;
            case 82:
                menusTitle.setState(0);
                break;
            case 90:
                this.menuGalleryModels.appearAndUpdateStatus();
                break;
            case 91:
                this.menuGalleryModels = new MenuGalleryModels(this, this.curMarkGallery);
                break;
            // States 1, 2, 3, 5, 7, 30, 40, 60, 92 and 100 have no entry work; they act only
            // through update and draw.
            default:
                break;
        }//case(state)
    }

    /**
     * Each of these helpers stores the selection first and then requests the transition state,
     * because the entry of that state or its update reads the stored value.
     */
    public void toMenuGallefyModelsFromMenuGalleryMarks(GameData.Mark mark) {
        curMarkGallery = mark;
        setNextState(91);
    }

    public void toMenuLevelsFromMenuPacks(int iPack) {
        curPackId = iPack;
        setNextState(21);
    }

    public void toMenuCarsFromMenuLevels(int iLev) {
        curLevelId = iLev;
        setNextState(31);
    }

    /**
     * The car index is read when GamePlay is created during the state 41 swirl.
     */
    public void toGameFromMenuCars(int iCar) {
        curLevelCarIndex = iCar;
        setNextState(41);
    }

    /**
     * Leaves normal game play for targetState; draw and update handle 42 and 43 as returns from
     * play. If the rate-it dialog is due, it is pushed instead of the ad step, and the ad counter
     * is left unchanged. The state change is requested either way, so the dialog appears over the
     * screen being entered.
     */
    public void fromGame(int targetState) {
        if (MainActElems.mainElements.checkNeedViewRateItDlg()) {
            // Dialog id 2. Its positive button starts request 1, and only a good reply to that
            // request opens the rating page.
            Dlg dlg = new Dlg(2)
                    .addText(Texts.DLG_MENU_LEV_RATEIT_TITLE, 7f, 0xFFFFFF00)
                    .addText1LineWLine(Texts.DLG_MENU_LEV_RATEIT_STARS, 0xFF40FF40, 4, 0xFF808080)
                    .addText(Texts.DLG_MENU_LEV_RATEIT_MSG1, 6f, 0xFFFF8000)
                    .addImage("Gui/gui_elems", 9, 0xFFFFFFFF, 0.3f, 0.075f, false)
                    .addText(Texts.DLG_MENU_LEV_RATEIT_MSG2, 7f, 0xFFFFFFFF)
                    .setBtnPosit(Texts.DLG_BTN_OK)
                    .setBtnNegat(Texts.DLG_BTN_LATER);
            dlg.activateParticles(particlesDlg, 0.05f).setTheme(ConstCommon.DLG_THEME_AWARDS);
            dialogsMngr.pushDialog(dlg);
            SoundsShort.play(4);
        } else {
            // full screen ad on every second return from the game
            if (++countTransFromBreakForFullAd % 2 == 0) {
                // The ad argument is 4 when returning to the cars menu, state 42, and 2 otherwise.
                // For example, the counter goes 3 to 4 on the fourth return, and an ad is tried
                // then.
                ActivityTemplate.activity.getAds().tryDisplayFullScreenAd(targetState != 42 ? 2 : 4, null);
            }
            SoundsShort.play(2);
        }
        setNextState(targetState);
    }

    public void toGameTimeFromMenuTimePacks(int iPack) {
        curPackId = iPack;
        setNextState(61);
    }

    /**
     * Every return from the timed game plays sound 2, counts toward ads, and goes to state 62. A
     * game that was broken off passes 4 to the ad call, and a finished game passes 2.
     */
    public void fromGameTime(boolean isBreaked, float timeSec) {
        SoundsShort.play(2);
        if (++countTransFromBreakForFullAd % 2 == 0) {
            ActivityTemplate.activity.getAds().tryDisplayFullScreenAd(isBreaked ? 4 : 2, null);
        }
        setNextState(62);
    }

    /**
     * HTTPThread.Update runs at the start of every update. Dialogs and pending share operations
     * are handled after the state's own work.
     */
    @Override
    public void update(final int dt) {
        HTTPThread.Update();

        switch (state) {
            // States 0, 1 and 2 each advance one step per update, so loading is spread over
            // separate updates.
            case 0:
                setNextState(1);
                break;
            case 1:
                waitingForegnd = new WaitingForegnd(0, 0xA0000000)
                        .setWaitingText(resrc.getString(R.string.loading), 0xFFFFFFFF)
                        .setVisible();
                setNextState(2);
                break;
            // Registers this as the global timer listener, which drives onTimer60sec. Then it
            // loads sounds, the changer, particles and game data, and hides the loading overlay.
            case 2:
                GlobalTimer.SetTimerListener(this);
                SoundsShort.initSounds(ConstCommon.arrR_Raw_sounds);

                screensChanger = new ScreensChanger(400, 400, "Gui/swirl");

                // particles
                particlesDlg = new ParticlesNew("Parts/rect_stars_fall_down.ps", "Parts/parts");
                GameData.InitGameData();
                waitingForegnd.setInvisible();
                this.age = ActivityTemplate.activity.getAds().getUserAge();
                // An age below 1 means the ads component has no age yet. The age dialog uses this
                // object as its listener, so the answer arrives through setAge.
                if (this.age < 1) {
                    dlgAge = new DlgAge(1111, this, 0, R.drawable.btn17);
                    dialogsMngr.pushDialog(dlgAge);
                }

                setNextState(3);
                break;
            // Stays in state 3 on every update until age is positive. Then it starts ads with that
            // age and moves on. A stored age lets this pass on the next update.
            case 3:
                if (this.age > 0) {
                    ActivityTemplate.activity.getAds().initAdmob(age);
                    this.setNextState(5);
                }
                break;
            // States 5 and 6 pass through in one update each. Entering 6 builds MenuMain, and
            // leaving 6 for 10 shows it.
            case 5:
                setNextState(6);
                break;
            case 6:
                setNextState(10);
                break;
            // Builds the editor on a grey clear colour, then hands control to state 100, where the
            // editor gets update, draw and touch.
            case 7:
                GLView.__setClearColor(0xFF808080);
                editor = new Editor(this);
                setNextState(100);
                break;
            case 10:
                menuMain.update(dt);
                break;
            case 11:
                menuSelectPack.update(dt);
                break;
            // Menu-to-menu transitions all follow this pattern: keep updating the outgoing menu
            // until checkDisappear is true, then request the state that shows the incoming one.
            case 12:
                menuMain.update(dt);
                if (menuMain.checkDisappear()) {
                    setNextState(11);
                }//if
                break;
            case 13:
                menuSelectPack.update(dt);
                if (menuSelectPack.checkDisappear()) {
                    setNextState(10);
                }//if
                break;
            case 20:
                menuSelectLevel.update(dt);
                break;
            case 21:
                menuSelectPack.update(dt);
                if (menuSelectPack.checkDisappear()) {
                    setNextState(20);
                }//if
                break;
            case 22:
                menuSelectLevel.update(dt);
                if (menuSelectLevel.checkDisappear()) {
                    setNextState(11);
                }//if
                break;
            case 30:
                menuSelectCars.update(dt);
                break;
            case 31:
                menuSelectLevel.update(dt);
                if (menuSelectLevel.checkDisappear()) {
                    setNextState(30);
                }//if
                break;
            case 32:
                menuSelectCars.update(dt);
                if (menuSelectCars.checkDisappear()) {
                    setNextState(20);
                }//if
                break;
            case 40:
                gamePlay.update(dt);
                break;
            // Changer phases in state 41: phase 2 creates GamePlay, phase 3 updates it at quarter
            // speed, and phase 0 means the swirl is finished. GamePlay must exist before phase 3,
            // because both update and draw use it from then on.
            case 41:
                screensChanger.update(dt);

                switch (screensChanger.getState()) {
                    case 0:
                        setNextState(40);
                        break;
                    case 2:
                        GameData.Level level = GameData.GetLevelInfo(curPackId, curLevelId);
                        gamePlay = new GamePlay(this, level, curLevelCarIndex);
                        screensChanger.setAppearClearColor(0xFF000000);
                        break;
                    case 3:
                        // Integer division, so a 16 ms step becomes 4 ms, and a step under 4 ms
                        // becomes 0.
                        gamePlay.update(dt / 4);
                        break;
                }//switch(state)
                break;
            // The reverse swirl: phase 1 keeps the game updating, phase 2 sets the clear colour,
            // phase 3 updates the cars menu at half speed, and phase 0 settles in state 30.
            case 42:
                screensChanger.update(dt);

                switch (screensChanger.getState()) {
                    case 0:
                        setNextState(30);
                        break;
                    case 1:
                        gamePlay.update(dt);
                        break;
                    case 2:
                        screensChanger.setAppearClearColor(0xFF000000);
                        break;
                    case 3:
                        menuSelectCars.update(dt / 2);
                        break;
                }//switch(state)
                break;
            // Same as state 42, but it lands on the level menu in state 20 and uses a different
            // clear colour.
            case 43:
                screensChanger.update(dt);

                switch (screensChanger.getState()) {
                    case 0:
                        setNextState(20);
                        break;
                    case 1:
                        gamePlay.update(dt);
                        break;
                    case 2:
                        screensChanger.setAppearClearColor(0xFFCCCCCC);
                        break;
                    case 3:
                        menuSelectLevel.update(dt / 2);
                        break;
                }//switch(state)
                break;
            case 50:
                menuSelectTimePacks.update(dt);
                break;
            case 51:
                menuMain.update(dt);
                if (menuMain.checkDisappear()) {
                    setNextState(50);
                }//if
                break;
            case 52:
                menuSelectTimePacks.update(dt);
                if (menuSelectTimePacks.checkDisappear()) {
                    setNextState(10);
                }//if
                break;
            case 60:
                gamePlayTime.update(dt);
                break;
            // Same flow as state 41, but phase 2 builds GamePlayTime for curPackId.
            case 61:
                screensChanger.update(dt);

                switch (screensChanger.getState()) {
                    case 0:
                        setNextState(60);
                        break;
                    case 2:
                        gamePlayTime = new GamePlayTime(this, this.curPackId);
                        screensChanger.setAppearClearColor(0xFF000000);
                        break;
                    case 3:
                        gamePlayTime.update(dt / 4);
                        break;
                }//switch(state)
                break;
            case 62:
                screensChanger.update(dt);

                switch (screensChanger.getState()) {
                    case 0:
                        setNextState(50);
                        break;
                    case 1:
                        gamePlayTime.update(dt);
                        break;
                    case 2:
                        screensChanger.setAppearClearColor(0xFF000000);
                        break;
                    case 3:
                        menuSelectTimePacks.update(dt / 2);
                        break;
                }//switch(state)
                break;
            case 70:
                menuLeaderBoard.update(dt);
                break;
            // On entry, state 71 dismisses the time packs menu at once, and this waits for it to
            // report it has disappeared before showing the leaderboard.
            case 71:
                menuSelectTimePacks.update(dt);
                if (menuSelectTimePacks.checkDisappear()) {
                    setNextState(70);
                }// if(disappear)
                break;
            case 72:
                menuLeaderBoard.update(dt);
                if (menuLeaderBoard.checkDisappear()) {
                    setNextState(50);
                }// if(disappear)
                break;
            case 80:
                menuGalleryMarks.update(dt);
                break;
            case 81:
                menuMain.update(dt);
                if (menuMain.checkDisappear()) {
                    setNextState(80);
                }//if
                break;
            case 82:
                menuGalleryMarks.update(dt);
                if (menuGalleryMarks.checkDisappear()) {
                    setNextState(10);
                }//if
                break;
            case 90:
                menuGalleryModels.update(dt);
                break;
            case 91:
                menuGalleryMarks.update(dt);
                if (menuGalleryMarks.checkDisappear()) {
                    setNextState(90);
                }//if
                break;
            case 92:
                menuGalleryModels.update(dt);
                if (menuGalleryModels.checkDisappear()) {
                    setNextState(80);
                }//if
                break;
            case 100:
                editor.update(dt);
                break;
            default:
                break;
        }

        // Dialogs are updated on every frame whatever the state, including during loading, where
        // the age dialog lives.
        dialogsMngr.update(dt);

        // A share requested through startShareitOperation is carried out here, at the end of an
        // update.
        updateShareitOperations();
    }

    /**
     * Operation 1 shares the app: it decodes app_icon.png, saves it to a file, and sends the share
     * text. Operations 2 and 3 share the current GamePlay car image with question text 0 or 1, and
     * send only if saving the image worked, so they need gamePlay to exist. Any id is reset to 0
     * afterwards.
     */
    public final void updateShareitOperations() {
        if (curShareOperId != 0) {
            switch (curShareOperId) {
                case 1:
                    byte[] arrImgBytes = MyTools.loadByteArray("app_icon.png", 0);
                    Bitmap bmpIcon = BitmapFactory.decodeByteArray(arrImgBytes, 0, arrImgBytes.length);
                    AskFriends.SaveBitmapToFile(activity, bmpIcon);
                    AskFriends.SendComplex2(activity, Texts.TEXT_SHARE_APP, true);
                    break;
                case 2:
                case 3:
                    // Operation 2 selects text 0, and operation 3 selects text 1.
                    int correspTextNum = curShareOperId == 2 ? 0 : 1;
                    if (this.gamePlay.shareCarImage(activity)) {
                        AskFriends.SendComplex2(activity, Texts.TEXTS_SHARE_QUESTION[correspTextNum], true);
                    }
                    break;
            }// switch(shareOper)

            // The id is reset whatever the outcome, so a failed share is not tried again on the
            // next update.
            curShareOperId = 0;
        }// if(shareOper)
    }

    /**
     * A request is ignored while another is still pending. Passing 0 leaves nothing pending.
     */
    public void startShareitOperation(int operId) {
        if (curShareOperId == 0)
            curShareOperId = operId;
    }

    /**
     * Mirrors update. During menu-to-menu transitions only the outgoing menu is drawn, and swirl
     * states draw between draw_begin and draw_end. Dialogs are drawn last, so they sit on top.
     */
    @Override
    public void draw() {
        switch (state) {
            case 1:
            case 2:
            case 3:
                waitingForegnd.draw(false);
                break;
            case 10:
            case 12:
            case 51:
            case 81:
                menuMain.draw();
                break;
            case 11:
            case 13:
            case 21:
                menuSelectPack.draw();
                break;
            case 20:
            case 22:
            case 31:
                menuSelectLevel.draw();
                break;
            case 30:
            case 32:
                menuSelectCars.draw();
                break;
            // Phases 1 and 2 draw the outgoing cars menu on black; phases 3 and 0 draw the new
            // game. GamePlay is created in phase 2 of update, before it is first drawn here.
            case 41:
                screensChanger.draw_begin();
                switch (screensChanger.getState()) {
                    case 0:
                    case 3:
                        gamePlay.draw(false);
                        break;
                    case 1:
                    case 2:
                        menuSelectCars.draw();
                        GLView.__setClearColor(0xFF000000);
                        break;
                }//switch(state)
                screensChanger.draw_end();
                break;
            // The settled game is drawn with true, while in the transition states it is drawn with
            // false.
            case 40:
                GLView.__setClearColor(0xFF000000);
                gamePlay.draw(true);
                break;
            case 42:
                screensChanger.draw_begin();
                switch (screensChanger.getState()) {
                    case 0:
                    case 3:
                        menuSelectCars.draw();
                        break;
                    case 1:
                    case 2:
                        gamePlay.draw(false);
                        break;
                }//switch(state)
                screensChanger.draw_end();
                break;
            case 43:
                screensChanger.draw_begin();
                switch (screensChanger.getState()) {
                    case 0:
                    case 3:
                        menuSelectLevel.draw();
                        break;
                    case 1:
                    case 2:
                        gamePlay.draw(false);
                        break;
                }//switch(state)
                screensChanger.draw_end();
                break;
            case 50:
            case 52:
            case 71:
                menuSelectTimePacks.draw();
                break;
            case 61:
                screensChanger.draw_begin();
                switch (screensChanger.getState()) {
                    case 0:
                    case 3:
                        gamePlayTime.draw(false);
                        break;
                    case 1:
                    case 2:
                        menuSelectTimePacks.draw();
                        GLView.__setClearColor(0xFF000000);
                        break;
                }//switch(state)
                screensChanger.draw_end();
                break;
            case 62:
                screensChanger.draw_begin();
                switch (screensChanger.getState()) {
                    case 0:
                    case 3:
                        menuSelectTimePacks.draw();
                        break;
                    case 1:
                    case 2:
                        gamePlayTime.draw(false);
                        break;
                }//switch(state)
                screensChanger.draw_end();
                break;
            case 60:
                GLView.__setClearColor(0xFF000000);
                gamePlayTime.draw(true);
                break;
            case 70:
            case 72:
                menuLeaderBoard.draw();
                break;
            case 80:
            case 82:
            case 91:
                menuGalleryMarks.draw();
                break;
            case 90:
            case 92:
                menuGalleryModels.draw();
                break;
            case 100:
                editor.draw();
                break;
            // States 0, 5, 6 and 7 draw no screen, only dialogs.
            default:
                break;
        }//switch(state)
        dialogsMngr.draw();
    }//public void draw()


    /**
     * Touches at or below the game view's height are rejected first. An open dialog takes every
     * touch. Otherwise only settled states receive touches, and only while the overlay exists and
     * is hidden. Transition and loading states return false.
     */
    @Override
    public boolean checkTouch(int eventCode, final float x, final float y) {
        if (y >= Game.viewHeight) {
            return false;
        }//if(y>=viewHeight)

        if (dialogsMngr.hasDialogs()) {
            return dialogsMngr.checkTouch(eventCode, x, y);
        }//if

        boolean retVal = false;
        if (waitingForegnd != null && !waitingForegnd.isVisible()) {
            switch (this.state) {
                case 10:
                    retVal = menuMain.checkTouch(eventCode, x, y);
                    break;
                case 11:
                    retVal = menuSelectPack.checkTouch(eventCode, x, y);
                    break;
                case 20:
                    retVal = menuSelectLevel.checkTouch(eventCode, x, y);
                    break;
                case 30:
                    retVal = menuSelectCars.checkTouch(eventCode, x, y);
                    break;
                case 40:
                    retVal = gamePlay.checkTouch(eventCode, x, y);
                    break;
                case 50:
                    retVal = menuSelectTimePacks.checkTouch(eventCode, x, y);
                    break;
                case 60:
                    retVal = gamePlayTime.checkTouch(eventCode, x, y);
                    break;
                case 70:
                    retVal = menuLeaderBoard.checkTouch(eventCode, x, y);
                    break;
                case 80:
                    retVal = menuGalleryMarks.checkTouch(eventCode, x, y);
                    break;
                case 90:
                    retVal = menuGalleryModels.checkTouch(eventCode, x, y);
                    break;
                case 100:
                    retVal = editor.checkTouch(eventCode, x, y);
                    break;
                default:
                    break;
            }//switch(state)
        }//if

        return retVal;
    }

    /**
     * Dialogs come first. Settled states hand the key to their screen. Any other state, with the
     * overlay hidden, consumes the key by returning true, while a null or visible overlay returns
     * false.
     */
    @Override
    public boolean keyDownBack() {
        if (dialogsMngr.hasDialogs()) {
            return dialogsMngr.keyDownBack();
        }//if

        if (waitingForegnd != null && !waitingForegnd.isVisible()) {
            switch (state) {
                case 10:
                    return menuMain.keyDownBack();
                case 11:
                    return menuSelectPack.keyDownBack();
                case 20:
                    return menuSelectLevel.keyDownBack();
                case 30:
                    return menuSelectCars.keyDownBack();
                case 40:
                    return gamePlay.keyDownBack();
                case 50:
                    return menuSelectTimePacks.keyDownBack();
                case 60:
                    return gamePlayTime.keyDownBack();
                case 70:
                    return menuLeaderBoard.keyDownBack();
                case 80:
                    return menuGalleryMarks.keyDownBack();
                case 90:
                    return menuGalleryModels.keyDownBack();
                default:
                    return true;
            }//switch(state)
        }//if

        return false;
    }//public boolean keyDownBack()

    /**
     * Called through the global timer listener registered in state 2.
     */
    @Override
    public void onTimer60sec() {
        ServerWorker.TrySendStats();
    }//public void onTimer60sec()


    /**
     * A tapCode of 1 is treated as the positive button. The method always returns true.
     */
    @Override
    public boolean onDialogTap(IDlg dialog, int tapCode) {
        switch (dialog.getId()) {
            case 1:
                SoundsShort.play(3);
                break;
            // Ids 2, 3 and 4 are the rate-it dialog and its no-internet retries. A positive tap
            // shows the waiting overlay and sends request 1 as an internet check, and the reply
            // handling decides what happens next.
            case 2:
            case 3:
            case 4:
                if (tapCode == 1) {
                    SoundsShort.play(3);
                    waitingForegnd.setWaitingText(resrc.getString(R.string.waiting), 0xFFFFFFFF);
                    waitingForegnd.setVisible();
                    HTTPThread.AddTask(this, 1, "https://www.google.com", true, null);
                } else {
                    SoundsShort.play(5);
                }//if no
                break;
            // The update notice opens the store details page for strPackageName4Update in the
            // store app. If that app is missing, the exception is swallowed and nothing else
            // happens.
            case 103:
                if (tapCode == 1) {
                    ServerWorker.SendAfterPressBtnNewVersion();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                            + ServerWorker.strPackageName4Update));
                    intent.setPackage("com.android.vending");
                    try {
                        ActivityTemplate.activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no app-store application on the device
                    }
                }//if
                break;
            // Retry dialogs created after request 8 or 9 failed. Their tag object is the failed
            // HTTPThread, which is added again as a task.
            case 704:
            case 705:
            case 706:
            case 707:
                SoundsShort.play(3);
                if (tapCode == 1) {
                    // repeat the failed request
                    waitingForegnd.setWaitingText(resrc.getString(R.string.waiting), 0xFFFFFFFF);
                    waitingForegnd.setVisible();
                    HTTPThread.AddTask((HTTPThread) dialog.getDialogTagObject());
                }
                break;
            default:
                break;
        }//case(id)

        return true;
    }

    /**
     * Routes replies by operation id: 1 is the internet check for rating, 10 is leaderboard data,
     * and 8 and 9 are time-record exchanges with the server. Each path hides the waiting overlay.
     */
    @Override
    public void onHttpResponse(HTTPThread httpWorker, int operId, int _responseCode, byte[] responseBody) {
        switch (operId) {
            case 1:
                if (HTTPThread.IsResponseGood(_responseCode)) {
                    HTTPThread.ResponseToUTF(responseBody);
                    // Builds the address in ten two-character pieces, reverses the whole string,
                    // and then appends the update package name to get the page opened below.
                    StringBuilder sbAddr = new StringBuilder();
                    for (int i = 0; i < 10; i++) {
                        switch (i) {
                            case 0:
                                sbAddr.append("=d");
                                break;
                            case 1:
                                sbAddr.append("i?");
                                break;
                            case 2:
                                sbAddr.append("sl");
                                break;
                            case 3:
                                sbAddr.append("ia");
                                break;
                            case 4:
                                sbAddr.append("te");
                                break;
                            case 5:
                                sbAddr.append("d/");
                                break;
                            case 6:
                                sbAddr.append("/:");
                                break;
                            case 7:
                                sbAddr.append("te");
                                break;
                            case 8:
                                sbAddr.append("kr");
                                break;
                            case 9:
                                sbAddr.append("am");
                                break;
                        }// switch(i)

                    }// for(i)

                    sbAddr.reverse();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(sbAddr.toString() + ServerWorker.strPackageName4Update));
                    try {
                        ActivityTemplate.activity.startActivity(intent);
                        // The rate-it dialog is marked done only after the page was opened, so a
                        // failed check, or no app-store application, leaves it pending.
                        MainActElems.mainElements.setRateItDlgDone();
                    } catch (ActivityNotFoundException e) {
                    }
                } else {
                    // The new retry dialog always gets an id different from the active one: it is
                    // 4 if dialog 3 is showing, and 3 otherwise. For example, a failure from
                    // dialog 2 gives 3, the next gives 4, and the next gives 3 again.
                    int activiDlgId = dialogsMngr.getActiveDialogId();
                    int newDlgId = (activiDlgId == 3 ? 4 : 3);
                    IDlg dlg = new Dlg(newDlgId)
                            .addText1LineWLine(Texts.DLG_MENU_LEV_NO_INET_TITLE, 0xFFFFFFFF, 4, 0xFF808080)
                            .addText(Texts.DLG_MENU_LEV_NO_INET_MSG1, 6f, 0xFFC0FFC0)
                            .addText(Texts.DLG_MENU_LEV_NO_INET_MSG2, 7f, 0xFFC0FFC0)
                            .setBtnPosit(Texts.DLG_BTN_YES)
                            .setBtnNegat(Texts.DLG_BTN_LATER);
                    dlg.setTheme(ConstCommon.DLG_THEME_WARNING);
                    dialogsMngr.pushDialog(dlg);
                    SoundsShort.play(5);
                }// else if(inet)
                waitingForegnd.setInvisible();
                break;

            // The task's user object, an Integer, goes into LBData.Init with the reply text. If
            // Init returns null, the state stays as it is and no error dialog is shown.
            case 10:
                waitingForegnd.setInvisible();
                if (HTTPThread.IsResponseGood(_responseCode)) {
                    final String strResp = HTTPThread.ResponseToUTF(responseBody);
                    lBData = BtnMenuLeaderboard.LBData.Init((Integer) httpWorker.getUserObject(), strResp);
                    if (lBData != null)
                        setNextState(71);
                } else {
                    SoundsShort.play(5);
                    IDlg dlg = new Dlg(1)
                            .addText1LineWLine(Texts.DLG_MENU_LEV_NO_INET_TITLE, 0xFFFFFFFF, 4, 0xFF808080)
                            .addText(Texts.DLG_MENU_LEV_NO_INET_MSG1, 7f, 0xFFC0FFC0)
                            .setBtnPosit(Texts.DLG_BTN_OK);
                    dlg.setTheme(ConstCommon.DLG_THEME_WARNING);
                    dialogsMngr.pushDialog(dlg);
                }// else if(inet)
                break;

            case 8:
            case 9:
                waitingForegnd.setInvisible();

                // A value of -1 marks a field that was not found in the reply.
                boolean isAllDone = false;
                String userName = null;
                long recordTime = -1L;
                int packNum = -1;
                int userRating = -1;
                // Request 8 is the post request and 9 the other one. The flag only picks which pair
                // of retry dialog ids is used.
                boolean isPost = (operId == 8);
                if (HTTPThread.IsResponseGood(_responseCode)) {
                    final String strResp = HTTPThread.ResponseToUTF(responseBody);
                    // response lines look like "KEY: value"; lines without a colon are skipped
                    String lines[] = strResp.split("\n");
                    for (int i = 0; i < lines.length; ++i) {
                        if (lines[i].contains(":")) {
                            final String line = lines[i];
                            // The limit of 2 keeps values that contain colons whole: "UN: a:b"
                            // gives the key "UN" and the value "a:b".
                            final String comps[] = line.split(":", 2);
                            final String param = comps[0].trim();
                            final String sParam = comps[1].trim();

                            if (param.equalsIgnoreCase("PK")) {
                                // If a value cannot be parsed, the field keeps its previous value,
                                // which is -1 if nothing was parsed for it before.
                                packNum = MyTools.ParseInt(sParam, packNum);
                            } else if (param.equalsIgnoreCase("RT")) {
                                recordTime = MyTools.ParseLong(sParam, recordTime);
                            } else if (param.equalsIgnoreCase("PR")) {
                                userRating = MyTools.ParseInt(sParam, userRating);
                            } else if (param.equalsIgnoreCase("UN")) {
                                userName = sParam;
                            }// else if(param)
                        }//if(lines[i].contains(":"))
                    }//for i
                    // PK, RT and PR must all be present. UN is optional, so userName may be null.
                    if ((packNum != -1) && (recordTime != -1L) && (userRating != -1)) {
                        // The server's pack number is one-based and the local index is zero-based,
                        // so PK 3 updates pack index 2.
                        final int fPackNum = packNum - 1;
                        GameData.SetUserNameLB(userName);
                        // The record and rating are stored only when the time differs from the
                        // local online record. The last-update time is refreshed in every
                        // successful case.
                        if (recordTime != GameData.GetOnlineRecordTimePackDurationMilSec(fPackNum)) {
                            GameData.SetOnlineTimePackRecordAndRating(fPackNum, recordTime, userRating, System.currentTimeMillis());
                        }//if
                        GameData.SetOnlineLastUpdateSysTime(fPackNum, System.currentTimeMillis());
                        // The menu refresh is posted to the GL view's event queue instead of being
                        // called directly from this callback.
                        GLView.glView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                MyGame.this.menuSelectTimePacks.updateStatus(fPackNum);
                            }
                        });

                        // The success dialog is pushed only when getActiveDialogId does not return
                        // -1.
                        if (dialogsMngr.getActiveDialogId() != -1) {
                            IDlg dlg = new Dlg(708)
                                    .addText1Line(Texts.DLG_TIME_PLAY_SERVER_SUCESSFUL1, 0xFFFFFFFF)
                                    .addText(Texts.DLG_TIME_PLAY_SERVER_SUCESSFUL2, 7f, 0xFF80FF80).setBtnPosit(Texts.DLG_BTN_OK);
                            dlg.setTheme(ConstCommon.DLG_THEME_DEFAULT);
                            dialogsMngr.pushDialog(dlg);
                        }//if
                        isAllDone = true;
                    }//if
                }// if(inet)

                // Reached on a bad response code, or on a good response that is missing PK, RT or
                // PR.
                if (isAllDone == false) {
                    int activiDlgId = dialogsMngr.getActiveDialogId();
                    int newDlgId;
                    // Request 8 alternates between retry ids 704 and 705, and the other request
                    // between 706 and 707, so the new dialog always gets a different id from the
                    // one showing.
                    if (isPost == true) {
                        newDlgId = (activiDlgId == 704 ? 705 : 704);
                    } else {
                        newDlgId = (activiDlgId == 706 ? 707 : 706);
                    }// else if(post)
                    IDlg dlg = new Dlg(newDlgId)
                            .addText1LineWLine(Texts.DLG_TIME_PLAY_NO_INET1, 0xFFFF0000, 4, 0xFF808080)
                            .addText(Texts.DLG_TIME_PLAY_NO_INET2 + " '" + Texts.DLG_BTN_SEND_TO_SERVER + "'.", 6f, 0xFFFFFF80).setBtnPosit(Texts.DLG_BTN_SEND_TO_SERVER)
                            .setBtnNegat(Texts.DLG_BTN_CANCEL);
                    // The failed worker is stored on the dialog so that onDialogTap can re-queue
                    // the same request.
                    dlg.setTheme(ConstCommon.DLG_THEME_WARNING).setDialogTagObject(httpWorker);
                    dialogsMngr.pushDialog(dlg);
                }//if
                break;

            default:
                break;
        }// switch(workerId)
    }//onResult

    /**
     * Builds the share-app button from frame 13 of the gui_elems atlas. Channel 0 animates from 0
     * to 1 on appear and from 1 to 0 on disappear, over 400 ms each. In the view state, channel 1
     * moves through 0, 0, 360, 360 and channel 0 through 1, 1, 1.25, 1, each over a 1600 ms AnimX
     * with the given breakpoints.
     */
    public static MyViewImage CreateBtnShareAppIcon(final float baseHeightR) {
        final int BTN_SHARE_APP_ANIM_DURATION = 400;
        MyViewImage viewBtnShareApp = new MyViewImage("Gui/gui_elems", 13)
                .setBaseHeight(baseHeightR)
                .create();
        viewBtnShareApp.STATE_TO_APPEAR
                .setAnim(0, new Anim1(0.0f, 1.0f, BTN_SHARE_APP_ANIM_DURATION, Anim1.FREE));
        viewBtnShareApp.STATE_TO_DESAPPEAR
                .setAnim(0, new Anim1(1.0f, 0.0f, BTN_SHARE_APP_ANIM_DURATION, Anim1.FREE));
        viewBtnShareApp.STATE_VIEW
                .setAnim(1, (new AnimX(new float[]{0.0f, 0.0f, 360f, 360f},
                        new double[]{0.6, 0.8, 1.0},
                        1600,
                        true)))
                .setAnim(0, (new AnimX(new float[]{1.0f, 1.0f, 1.25f, 1.0f},
                        new double[]{0.8, 0.9, 1.0},
                        1600,
                        true)));

        return viewBtnShareApp;
    }//public static MyViewImage CreateBtnShareAppIcon(final float baseHeightR)


    /**
     * Called by the age dialog. State 3 reads the new value on its next update and starts ads once
     * the value is positive.
     */
    @Override
    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public void onWidgetTap(MyWidget widget, int widgetId) {

    }
}
