/*
 * Draws and animates the title strip at the top of the menu screens: the split and full game
 * title, the scores panel, the level id and type texts, the Gallery and Time quiz bands, and the
 * share and sound buttons. The constructor builds every sprite, then fills the static StateObjs
 * tables, one per title state, with a target position and animation curves for each of nine
 * objects. setState picks the target table and starts, for each object, an Anim1 from its current
 * on-screen value to the new target, so a move cut short resumes from where the object is. update
 * advances those animations, copies the button slots' positions onto the two buttons and steps two
 * shader timers; draw renders only the objects whose animation exists in the current table.
 * checkTouch reports touches on the title as handled, and onWidgetTap runs the share and mute
 * actions.
 */
package mobi.obdavia.gui;

import mobi.teldebex.gamelib.Anim.Anim;
import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.Program;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.MyBtn;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.Game;
import mobi.teldebex.gamelib.MyTools;
import mobi.teldebex.gamelib.Sound.SoundsShort;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.GamePlay;
import mobi.obdavia.carsquiz.MyGame;
import mobi.obdavia.carsquiz.elems.Texts;

/**
 * Registers itself as the tap listener: the constructor passes this to both button factories, so
 * their taps arrive in onWidgetTap.
 */
public final class MenusTitle implements MyWidget.WidgetTouchListener {
    /**
     * Gap in pixels, converted from 0.8 mm, between the full game title and the button row; also
     * used for the text width and the full title offset.
     */
    public static final float COMMON_BORDER = MyTools.mm2Pixs(0.8f);

    /////////////////////////////////////////////////////////////// Elements

    //widgets
    public final MyBtn btnShareApp, btnSoundOnOff;

    public final MyGame game;

    public final PanelScores scores;
    public final float panelScoresH;

    //colored backs left and right
    public final Sprite2D sprTitleBackL, sprTitleBackR;
    /**
     * Height of the gradient border strip, 2% of screen height; the one sprite is drawn under the
     * band, under the points row and, rotated 180 degrees, for OBJ_TOP_BORDER.
     */
    public final float panelBorderH;
    public final Sprite2D sprPanelBorder;

    //backs for Gallery and TimeQuiz titles
    public final float galleryAndTimeTitleBackH, galleryAndTimeTitleTopBackH;
    public final Sprite2D sprGalleryBackL, sprGalleryBackR;
    public final Sprite2D sprTimeQuizBackL, sprTimeQuizBackR;
    public final Sprite2D sprGalleryTopBackL, sprGalleryTopBackR;
    public final Sprite2D sprTimeQuizTopBackL, sprTimeQuizTopBackR;

    public final MyString mStrTimeQuiz, mStrGallery;

    public final float textLevelIdH, textLevelTypeH;
    public final Sprite2D sprTitleLevelIdBackL, sprTitleLevelIdBackR,
            sprTitleLevelTypeBackL, sprTitleLevelTypeBackR;
    /**
     * Not final because setLevelTextInfo rebuilds both strings; they stay null until it is first
     * called.
     */
    public MyString mStrTitleLevelId, mStrTitleLevelType;

    public final Sprite2D sprGameTitle1, sprGameTitle2, sprGameTitleFull;
    public final float gameTitleFullH;

    /**
     * Brightness phase for shader program 2, kept between 0 and 1 by update.
     */
    public float shaderBrightTimer = 0f;
    /**
     * Hue phase in radians for shader program 3, growing by 1 every 5000 deltaTime units and
     * wrapped at 2π.
     */
    public float shaderHUETimer = 0;

    /////////////////////////////////////////////////////////////// Constants

    public static final int[] COLORS_TEXTS_TITLE = new int[]{
            0xffd0d0ff,
            0xffffd0d0};

    /**
     * Each left/right pair holds the same four colors with neighbouring entries swapped, so the
     * right sprite mirrors the left gradient and both halves meet with matching colors at the
     * center.
     */
    public static final int[] COLORS_GAME_TITLE_BACK_L = new int[]{
            0xff404040, 0xff000000,
            0xff404040, 0xff000000},
            COLORS_GAME_TITLE_BACK_R = new int[]{ //colors for mirrored sprite
            0xff000000, 0xff404040,
            0xff000000, 0xff404040},

    COLORS_TITLE_ID_BACK_L = new int[]{
            0xff000020, 0xff000080,
            0xff000020, 0xff000080},
    COLORS_TITLE_ID_BACK_R = new int[]{
            0xff000080, 0xff000020,
            0xff000080, 0xff000020},

    COLORS_GALLERY_BACK_L = new int[]{
            0xff5ccccc, 0xff1f4444,
            0xff5ccccc, 0xff1f4444},
    COLORS_GALLERY_BACK_R = new int[]{
            0xff1f4444, 0xff5ccccc,
            0xff1f4444, 0xff5ccccc},
    COLORS_GALLERY_BACK_TOP_L = new int[]{
            0xff000000, 0xff535353,
            0xff000000, 0xff535353},
    COLORS_GALLERY_BACK_TOP_R = new int[]{
            0xff535353, 0xff000000,
            0xff535353, 0xff000000},

    COLORS_TIME_QUIZ_BACK_L = new int[]{
            0xffff0000, 0xff660000,
            0xffff0000, 0xff660000},
    COLORS_TIME_QUIZ_BACK_R = new int[]{
            0xff660000, 0xffff0000,
            0xff660000, 0xffff0000},
    COLORS_TIME_QUIZ_BACK_TOP_L = new int[]{
            0xff330000, 0xff660000,
            0xff330000, 0xff660000},
    COLORS_TIME_QUIZ_BACK_TOP_R = new int[]{
            0xff660000, 0xff330000,
            0xff660000, 0xff330000};

    //////////////////////////////////////////////////////////// Animation info

    public static class AnimInfo {
        /**
         * Target position in this state; it is also the start value handed to the next state's
         * animations whenever no animation is running here.
         */
        public float x, y;
        public boolean enable = false;
        public Anim animX, animY;
        /**
         * Animation time in deltaTime units and the Anim1 curve types: typeFrw is used when this
         * state is entered from a lower state id, typeBck when this state is left for a lower or
         * equal id.
         */
        public int time, typeFrw, typeBck;

        /**
         * Only StateObjs creates these, one per object slot.
         */
        private AnimInfo() {
        }

        /**
         * Copies only the enable flag and target position; time and curve types keep their own
         * values, which stay 0 in a new table unless set is called later.
         */
        public void copyFrom(AnimInfo a) {
            enable = a.enable;
            x = a.x;
            y = a.y;
        }

        /**
         * Two cases: entering a higher state animates only if the object is enabled here, with
         * this state's time and forward curve; entering a lower or equal state animates only if
         * the object was enabled in the state being left, with that state's time and back curve.
         * Both start from aPrev's current value. Example: NONE to MENU_MAIN moves the left title
         * half from -scrW/2 to scrW/2 over 400 with BOUNCE_OUT.
         */
        public void activateAnimations(AnimInfo aPrev, boolean doTransition) {
            if ((enable && doTransition) || (aPrev.enable && !doTransition)) {
                animX = new Anim1(aPrev.getX(), x, doTransition ? time : aPrev.time, doTransition ? typeFrw : aPrev.typeBck);
                animY = new Anim1(aPrev.getY(), y, doTransition ? time : aPrev.time, doTransition ? typeFrw : aPrev.typeBck);
            } else {
                animX = animY = null; //not drawn in this state
            }
        }

        /**
         * Advances only the animations that exist; an object without one keeps reporting its
         * stored position.
         */
        public void update(int deltaTime) {
            if (animX != null) {
                animX.update(deltaTime);
            }
            if (animY != null) {
                animY.update(deltaTime);
            }
        }

        /**
         * Current animated value, or the stored target when no animation exists.
         */
        public float getX() {
            return animX != null ? animX.get() : x;
        }

        public float getY() {
            return animY != null ? animY.get() : y;
        }

        /**
         * Active means activateAnimations created an animation, not that the enable flag is set;
         * at start, with OBJS_STATE_NONE current and never activated, nothing is drawn and the
         * buttons are not repositioned.
         */
        public boolean isEnabled() {
            return (animX != null) || (animY != null);
        }
    }

    //objects structure
    private static final int OBJ_TITLE_LEFT_BACK = 0, OBJ_TITLE_RIGHT_BACK = 1,
            OBJ_POINTS_SHEET_FULL = 2, OBJ_POINTS_SHEET_DARK = 3,
            OBJ_UI_LEFT_BTN = 4, OBJ_UI_RIGHT_BTN = 5, OBJ_TOP_BORDER = 6,
            OBJ_LEVEL_ID_TEXT_BK = 7, OBJ_WHITE_HORIZ_BACK = 8;
    //states ids
    private static final int STATE_NONE = -1;
    /**
     * Gallery and Time quiz share one table whose id is 3, so only the table's id decides the
     * transition direction and STATE_TIME_QUIZ never takes part in that comparison.
     */
    private static final int STATE_MENU_MAIN = 0;
    private static final int STATE_SCORES_PANEL = 1;
    private static final int STATE_LEVEL_INFO = 2;
    private static final int STATE_GALLERY_AND_TIMEQUIZ = 3; //Gallery
    private static final int STATE_TIME_QUIZ = 4;

    //widgets ids
    private static final int BTN_ID_SHARE_APP = 1005;
    private static final int BTN_ID_SOUND_ON_OFF = 1006;

    /**
     * Touch heights returned by getTitleHeight, computed once in the constructor from the same
     * sizes as the layout.
     */
    public final float titleStateMenuMainH;
    public final float titleStateScorePanelH;
    public final float titleStateLevelInfoH;
    public final float titleStateGalleryAndTimeH;

    /**
     * One table per title state: for each of nine object slots, indexed by the OBJ_ constants, a
     * target position and animation settings; the builder methods return this for chaining.
     */
    public static class StateObjs {
        /**
         * Length 9 matches the OBJ_ ids 0 to 8.
         */
        public AnimInfo[] OBJ_ANIMS = new AnimInfo[9];
        public final int stateId;

        public StateObjs(int stateId) {
            this.stateId = stateId;
            for (int i = 0; i < OBJ_ANIMS.length; i++) {
                OBJ_ANIMS[i] = new AnimInfo();
            }
        }

        /**
         * Marks an object absent in this state while keeping its position; entering this state
         * from a lower id then leaves the object without an animation, so it is not drawn.
         */
        public StateObjs setDisable(int objId) {
            OBJ_ANIMS[objId].enable = false;
            return this;
        }

        /**
         * Copies enable and position of every slot, so a state can start from an earlier
         * configured one and override a few objects.
         */
        public StateObjs copyFrom(StateObjs aFrom) {
            for (int i = 0; i < OBJ_ANIMS.length; i++) {
                OBJ_ANIMS[i].copyFrom(aFrom.OBJ_ANIMS[i]);
            }
            return this;
        }

        public void activateAnimations(StateObjs prevState) {
            // Moving to a higher state id plays each object's forward curve and time from the
            // target state; moving back or sideways plays the back curve and time stored in the
            // state being left. For example, SCORES_PANEL back to MENU_MAIN slides the title
            // halves with SCORES_PANEL's BOUNCE_OUT.
            final boolean doTransition = (stateId > prevState.stateId);
            for (int i = 0; i < OBJ_ANIMS.length; i++) {
                OBJ_ANIMS[i].activateAnimations(prevState.OBJ_ANIMS[i], doTransition);
            }
        }

        /**
         * Enables an object here and stores its target and both curves; the time is used when
         * entering this state from below and when leaving it downward.
         */
        public StateObjs set(int objId, float x, float y, int animTime, int typeFrw, int typeBck) {
            AnimInfo oa = OBJ_ANIMS[objId];
            oa.enable = true;
            oa.x = x;
            oa.y = y;
            oa.time = animTime;
            oa.typeFrw = typeFrw;
            oa.typeBck = typeBck;
            return this;
        }

        /**
         * Stores a start position without enabling the object; used for OBJS_STATE_NONE so later
         * states inherit these start positions through copyFrom.
         */
        public StateObjs setInit(int objId, float x, float y) {
            AnimInfo oa = OBJ_ANIMS[objId];
            oa.enable = false;
            oa.x = x;
            oa.y = y;
            return this;
        }

        /**
         * Called each frame from MenusTitle.update for the current table only; other tables keep
         * their last animations untouched.
         */
        public void update(int deltaTime) {
            for (int i = 0; i < OBJ_ANIMS.length; i++) {
                OBJ_ANIMS[i].update(deltaTime);
            }
        }

        public boolean isEnabled(int objId) {
            return OBJ_ANIMS[objId].isEnabled();
        }

        public float getX(int objId) {
            return OBJ_ANIMS[objId].getX();
        }

        public float getY(int objId) {
            return OBJ_ANIMS[objId].getY();
        }
    }

    /**
     * Static, so shared by every MenusTitle; they hold no layout until a constructor has run, and
     * each further constructor rewrites them with its own sizes.
     */
    public static final StateObjs
            OBJS_STATE_NONE = new StateObjs(STATE_NONE), //initial states only
    OBJS_STATE_MENU_MAIN = new StateObjs(STATE_MENU_MAIN),
    OBJS_STATE_SCORES_PANEL = new StateObjs(STATE_SCORES_PANEL),
    OBJS_STATE_LEVEL_INFO = new StateObjs(STATE_LEVEL_INFO),
    OBJS_STATE_GALLERY_AND_TIMEQUIZ = new StateObjs(STATE_GALLERY_AND_TIMEQUIZ); //Gallery or Time quiz

    /**
     * curState is the id last passed to setState and prevState the one before it; draw uses both
     * to choose Time quiz or Gallery colors during a transition. curObjState is the table whose
     * animations are running.
     */
    public int curState, prevState;
    public StateObjs curObjState;

    /////////////////////////////////////////////////////////////////////////////////////// Logics

    public MenusTitle(MyGame g) {
        game = g;

        int texId = AtlasManager.loadAJPTexture("Gui/gametitle");

        sprGameTitle1 = Sprite2D.GetNew(0.5f, 0f).setTextureAtlas(texId, 1);
        sprGameTitle1.setScaleToW(GLView.scrW);
        sprGameTitle2 = Sprite2D.GetNew(0.5f, 1f).setTextureAtlas(texId, 2);
        sprGameTitle2.setScaleToW(GLView.scrW);
        // Height of the title when shown as two halves; it is the MENU_MAIN touch height and the y
        // given to the right half.
        final float gtSplitH = (sprGameTitle1.heightScaled() + sprGameTitle2.heightScaled()); //sum of both halves heights
        sprGameTitleFull = Sprite2D.GetNew(0.5f, 0f).setTextureAtlas(texId, 0);
        sprGameTitleFull.setScaleToW(GLView.scrW);
        gameTitleFullH = sprGameTitleFull.heightScaled();

        scores = new PanelScores(GamePlay.COLORS_PANEL_NORM_VIEW_L, GamePlay.COLORS_PANEL_NORM_VIEW_R);
        panelScoresH = scores.getPanelHeightFull();

        // The button row sits below the full title plus the common gap; this is also the buttons'
        // start position in OBJS_STATE_NONE.
        final float pnl_y = gameTitleFullH + COMMON_BORDER; //y of buttons
        // Icons are inset by 10% of the panel height on each side: for a 100 px panel the border
        // is 10 px and the icon 80 px square.
        final float btnIconBorderPx = panelScoresH * 0.1f;
        final float btnIconBorderMM = MyTools.pixs2mm(btnIconBorderPx);

        final float titleStateScorePanelY = gameTitleFullH + COMMON_BORDER;

        // Both halves of the full-title backdrop are twice the button row y tall and half the
        // screen wide; they are drawn at OBJ_POINTS_SHEET_FULL's position.
        sprTitleBackL = Sprite2D.GetNew(1f, 0.5f).setColors(Game.viewCenterX, titleStateScorePanelY * 2f, COLORS_GAME_TITLE_BACK_L);
        sprTitleBackR = Sprite2D.GetNew(0f, 0.5f).setColors(Game.viewCenterX, titleStateScorePanelY * 2f, COLORS_GAME_TITLE_BACK_R);

        panelBorderH = GLView.scrH * 0.02f;
        // The first two colors have alpha 0 and the last two are opaque black, so the strip fades
        // between its two ends.
        sprPanelBorder = Sprite2D.GetNew(0.5f, 0f).setColors(GLView.scrW, panelBorderH,
                new int[]{0x0, 0x0, 0xff000000, 0xff000000});

        // Gallery and Time quiz bands are 1/16 of screen height, e.g. 120 px on a 1920 px screen.
        galleryAndTimeTitleBackH = GLView.scrH * 0.0625f;
        sprGalleryBackL = Sprite2D.GetNew(1f, 0f).setColors(Game.viewCenterX, galleryAndTimeTitleBackH, COLORS_GALLERY_BACK_L);
        sprGalleryBackR = Sprite2D.GetNew(0f, 0f).setColors(Game.viewCenterX, galleryAndTimeTitleBackH, COLORS_GALLERY_BACK_R);
        sprTimeQuizBackL = Sprite2D.GetNew(1f, 0f).setColors(Game.viewCenterX, galleryAndTimeTitleBackH, COLORS_TIME_QUIZ_BACK_L);
        sprTimeQuizBackR = Sprite2D.GetNew(0f, 0f).setColors(Game.viewCenterX, galleryAndTimeTitleBackH, COLORS_TIME_QUIZ_BACK_R);

        // The upper band covers the split title plus a sliver of screen height, 10 px on a 1920 px
        // screen.
        galleryAndTimeTitleTopBackH = gtSplitH + GLView.scrH * 0.0052083335f;
        sprGalleryTopBackL = Sprite2D.GetNew(1f, 1f).setColors(Game.viewCenterX, galleryAndTimeTitleTopBackH, COLORS_GALLERY_BACK_TOP_L);
        sprGalleryTopBackR = Sprite2D.GetNew(0f, 1f).setColors(Game.viewCenterX, galleryAndTimeTitleTopBackH, COLORS_GALLERY_BACK_TOP_R);
        sprTimeQuizTopBackL = Sprite2D.GetNew(1f, 1f).setColors(Game.viewCenterX, galleryAndTimeTitleTopBackH, COLORS_TIME_QUIZ_BACK_TOP_L);
        sprTimeQuizTopBackR = Sprite2D.GetNew(0f, 1f).setColors(Game.viewCenterX, galleryAndTimeTitleTopBackH, COLORS_TIME_QUIZ_BACK_TOP_R);

        // Text room between the two square buttons and their gaps: a 1080 px screen with 120 px
        // buttons and a 10 px gap leaves 1080 - 2 * 130 = 820 px.
        final float backAnyTextW = GLView.scrW - (panelScoresH + COMMON_BORDER) * 2f; //between two buttons with borders
        final float textBounds = galleryAndTimeTitleBackH * 1.1f;
        mStrTimeQuiz = MyString.createAutoScaled(Texts.TIME_QUIZ_TITLE, 0,
                backAnyTextW, textBounds, 1).setColor(0xff008500);
        mStrGallery = MyString.createAutoScaled(Texts.GALLERY_TITLE, 0,
                backAnyTextW, textBounds, 1).setColor(0xffff9640);

        //btn 'share'
        final float iconSize = panelScoresH - btnIconBorderPx * 2f;
        // Square share button with the panel height as side, placed at the right edge; appearing
        // animates its offset from panelScoresH to 0 over 400 after a 200 delay, and disappearing
        // reverses that over 200.
        btnShareApp = MyBtn.Btn_1ImagesOnly(this, panelScoresH, MyGame.CreateBtnShareAppIcon(iconSize));
        btnShareApp.setWidgetID(BTN_ID_SHARE_APP)
                .setPosition(GLView.scrW - panelScoresH, pnl_y)
                .setAnimAppear(new AnimSet().setAnim(2,
                        new Anim1(panelScoresH, 0, 400, Anim1.QUAD_IN).setStartDelay(200)))
                .setAnimDisappear(new AnimSet().setAnim(2,
                        new Anim1(0, panelScoresH, 200, Anim1.QUAD_OUT)));

        //btn sound on off
        btnSoundOnOff = MyBtn.Btn_Icon(this, panelScoresH, panelScoresH, btnIconBorderMM)
                .initFrameSimpleRect(0, 0, 0, 0)
                .initIcon("Gui/gui_elems", 0x0f, 0xc0ffc0)
                .initSwitcherIconOff(0x0e);
        // Mirrors the share button on the left edge, with its offset running from -panelScoresH
        // instead.
        btnSoundOnOff.setWidgetID(BTN_ID_SOUND_ON_OFF)
                .setPosition(0f, pnl_y)
                .setAnimAppear(new AnimSet().setAnim(2,
                        new Anim1(-panelScoresH, 0, 400, Anim1.QUAD_IN).setStartDelay(200)))
                .setAnimDisappear(new AnimSet().setAnim(2,
                        new Anim1(0, -panelScoresH, 200, Anim1.QUAD_OUT)));

        //text info about level (id and type)
        textLevelIdH = GLView.scrH * 0.03f;
        textLevelTypeH = GLView.scrH * 0.06f;

        sprTitleLevelIdBackL = Sprite2D.GetNew(1f, 1f).setColors(GLView.scrW, textLevelIdH, COLORS_TITLE_ID_BACK_L);
        sprTitleLevelIdBackR = Sprite2D.GetNew(0f, 1f).setColors(GLView.scrW, textLevelIdH, COLORS_TITLE_ID_BACK_R);
        sprTitleLevelTypeBackL = Sprite2D.GetNew(1f, 0f).setColors(GLView.scrW, textLevelTypeH, COLORS_GAME_TITLE_BACK_L);
        sprTitleLevelTypeBackR = Sprite2D.GetNew(0f, 0f).setColors(GLView.scrW, textLevelTypeH, COLORS_GAME_TITLE_BACK_R);

        // In LEVEL_INFO the button row moves down by both level text heights to make room for the
        // id and type lines.
        final float titleStateLevelInfoY = titleStateScorePanelY + textLevelIdH + textLevelTypeH; //y of buttons below level info text
        final float innerViewX = GLView.scrW / 2;

        //initial positions of all objects at state NONE
        OBJS_STATE_NONE.setInit(OBJ_TITLE_LEFT_BACK, -innerViewX, 0f)
                .setInit(OBJ_TITLE_RIGHT_BACK, innerViewX * 3, gtSplitH)
                .setInit(OBJ_POINTS_SHEET_FULL, innerViewX, -panelScoresH - gameTitleFullH - COMMON_BORDER / 2f)
                .setInit(OBJ_POINTS_SHEET_DARK, innerViewX, -panelScoresH / 2f - panelBorderH)
                .setInit(OBJ_UI_LEFT_BTN, 0f, pnl_y)
                .setInit(OBJ_UI_RIGHT_BTN, GLView.scrW - panelScoresH, pnl_y)
                .setInit(OBJ_LEVEL_ID_TEXT_BK, innerViewX, -(textLevelIdH + textLevelTypeH))
                .setInit(OBJ_TOP_BORDER, innerViewX, GLView.scrH + panelBorderH)
                .setInit(OBJ_WHITE_HORIZ_BACK, innerViewX, -panelBorderH);

        //set states params
        OBJS_STATE_MENU_MAIN.copyFrom(OBJS_STATE_NONE)
                .set(OBJ_TITLE_LEFT_BACK, innerViewX, 0f, 400, Anim1.BOUNCE_OUT, Anim1.FREE) //from 'none' state
                .set(OBJ_TITLE_RIGHT_BACK, innerViewX, gtSplitH, 400, Anim1.BOUNCE_OUT, Anim1.FREE); //from 'none' state

        // Starts from MENU_MAIN, so the title halves keep their place, and adds the band whose
        // target y is the combined band height, the same value getTitleHeight reports for these
        // states.
        OBJS_STATE_GALLERY_AND_TIMEQUIZ.copyFrom(OBJS_STATE_MENU_MAIN)
                .set(OBJ_WHITE_HORIZ_BACK, innerViewX,
                        galleryAndTimeTitleTopBackH + galleryAndTimeTitleBackH, 400, Anim1.QUAD_OUT, Anim1.QUAD_IN); //to upper part

        // Buttons are centered vertically in the lower band: y = topH + (bandH - panelH) / 2, e.g.
        // 300 + (120 - 100) / 2 = 310.
        OBJS_STATE_GALLERY_AND_TIMEQUIZ.set(OBJ_UI_LEFT_BTN, 0, //'sound' button to left
                galleryAndTimeTitleTopBackH + (galleryAndTimeTitleBackH - panelScoresH) / 2f, 400, Anim1.FREE, Anim1.FREE)
                .set(OBJ_UI_RIGHT_BTN, GLView.scrW - panelScoresH, //'share' button to right
                        galleryAndTimeTitleTopBackH + (galleryAndTimeTitleBackH - panelScoresH) / 2f, 400, Anim1.FREE, Anim1.FREE)
                .set(OBJ_TOP_BORDER, innerViewX, GLView.scrH, 400, Anim1.FREE, Anim1.FREE);

        // Pushes the title halves to x = -scrW/2 and 3 * scrW/2, a full screen width away from
        // MENU_MAIN's scrW/2, and brings the full title down to y 0 and the dark points row to the
        // button row.
        OBJS_STATE_SCORES_PANEL.copyFrom(OBJS_STATE_MENU_MAIN)
                .set(OBJ_TITLE_LEFT_BACK, -innerViewX, 0f, 400, Anim1.QUAD_BOOST, Anim1.BOUNCE_OUT) //shift to left
                .set(OBJ_TITLE_RIGHT_BACK, innerViewX * 3, gtSplitH, 400, Anim1.QUAD_BOOST, Anim1.BOUNCE_OUT) //shift to right
                .set(OBJ_POINTS_SHEET_FULL, innerViewX, 0f, 400, Anim1.QUAD_OUT, Anim1.QUAD_BOOST)
                .set(OBJ_POINTS_SHEET_DARK, innerViewX, titleStateScorePanelY + panelScoresH / 2f, 400, Anim1.QUAD_BREAK, Anim1.QUAD_BOOST)
                .set(OBJ_TOP_BORDER, innerViewX, GLView.scrH, 400, Anim1.FREE, Anim1.FREE);

        // Keeps the scores layout but hides the title halves and lowers the points row and buttons
        // below the level texts. Slots inherited unchanged here, such as OBJ_POINTS_SHEET_FULL,
        // have time and curves 0, since copyFrom does not copy them.
        OBJS_STATE_LEVEL_INFO.copyFrom(OBJS_STATE_SCORES_PANEL)
                //both halfs of game title are 'invisible'
                .setDisable(OBJ_TITLE_LEFT_BACK)
                .setDisable(OBJ_TITLE_RIGHT_BACK)
                .set(OBJ_POINTS_SHEET_DARK, innerViewX, titleStateLevelInfoY + panelScoresH / 2f, 400, Anim1.FREE, Anim1.FREE)
                .set(OBJ_UI_LEFT_BTN, 0f, titleStateLevelInfoY, 400, Anim1.FREE, Anim1.FREE)
                .set(OBJ_UI_RIGHT_BTN, GLView.scrW - panelScoresH, titleStateLevelInfoY, 400, Anim1.FREE, Anim1.FREE) //to right
                .set(OBJ_LEVEL_ID_TEXT_BK, innerViewX, titleStateLevelInfoY - textLevelTypeH, 400, Anim1.QUAD_IN, Anim1.QUAD_OUT);

        // Each height is where that state's lowest element ends, e.g. level info: the lowered
        // button row y plus the panel height.
        titleStateMenuMainH = gtSplitH;
        titleStateScorePanelH = gameTitleFullH + COMMON_BORDER + panelScoresH;
        titleStateLevelInfoH = titleStateScorePanelH + textLevelIdH + textLevelTypeH;
        titleStateGalleryAndTimeH = galleryAndTimeTitleTopBackH + galleryAndTimeTitleBackH;

        // Starts in STATE_NONE with no animations, so nothing is drawn until the first setState.
        curState = STATE_NONE;
        prevState = STATE_NONE;
        curObjState = getObjStateForTitleState(curState);
    }

    /**
     * levelType indexes LEVELS_TITLES and the two-entry COLORS_TEXTS_TITLE, so only 0 and 1 are in
     * range; draw uses both strings once OBJ_LEVEL_ID_TEXT_BK is active, so this must run before
     * switching to STATE_LEVEL_INFO.
     */
    public void setLevelTextInfo(int levelId, int levelType) {
        mStrTitleLevelId = MyString.createAutoScaled(Texts.LEVEL + " " + levelId, 0, GLView.scrW, textLevelIdH, 1);
        mStrTitleLevelType = MyString.createAutoScaled(Texts.LEVELS_TITLES[levelType], 0, GLView.scrW, textLevelTypeH, 1);
        mStrTitleLevelId.setColor(0xfff0f0f0);
        mStrTitleLevelType.setColor(COLORS_TEXTS_TITLE[levelType]);
    }

    /**
     * STATE_NONE and unknown ids give 0, so checkTouch then only reacts to the buttons.
     */
    public float getTitleHeight(int titleState) { //for proper touch event
        switch (titleState) {
            case STATE_NONE:
            default:
                return 0;
            case STATE_MENU_MAIN:
                return titleStateMenuMainH;
            case STATE_SCORES_PANEL:
                return titleStateScorePanelH;
            case STATE_LEVEL_INFO:
                return titleStateLevelInfoH;
            case STATE_GALLERY_AND_TIMEQUIZ:
            case STATE_TIME_QUIZ:
                return titleStateGalleryAndTimeH;
        }
    }

    /**
     * An unknown id returns null, which setState would dereference, so only the STATE_ constants
     * may be passed.
     */
    public final StateObjs getObjStateForTitleState(int titleState) {
        switch (titleState) {
            case MenusTitle.STATE_NONE:
                return OBJS_STATE_NONE;
            case MenusTitle.STATE_MENU_MAIN:
                return OBJS_STATE_MENU_MAIN;
            case MenusTitle.STATE_SCORES_PANEL:
                return OBJS_STATE_SCORES_PANEL;
            case MenusTitle.STATE_LEVEL_INFO:
                return OBJS_STATE_LEVEL_INFO;
            case MenusTitle.STATE_GALLERY_AND_TIMEQUIZ:
            case MenusTitle.STATE_TIME_QUIZ:
                return OBJS_STATE_GALLERY_AND_TIMEQUIZ;
            default:
                return null;
        }
    }

    /**
     * The sound switcher is resynced on every call, even when the state stays the same. LEVEL_INFO
     * and NONE leave the buttons' appear state as it was.
     */
    public void setState(int titleState) {
        btnSoundOnOff.setSwitcherMode(!SoundsShort.isMuted());
        if (curState == titleState) {
            return;
        }
        scores.reinitValue();
        switch (titleState) {
            case STATE_MENU_MAIN:
                btnSoundOnOff.setStateDisappear();
                btnShareApp.setStateDisappear();
                break;
            case STATE_GALLERY_AND_TIMEQUIZ:
            case STATE_TIME_QUIZ:
            case STATE_SCORES_PANEL:
                btnSoundOnOff.setStateAppear();
                btnShareApp.setStateAppear();
                break;
        }
        // Animations start from the old table's current values, so this must run before
        // curObjState is replaced.
        final StateObjs sos = getObjStateForTitleState(titleState);
        sos.activateAnimations(curObjState);

        prevState = curState;
        curState = titleState;
        curObjState = sos;
    }

    /**
     * Runs once per frame with the elapsed time; the current table's animations are advanced
     * before their values are read.
     */
    public void update(int deltaTime) {
        curObjState.update(deltaTime);


        // Buttons follow their slots only while an animation exists; otherwise they keep the last
        // position set, e.g. pnl_y from the constructor in MENU_MAIN and SCORES_PANEL.
        if (curObjState.isEnabled(OBJ_UI_LEFT_BTN)) {
            final float btnX = curObjState.getX(OBJ_UI_LEFT_BTN);
            final float btnY = curObjState.getY(OBJ_UI_LEFT_BTN);
            btnSoundOnOff.setPosition(btnX, btnY);
        }
        if (curObjState.isEnabled(OBJ_UI_RIGHT_BTN)) {
            final float btnX = curObjState.getX(OBJ_UI_RIGHT_BTN);
            final float btnY = curObjState.getY(OBJ_UI_RIGHT_BTN);
            btnShareApp.setPosition(btnX, btnY);
        }

        btnSoundOnOff.update(deltaTime);
        btnShareApp.update(deltaTime);

        // Adds deltaTime / 1000 and drops the whole part once past 1: 0.99 + 0.016 = 1.006 becomes
        // 0.006.
        shaderBrightTimer += (float) deltaTime / 1000;
        if (shaderBrightTimer > 1.0f) {
            shaderBrightTimer -= (int) shaderBrightTimer;
        }

        //HUE shift wraps around a full circle
        shaderHUETimer += (float) deltaTime / 5000;
        // One full hue cycle takes 2π * 5000, about 31416 deltaTime units.
        if (shaderHUETimer > Math.PI * 2) {
            shaderHUETimer = shaderHUETimer % (float) (Math.PI * 2);
        }
    }


    ////////////////////////////////////////////////////////////////////////////// Drawing

    public void draw() {
        // The band slot is only active in the Gallery/Time quiz table and while leaving it for a
        // lower state; it carries the band, the border under it and both buttons.
        if (curObjState.isEnabled(OBJ_WHITE_HORIZ_BACK)) {
            final float pnl_y = curObjState.getY(OBJ_WHITE_HORIZ_BACK);
            final float pnl_x = GLView.scrW / 2;

            // Time quiz wins if either the previous or current state is TIME_QUIZ, so the band
            // keeps its colors while sliding away; Gallery is chosen the same way, and with
            // neither, only the border and buttons are drawn.
            if (prevState == STATE_TIME_QUIZ
                    || curState == STATE_TIME_QUIZ) {
                sprTimeQuizTopBackL.draw(pnl_x, pnl_y - galleryAndTimeTitleBackH);
                sprTimeQuizTopBackR.draw(pnl_x, pnl_y - galleryAndTimeTitleBackH);

                sprTimeQuizBackL.draw(pnl_x, pnl_y - galleryAndTimeTitleBackH);
                sprTimeQuizBackR.draw(pnl_x, pnl_y - galleryAndTimeTitleBackH);

                MyGame.DrawShadowedTextAll(mStrTimeQuiz, pnl_x, pnl_y - galleryAndTimeTitleBackH / 2f, 3);
            } else if (prevState == STATE_GALLERY_AND_TIMEQUIZ
                    || curState == STATE_GALLERY_AND_TIMEQUIZ) {
                sprGalleryTopBackL.draw(pnl_x, pnl_y - galleryAndTimeTitleBackH);
                sprGalleryTopBackR.draw(pnl_x, pnl_y - galleryAndTimeTitleBackH);
                sprGalleryBackL.draw(pnl_x, pnl_y - galleryAndTimeTitleBackH);
                sprGalleryBackR.draw(pnl_x, pnl_y - galleryAndTimeTitleBackH);

                MyGame.DrawShadowedTextAll(mStrGallery, pnl_x, pnl_y - galleryAndTimeTitleBackH / 2f, 3);
            }

            sprPanelBorder.draw(pnl_x, pnl_y);
            btnShareApp.draw();
            btnSoundOnOff.draw();
        }

        //MAIN Elements of main screen title
        if (curObjState.isEnabled(OBJ_TITLE_LEFT_BACK) && curObjState.isEnabled(OBJ_TITLE_RIGHT_BACK)) {
            //HUE shader for whole menu elems
            Program.SetShadersProg(3);
            // Program 3 takes the hue phase as its time; the shader is reset afterwards so the
            // sprites drawn later use the normal program.
            Program.SetTime(shaderHUETimer);

            // Reached only when both halves are active; each half is drawn at its own slot
            // position.
            sprGameTitle1.draw(curObjState.getX(OBJ_TITLE_LEFT_BACK), curObjState.getY(OBJ_TITLE_LEFT_BACK));
            sprGameTitle2.draw(curObjState.getX(OBJ_TITLE_RIGHT_BACK), curObjState.getY(OBJ_TITLE_RIGHT_BACK));

            Program.ResetShaderProg();
        }

        // pnlY is the center of the points row, since its targets add panelScoresH / 2 to the row
        // y; the level type backdrop and the border are offset from it by half a panel.
        if (curObjState.isEnabled(OBJ_POINTS_SHEET_DARK)) {
            final float pnlY = curObjState.getY(OBJ_POINTS_SHEET_DARK);
            final float pnl_x = GLView.scrW / 2;
            sprTitleLevelTypeBackL.draw(pnl_x, pnlY - panelScoresH / 2f - textLevelTypeH);
            sprTitleLevelTypeBackR.draw(pnl_x, pnlY - panelScoresH / 2f - textLevelTypeH);
            scores.draw(pnlY);
            sprPanelBorder.draw(pnl_x, pnlY + panelScoresH / 2f);
            btnShareApp.draw();
            btnSoundOnOff.draw();
        }

        // Draws both backdrops and both level strings at the slot's y; the type text uses shader
        // program 2 fed with the brightness timer.
        if (curObjState.isEnabled(OBJ_LEVEL_ID_TEXT_BK)) {
            final float pnlY = curObjState.getY(OBJ_LEVEL_ID_TEXT_BK);
            final float pnl_x = GLView.scrW / 2;
            sprTitleLevelIdBackL.draw(pnl_x, pnlY);
            sprTitleLevelIdBackR.draw(pnl_x, pnlY);
            sprTitleLevelTypeBackL.draw(pnl_x, pnlY);
            sprTitleLevelTypeBackR.draw(pnl_x, pnlY);

            //LEVEL ID text
            mStrTitleLevelId.drawLinesAll(pnl_x, pnlY, 33);

            //Styled level type text
            Program.SetShadersProg(2);
            Program.SetTime(shaderBrightTimer);

            //LEVEL type text
            mStrTitleLevelType.drawLinesAll(pnl_x, pnlY, 17);

            Program.ResetShaderProg();
        }

        // The full title and its two-part backdrop move together with this slot, the title shifted
        // by half the common gap.
        if (curObjState.isEnabled(OBJ_POINTS_SHEET_FULL)) {
            final float pnlX = curObjState.getX(OBJ_POINTS_SHEET_FULL);
            final float pnlY = curObjState.getY(OBJ_POINTS_SHEET_FULL);

            sprTitleBackL.draw(pnlX, pnlY);
            sprTitleBackR.draw(pnlX, pnlY);

            //HUE shader for game title
            Program.SetShadersProg(3);
            Program.SetTime(shaderHUETimer);

            sprGameTitleFull.draw(pnlX, pnlY + COMMON_BORDER / 2);

            Program.ResetShaderProg();
        }

        // Drawn rotated 180 degrees at the slot's y, horizontally centered on the view.
        if (curObjState.isEnabled(OBJ_TOP_BORDER)) {
            final float pnlY = curObjState.getY(OBJ_TOP_BORDER);
            //upside down border
            sprPanelBorder.draw(Game.viewCenterX, pnlY, 180f);
        }
    }


    ///////////////////////////////////////////////////////////////////// Touch listener

    public boolean checkTouch(int touchType, float tx, float ty) {
        // Buttons are tested before the title area, share first, so a touch on either button goes
        // to that button.
        if (btnShareApp.checkTouch(touchType, tx, ty)) { //share btn on right screen part
            return true;
        } else if (btnSoundOnOff.checkTouch(touchType, tx, ty)) { //sound btn on left screen part
            return true;
        } else if (ty < getTitleHeight(curState)) {
            return true;
        }

        return false;
    }


    @Override
    public void onWidgetTap(
            MyWidget wgt,
            int widgetID //button id on press or certain id, specified at widget setup
    ) {
        // Only MyBtn taps are acted on, and only while the button is enabled.
        if (wgt instanceof MyBtn) { //not all are MyBtn, label,etc
            if (!((MyBtn) wgt).isEnabled()) {
                return; //may be disabled (transition screen for example)
            }
            switch (widgetID) {
                case BTN_ID_SHARE_APP:
                    SoundsShort.play(3);
                    game.startShareitOperation(1);
                    break;

                case BTN_ID_SOUND_ON_OFF:
                    // newState is the mute flag to set, true when sound is currently on; the
                    // switcher then shows on exactly when sound is not muted, the same rule
                    // setState uses.
                    final boolean newState = !SoundsShort.isMuted();
                    SoundsShort.setMute(newState);
                    btnSoundOnOff.setSwitcherMode(!newState);//switch to other state
                    SoundsShort.play(3);
                    break;
            }
        }
    }
}
