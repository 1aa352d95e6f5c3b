/*
 * Runs one screen of a car-name quiz: a title bar, a score panel with hint and ask-friend buttons,
 * a clipped car panel, and a bottom section showing either two letter keyboards or six
 * multiple-choice buttons. Each frame update() first applies any pending nextState through
 * goNextState(), then advances the widgets of the current state and checks that state's exit
 * condition. States 1 (keyboards appearing), 3 (letter input), 4 (keyboards hiding after a hint),
 * 5 (quiz buttons appearing), 6 (car marked oiled), 2 (quiz buttons for an oiled car) and 7 (car
 * solved) are chained only by writing nextState. Touches pass through checkTouch() to open dialogs
 * first, then to buttons whose taps reach onWidgetTap() by widget ID. Dialog results come back
 * through onDialogTap() by dialog ID. The static tutorial flags are shared by every instance.
 */
package mobi.obdavia.carsquiz;

import android.app.Activity;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.ArrayList;

import mobi.teldebex.gamelib.ActivityTemplate;
import mobi.teldebex.gamelib.Anim.Anim;
import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.Anim.AnimX;
import mobi.teldebex.gamelib.Elems.Ads;
import mobi.teldebex.gamelib.GLCore.Program;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.Dlg;
import mobi.teldebex.gamelib.GUI.DlgsMngr;
import mobi.teldebex.gamelib.GUI.FlyLetter4Keyb;
import mobi.teldebex.gamelib.GUI.IDlg;
import mobi.teldebex.gamelib.GUI.MyBtn;
import mobi.teldebex.gamelib.GUI.MyKeyboard;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.Game;
import mobi.teldebex.gamelib.MyRect;
import mobi.teldebex.gamelib.MyTools;
import mobi.teldebex.gamelib.Sound.SoundsShort;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.elems.ConstCommon;
import mobi.obdavia.carsquiz.elems.MainActElems;
import mobi.obdavia.carsquiz.elems.ServerWorker;
import mobi.obdavia.carsquiz.elems.Texts;
import mobi.obdavia.gui.CarPanel;
import mobi.obdavia.gui.MenusTitle;
import mobi.obdavia.gui.PanelScores;

public class GamePlay implements
		MyWidget.WidgetTouchListener,
		DlgsMngr.DialogTouchListener,
		MyKeyboard.KeyboardBtnAnimsSetter,
		FlyLetter4Keyb.KeyboardsChangeListener,
		Ads.RewardedAdListener
{


	/**
	 * Four corner colours per sprite; each R array swaps the two shades of its L array so a pair
	 * mirrors its gradient about the centre line. The HIGH and NORM arrays have a zero alpha byte,
	 * so those panels start invisible until updatePanelsTransparent rebuilds the same shades with
	 * an animated alpha; the VIEW arrays are opaque.
	 */
	public static final int[] COLORS_PANEL_HIGH_L = { 0x00a00000, 0x00600000, 0x00a00000, 0x00600000 };
	public static final int[] COLORS_PANEL_HIGH_R = { 0x00600000, 0x00a00000, 0x00600000, 0x00a00000 };
	public static final int[] COLORS_PANEL_HIGH_VIEW_L = { 0xFF404040, 0xFF000000, 0xFF404040, 0xFF000000 };
	public static final int[] COLORS_PANEL_HIGH_VIEW_R = { 0xFF000000, 0xFF404040, 0xFF000000, 0xFF404040 };
	public static final int[] COLORS_PANEL_NORM_L = { 0x00a000, 0x006000, 0x00a000, 0x006000 };
	public static final int[] COLORS_PANEL_NORM_R = { 0x006000, 0x00a000, 0x006000, 0x00a000 };
	public static final int[] COLORS_PANEL_NORM_VIEW_L = { 0xFF00A000, 0xFF006000, 0xFF00A000, 0xFF006000 };
	public static final int[] COLORS_PANEL_NORM_VIEW_R = { 0xFF006000, 0xFF00A000, 0xFF006000, 0xFF00A000 };

	/**
	 * One millimetre in pixels, computed when the class loads, used as the gap between every panel
	 * and button row.
	 */
	public static final float COMMON_BORDER = MyTools.mm2Pixs(1f);

	/**
	 * Static, so each tutorial or intro dialog appears at most once per process, across all
	 * GamePlay instances; each flag is cleared when its dialog is shown or confirmed.
	 */
	public static boolean ViewPlayIntroInfo = true;
	public static boolean ViewPlayTryCheckTutor = true;
	public static boolean ViewPlayHintTutor = true;
	public static boolean ViewPlayAskFriendTutor = true;


	public final GameData.Level level;
	/**
	 * iCarInLevel and carId follow the current car, while isCarCompletedNow is computed once in
	 * the constructor from the first car's index and is not recomputed by initNewCar.
	 */
	public int iCarInLevel;
	public int carId;
	public final boolean isCarCompletedNow;
	public CarPanel carWgt;

	/**
	 * Pixel positions with y growing downwards: the keyboard or quiz section is anchored to the
	 * bottom edge of the view.
	 */
	public final float maxKeybsSectionsH, btnsSectionYTop, keyboardQuestYBot, keyboardAnswerBot, sprBtnsQuizYC, sprKeybAnswerYC, sprKeybQuestYC;
	public final MyString mStrTitle;
	public final float sprPanelTitleYC;
	public final MyBtn btnShareApp, btnSoundOnOff;
	public final PanelScores scores;
	public final float panelScoresYC;
	public final MyBtn btnHint, btnAskfriend;
	public final Sprite2D sprBtnsQuizL, sprBtnsQuizR;
	public final Sprite2D sprKeybAnswerL, sprKeybAnswerR;
	public final Sprite2D sprKeybQuestL, sprKeybQuestR;
	public final Sprite2D sprPanelTitleL, sprPanelTitleR;
	public final Sprite2D sprAllTopScrBackGnd;
	public final float carBetTextYB, carPanelYC;
	public final MyRect clipRectCarPanel;

	public final MyGame game;
	/**
	 * Drives the alpha of the bottom panels from 0 to 255 or back; curPanelsTransparent caches the
	 * last applied integer alpha so the colour arrays are rebuilt only when it changes.
	 */
	public Anim animPanelsTransparent;
	public int curPanelsTransparent;
	/**
	 * state is the active phase; nextState is a pending request where 0 means none, applied and
	 * reset to 0 by goNextState at the start of the next update.
	 */
	public int state, nextState;
	public MyBtn[] arrBtnsQuiz;
	public MyKeyboard keyboardQuestion, keyboardAnswer;
	public FlyLetter4Keyb[] arrFlyLetters;
	/**
	 * True selects the two keyboards, false the six quiz buttons, for drawing, touch routing,
	 * wrong-answer handling and the state 7 hide path.
	 */
	public boolean viewKeyboardOrBtns;
	public final DlgsMngr dialogsMngr;
	/**
	 * Created lazily by updateBot and cleared after the bot presses the check button, so each
	 * check waits for a new random delay.
	 */
	public Anim animBotDelay;

	public final float carBetTextMaxH;
	public final int carBetTextMaxW;
	public boolean carBetPenView;
	public final AnimSet carBetPenAnims;
	public final MyString carBetPenText;
	public MyString mStrCarBet;


	/**
	 * Three rows of quiz buttons, each 1.2 times a key row of keyboard type 1, with borders
	 * between rows and none after the last. Example: key height 302, border 6, 5 rows gives (302 -
	 * 12) / 5 = 58, a button 69.6 tall, and 3 * 75.6 - 6 = 220.8.
	 */
	public static float GetQuizBtnsSectionH() {
		return 3 * (COMMON_BORDER + 1.2f * ((MyKeyboard.getKeyboardHeight(1) - COMMON_BORDER * 2f) / MyKeyboard.getNumRows(1))) - COMMON_BORDER;
	}


	/**
	 * Конструктор
	 *
	 * @param _level Уровень
	 * @param _iCarIndex Индекс первого автомобиля
	 */
	public GamePlay(MyGame _game, GameData.Level _level, int _iCarIndex) {
		game = _game;
		level = _level;
		// Static library setup for fly-letter animations and the keyboard look, redone on every
		// construction and placed ahead of every keyboard size query below.
		FlyLetter4Keyb.Init(0, false, 200);
		MyKeyboard.Init("Gui/gui_elems", 6,
				0xFF00FF00,
				0x0D0DA0FF,
				0x008080B0,
				0xFF40D840,
				0xFF408040,
				0xFF000000,
				0xFFA0A0A0,
				0xFF40F040
		);
		iCarInLevel = _iCarIndex;
		isCarCompletedNow = level.isCarComplete(iCarInLevel);
		carId = level.getCarIdByIndexInLevel(iCarInLevel);

		// Область с клавиатурами и кнопками - квиз.
		final float kAnswSecH = MyKeyboard.getKeyboardHeight(0);
		final float kQuesSecH = MyKeyboard.getKeyboardHeight(1);
		final float qBttSecH = GetQuizBtnsSectionH();
		// The bottom section must hold either the answer keyboard stacked over the question
		// keyboard with one border between, or the quiz button block, so it takes the larger
		// height; both layouts then share the same area ending at the screen bottom.
		maxKeybsSectionsH = Math.max(kAnswSecH + COMMON_BORDER + kQuesSecH, qBttSecH);
		btnsSectionYTop = Game.viewHeight - maxKeybsSectionsH;
		keyboardQuestYBot = Game.viewHeight;
		// The answer keyboard sits at the top of the section and the question keyboard ends at the
		// bottom edge.
		keyboardAnswerBot = btnsSectionYTop + kAnswSecH;
		sprBtnsQuizYC = btnsSectionYTop + maxKeybsSectionsH / 2f;
		sprKeybAnswerYC = keyboardAnswerBot - kAnswSecH / 2f;
		sprKeybQuestYC = keyboardQuestYBot - kQuesSecH / 2f;


		mStrTitle = MyString.createAutoScaled(Texts.LEVELS_TITLES[_level.levelType], 0, GLView.scrW, GLView.scrW, 1);
		mStrTitle.setColor(MenusTitle.COLORS_TEXTS_TITLE[_level.levelType]);
		// Shrinks the title so that one square button of line height fits at each side with a 10%
		// margin: for scrW 1080 and line height 100 the factor is (1080 - 220) / 1080, about
		// 0.796.
		mStrTitle.setScale(mStrTitle.getScale() * ((GLView.scrW - 2f * mStrTitle.getHeightLine() * 1.1f) / GLView.scrW));

		// Read after the rescale, so the title bar height follows the reduced text.
		final float panelTitleH = mStrTitle.getHeightLine();
		sprPanelTitleYC = panelTitleH / 2f;
		final float btnIconPad = 0.1f;
		final float btnIconPadPixs = panelTitleH * btnIconPad;
		final float btnIconPadMM = MyTools.pixs2mm(btnIconPadPixs);
		// Square share button at the right end of the title bar, its icon inset by 10% of the bar
		// height on each side.
		btnShareApp = MyBtn.Btn_1ImagesOnly(
				this,
				panelTitleH, MyGame.CreateBtnShareAppIcon(panelTitleH - 2f * btnIconPadPixs)
		);
		btnShareApp.setWidgetID(1005).setPosition(GLView.scrW - panelTitleH, 0);
		// Channel 3 holds the vertical offset, as in keyboardBtnAnimsSet, so the button slides in
		// from one bar height above over 400 ms and leaves the same way.
		btnShareApp.setAnimAppear(
				new AnimSet()
				.setAnim(3,
						new Anim1(-panelTitleH, 0, 400, Anim1.QUAD_OUT))
		).setAnimDisappear(
				new AnimSet()
				.setAnim(3,
						new Anim1(0, -panelTitleH, 400, Anim1.QUAD_IN))
		);
		btnShareApp.setStateAppear();
		btnSoundOnOff = MyBtn.Btn_Icon(
				this,
				panelTitleH, panelTitleH, btnIconPadMM
		).initFrameSimpleRect(0, 0, 0, 0)
				.initIcon("Gui/gui_elems", 15).initSwitcherIconOff(14);
		btnSoundOnOff.setWidgetID(1006).setPosition(
				0, 0
		).setAnimAppear(
				new AnimSet()
				.setAnim(3,
						new Anim1(-panelTitleH, 0, 400, Anim1.QUAD_OUT))
		).setAnimDisappear(
				new AnimSet()
				.setAnim(3,
						new Anim1(0, -panelTitleH, 400, Anim1.QUAD_IN))
		);
		// Switcher on means sound on, so the button starts in the inverse of the muted flag.
		btnSoundOnOff.setSwitcherMode(!SoundsShort.isMuted());
		btnSoundOnOff.setStateAppear();

		scores = new PanelScores(COLORS_PANEL_NORM_VIEW_L, COLORS_PANEL_NORM_VIEW_R);
		// Centre of the score panel: below the title bar with one border above and half a border
		// of extra gap.
		panelScoresYC = panelTitleH + COMMON_BORDER + scores.getPanelHeightFull() / 2 + COMMON_BORDER / 2;
		final float hintBtnW = GLView.scrW / 4;
		final float hintBtnH = scores.getPanelHeightInside();
		final float hintBtnIc = 0.1f;
		final float hintBtnIcPad = MyTools.pixs2mm(hintBtnH * hintBtnIc);
		// Quarter-width hint button at the left edge, as tall as the score panel's inner area and
		// centred on it; channel 2 slides it horizontally in from off screen on the left.
		btnHint = MyBtn.Btn_Icon(this, hintBtnW, hintBtnH, hintBtnIcPad).initFrameImage(R.drawable.btn17, 0x00FFC800, 0x00CCA000).initIcon("Gui/gui_elems", 10, 0xFF201000);
		btnHint.setWidgetID(1003).setPosition(0, panelScoresYC - hintBtnH / 2).setAnimAppear(
				new AnimSet().setAnim(2,
						new Anim1(-hintBtnW, 0, 400, Anim1.QUAD_OUT))
		).setAnimDisappear(
				new AnimSet().setAnim(2,
						new Anim1(0, -hintBtnW, 400, Anim1.QUAD_IN))
		);
		// A car that was already solved cannot buy a hint.
		btnHint.setEnable(!isCarCompletedNow);

		// Mirror of the hint button on the right edge, entering from the right; it stays enabled
		// even for a solved car.
		btnAskfriend = MyBtn.Btn_Icon(this, hintBtnW, hintBtnH, hintBtnIcPad).initFrameImage(R.drawable.btn17, 0x0000C8FF, 0x0000A0CC).initIcon("Gui/gui_elems", 4, 0xFF20FF20);
		btnAskfriend.setWidgetID(1004).setPosition(GLView.scrW - hintBtnW, panelScoresYC - hintBtnH / 2).setAnimAppear(
				new AnimSet().setAnim(2,
						new Anim1(hintBtnW, 0, 400, Anim1.QUAD_OUT))
		).setAnimDisappear(
				new AnimSet().setAnim(2,
						new Anim1(0, hintBtnW, 400, Anim1.QUAD_IN))
		);

		// Each left and right pair is drawn at the same centre x: anchor (1, 0.5) puts the left
		// half's right edge there and (0, 0.5) the right half's left edge, forming one full-width
		// panel.
		sprBtnsQuizL = Sprite2D.GetNew(1f, 0.5f).setColors(Game.viewCenterX, maxKeybsSectionsH, COLORS_PANEL_HIGH_L);
		sprBtnsQuizR = Sprite2D.GetNew(0, 0.5f).setColors(Game.viewCenterX, maxKeybsSectionsH, COLORS_PANEL_HIGH_R);
		sprKeybAnswerL = Sprite2D.GetNew(1f, 0.5f).setColors(Game.viewCenterX, kAnswSecH, COLORS_PANEL_HIGH_L);
		sprKeybAnswerR = Sprite2D.GetNew(0, 0.5f).setColors(Game.viewCenterX, kAnswSecH, COLORS_PANEL_HIGH_R);
		sprKeybQuestL = Sprite2D.GetNew(1f, 0.5f).setColors(Game.viewCenterX, kQuesSecH, COLORS_PANEL_NORM_L);
		sprKeybQuestR = Sprite2D.GetNew(0, 0.5f).setColors(Game.viewCenterX, kQuesSecH, COLORS_PANEL_NORM_R);
		sprPanelTitleL = Sprite2D.GetNew(1f, 0.5f).setColors(Game.viewCenterX, panelTitleH, COLORS_PANEL_HIGH_VIEW_L);
		sprPanelTitleR = Sprite2D.GetNew(0, 0.5f).setColors(Game.viewCenterX, panelTitleH, COLORS_PANEL_HIGH_VIEW_R);
		// bgTop is the bottom of the black area behind the title and scores; the car area runs
		// from there down to one border above the bottom section.
		final float bgTop = panelScoresYC + scores.getPanelHeightFull() / 2 + COMMON_BORDER + COMMON_BORDER / 2;
		final float carsH = Game.viewHeight - maxKeybsSectionsH - COMMON_BORDER - bgTop;
		sprAllTopScrBackGnd = Sprite2D.GetNew(0, 0).setColorOne(GLView.scrW, bgTop, 0xFF000000);
		carBetTextYB = bgTop + carsH - COMMON_BORDER;
		// The car is placed at about 61% of the car area height, below its middle.
		carPanelYC = bgTop + 0.6101377f * carsH;// car panel centre
		// One pixel of extra height above and below bgTop so the clip leaves no gap at the panel
		// edges.
		clipRectCarPanel = new MyRect(0, bgTop - 1, GLView.scrW, carsH + 2);

		// Builds the car panel for the starting index; the keyboards or quiz buttons are built
		// later, when goNextState applies the first state.
		initNewCar(iCarInLevel);
		scores.reinitValue();
		{// Инициализация начального состояния.
			state = 0;
			// Oiled cars open on the quiz buttons (2), others on the keyboards (1); state 0 runs
			// nothing until the first update applies this request.
			nextState = level.isCarOiled(iCarInLevel) ? 2 : 1;
		}
		dialogsMngr = new DlgsMngr(this, null, ConstCommon.DLG_THEME_DEFAULT);
		// The intro dialog is shown only for an unsolved car and only once per process.
		if (!isCarCompletedNow && ViewPlayIntroInfo) {
			ViewPlayIntroInfo = false;
			dialogsMngr.pushDialog(
					new Dlg(503)
							.addText1LineWLine(Texts.DLG_PLAY_INFO1, 0xFFFFFFFF, 4, 0xFF808080)
							.addText("+5 A", 5f, 0xFFFFC800, 1)
							.addText(Texts.DLG_PLAY_INFO2, 4f, 0xFFC04040)
							.addText("-1 A", 5f, 0xFFFFC800, 1)
							.addText(Texts.DLG_PLAY_INFO3, 4f, 0xFF40C040)
							.addText(Texts.DLG_PLAY_INFO4, 4f, 0xFFFFC800)
							.addImage("Gui/gui_elems", 10, 0xFFFFC800, 0.3f, 0.075f, false)
							.setBtnPosit(Texts.DLG_BTN_OK)
			);
		}

		// The bet text may be up to 75% of a key row of keyboard type 1 in height and a quarter of
		// the screen in width.
		carBetTextMaxH = (MyKeyboard.getKeyboardHeight(1) - 2 * COMMON_BORDER) / MyKeyboard.getNumRows(1) * 0.75f;
		carBetTextMaxW = GLView.scrW / 4;
		// Must be false here because reinitCarBet restarts carBetPenAnims when it is set, and that
		// final field is only assigned a few lines below.
		carBetPenView = false;
		reinitCarBet();
		// The penalty text grows to six times the bet text's scale, so mStrCarBet must exist
		// before the animation is built.
		final float scale = mStrCarBet.getScale() * 6;
		carBetPenText = new MyString("-1", 1, GLView.scrW, 1, 100f);
		final float carBetPenY0 = Game.viewHeight - 6 * mStrCarBet.getHeightLine();
		// Three key values per channel over 800 ms: the "-1" starts on the bet text and moves to
		// the screen centre while its scale (channel 0) grows from 0 and alpha (channel 4) stays
		// at 255, then position and scale hold while alpha falls to 0.
		carBetPenAnims =
				new AnimSet().setAnim(2,
						new AnimX(new float[] {
								GLView.scrW - COMMON_BORDER - mStrCarBet.getWidthLine(0) / 2f,
								GLView.scrW / 2,
								GLView.scrW / 2,
						}, 800, false)
		).setAnim(3,
						new AnimX(new float[] {
								carBetTextYB - mStrCarBet.getHeightLine(),
								carBetPenY0,
								carBetPenY0
						}, 800, false)
		).setAnim(0,
						new AnimX(new float[] { 0f, scale, scale }, 800, false)
		).setAnim(4,
						new AnimX(new float[] { 255f, 255f, 0f }, 800, false)
		);

		// Registers this screen for rewarded-ad callbacks, which end in onRewarded.
		ActivityTemplate.activity.getAds().setRewardedAdListener(this);
	}


	@SuppressWarnings("SameParameterValue")
	public boolean shareCarImage(Activity _a) {
		// One-based level and car label: level index 0 and car index 2 give "L1.3".
		final String s = "L" + (level.iLev + 1) + "." + (iCarInLevel + 1);
		return carWgt.shareCarImage(_a, clipRectCarPanel.w, clipRectCarPanel.h, level.levelType, s);
	}

	/**
	 * Called whenever the bet may have changed; if the penalty text is on screen its animation
	 * restarts and frame 0 is applied at once, so the first drawn frame shows the start values.
	 */
	public final void reinitCarBet() {
		mStrCarBet = MyString.createAutoScaled(
				"+ " + level.getCarBet(iCarInLevel) + " A",
				1,
				carBetTextMaxW, carBetTextMaxH, 1
		);
		mStrCarBet.setColor(0xFFFFC800);
		if (carBetPenView) {
			carBetPenAnims.restart();
			updateAnimCarBetPenalty(0);
		}
	}

	/**
	 * Advances the penalty animation and hides it when finished; otherwise copies scale only when
	 * it changed and colour every call.
	 */
	public final void updateAnimCarBetPenalty(int dt) {
		carBetPenAnims.update(dt);
		if (carBetPenAnims.isEnded()) {
			carBetPenView = false;
		} else {
			final float s = carBetPenAnims.get(0);
			if (s != carBetPenText.getScale()) {
				carBetPenText.setScale(s);
			}

			// Orange with the animated alpha in the top byte: an alpha of 127.5 truncates to 127
			// and gives 0x7FCC7000.
			carBetPenText.setColor(0x00CC7000 | ((int) carBetPenAnims.get(4) << 24));
		}
	}


	/**
	 * The word to build is the make name, or the model name for level type 1.
	 */
	public final void initKeyboardsIfNeed(GameData.CarInfo _carInfo) {
		String s = _carInfo.mark.name;
		if (level.levelType == 1) {
			s = _carInfo.modelName;
		}

		// Seeding the shared generator with carId cubed makes any random draws the keyboards take
		// repeat for the same car; int overflow still yields a fixed seed per car.
		GLView.rnd.setSeed(carId * carId * carId);
		keyboardQuestion =
				MyKeyboard.createSymbolsSet(
						this, s, 10, R.drawable.btn17, 0x00, this
				).setAllButtonsWgtId(1001).setPosition(Game.viewCenterX, keyboardQuestYBot - COMMON_BORDER / 2);
		keyboardAnswer =
				MyKeyboard.createAnswer(
						this, s, true, R.drawable.btn17, 0x00, this
				).setAllButtonsWgtId(1000).setPosition(Game.viewCenterX, keyboardAnswerBot - COMMON_BORDER / 2);

		// A solved car shows its answer filled in with every question key disabled.
		if (isCarCompletedNow) {
			keyboardAnswer.setViewAnswer(s);
		}

		keyboardQuestion.setAllButtonsEnable(!isCarCompletedNow);
		// Allocated once at the largest size this answer keyboard type allows and reused for later
		// cars; the loop starts at 1 because answer button 0 is the check button, which has no
		// flying letter.
		if (arrFlyLetters == null) {
			arrFlyLetters = new FlyLetter4Keyb[keyboardAnswer.getMaxNumBtnsForThisType()];
		}

		// Заполняем массив анимаций для разлетающихся букв
		for (int i = 1; i < keyboardAnswer.getNumBtns(); i++) {
			arrFlyLetters[i] =
					new FlyLetter4Keyb(keyboardAnswer, keyboardQuestion, keyboardAnswer.getBtnByIndex(i))
							.setKeyboardsChangeListener(this);
		}

		Game.setNeedSkipNextFrameTime();
	}


	/**
	 * Six labels come from GameData for mark (type 0) or model (type 1) quizzes; any other level
	 * type leaves arrTxts null.
	 */
	public final void initQuizButtonsIfNeed(GameData.CarInfo _carInfo) {
		final int numBtns = 6;

		ArrayList<String> arrTxts = null;
		if (level.levelType == 0) {
			arrTxts = GameData.GetMarksForMarkQuiz(_carInfo.mark, numBtns, _carInfo.carId);
		}else if (level.levelType == 1) {
			arrTxts = GameData.GetModelsNameForModelQuiz(_carInfo.carId, numBtns);
		}

		// Reseeded from the clock, unlike the keyboards, so the button order changes on every
		// visit.
		GLView.rnd.setSeed(System.currentTimeMillis());
		final float btnH = 1.2f * ((MyKeyboard.getKeyboardHeight(1) - COMMON_BORDER * 2f) / MyKeyboard.getNumRows(1));
		final float btnsH = (btnH + COMMON_BORDER) * 3 - COMMON_BORDER;
		// pad centres the three rows vertically inside the bottom section, which may be taller
		// than the block.
		final float pad = (maxKeybsSectionsH - btnsH) / 2f;
		final float btnW = Game.viewCenterX - COMMON_BORDER;
		arrBtnsQuiz = new MyBtn[numBtns];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 2; j++) {
				final int curI = i * 2 + j;
				// Each slot takes a random remaining label and removes it at the end of the loop,
				// so all six labels are placed once in shuffled order.
				final int iTxt = GLView.rnd.nextInt(arrTxts.size());
				final String s = arrTxts.get(iTxt);
				arrBtnsQuiz[curI] =
						MyBtn.Btn_Label(
								this, btnW, btnH, 0.5f
						).initFrameImage(R.drawable.btn17)
								.setUserObject(s)
								.initLabel(s, 0, -1, 1, 0xFF000000, 0xFF800000);
				// Left-column buttons start off screen to the left and right-column ones to the
				// right, each lower row one button width further out: row 2 on the left starts at
				// -3 * btnW, so it travels faster over the same 400 ms.
				final float x0;
				if (j == 0) {
					x0 = -btnW - btnW * i;
				} else {
					x0 = GLView.scrW + btnW * i;
				}

				arrBtnsQuiz[curI].setWidgetID(1002).setPosition(
						j * (Game.viewCenterX + COMMON_BORDER),
						btnsSectionYTop + pad + (btnH + COMMON_BORDER) * i
				).setAnimAppear(
						new AnimSet().setAnim(2,
								new Anim1(x0, 0, 400, Anim1.QUAD_OUT)
						)
				).setAnimDisappear(
						new AnimSet().setAnim(2,
								new Anim1(0, x0, 400, Anim1.QUAD_IN)
						)
				);

				arrBtnsQuiz[curI].setEnable(!isCarCompletedNow);
				arrTxts.remove(iTxt);
			}

		}

		Game.setNeedSkipNextFrameTime();
	}


	/**
	 * Moves to another car index and builds its panel; if GameData has no info for the id, carWgt
	 * is not reassigned.
	 */
	public final void initNewCar(int _iNextCar) {
		iCarInLevel = _iNextCar;
		carId = level.getCarIdByIndexInLevel(_iNextCar);
		final GameData.CarInfo info = GameData.GetCarById(carId);
		if (info != null) {
			carWgt = new CarPanel(info, carPanelYC,false);
			// Opening is logged to the server only when the first car was unsolved.
			if (!isCarCompletedNow) {
				ServerWorker.PlayLog_OpenLevel(level, iCarInLevel);
			}
		}
	}


	/**
	 * Rebuilds the same shades as the HIGH and NORM arrays with the current alpha, e.g. t = 128
	 * turns 0x00a00000 into 0x80a00000; col2 and col4 swap the shades like the R arrays. The title
	 * sprites keep their own opaque colours.
	 */
	public final void updatePanelsTransparent(int _deltaTime) {
		final int t = (int) (animPanelsTransparent.update(_deltaTime));
		if (curPanelsTransparent != t) {
			curPanelsTransparent = t;

			final int tAlpha = t << 24;
			final int[] col1 = new int[] {
					0x00a00000 | tAlpha,
					0x00600000 | tAlpha,
					0x00a00000 | tAlpha,
					0x00600000 | tAlpha,
			};
			final int[] col2 = new int[] { col1[1], col1[0], col1[1], col1[0] };

			final int[] col3 = new int[] {
					0x00a000 | tAlpha,
					0x006000 | tAlpha,
					0x00a000 | tAlpha,
					0x006000 | tAlpha,
			};
			final int[] col4 = new int[] { col3[1], col3[0], col3[1], col3[0] };
			// Set colors
			sprBtnsQuizL.setColors(col1);
			sprBtnsQuizR.setColors(col2);
			sprKeybAnswerL.setColors(col1);
			sprKeybAnswerR.setColors(col2);
			sprKeybQuestL.setColors(col3);
			sprKeybQuestR.setColors(col4);
		}
	}


	/**
	 * Performs the one-time setup of the requested state; every state's widgets are created or
	 * switched here, never in update.
	 */
	public final void goNextState() {
		if (nextState == 0) { return; }

		switch (nextState) {
			case 1:// Основной режим
				viewKeyboardOrBtns = true;
				// Keyboards are built from the car panel's info, so carWgt must already hold the
				// current car.
				initKeyboardsIfNeed(carWgt.carInfo);

				keyboardQuestion.setStateAppearAll(true);
				keyboardAnswer.setStateAppearAll(true);
				btnHint.setStateAppear();
				btnAskfriend.setStateAppear();

				animPanelsTransparent = new Anim1(0, 255, 400, Anim1.FREE);
				// Applies the fade's starting value at once so the panels do not show the previous
				// alpha for a frame.
				updatePanelsTransparent(0);
				carWgt.setStateAppear();

				break;
			case 2:// attention
				viewKeyboardOrBtns = false;
				// Oiled cars go straight to the quiz buttons; the hint button is not brought in
				// for them.
				initQuizButtonsIfNeed(carWgt.carInfo);
				for (MyBtn btn : arrBtnsQuiz) {
					btn.setStateAppear();
				}

				btnAskfriend.setStateAppear();

				animPanelsTransparent = new Anim1(0, 255, 400, Anim1.FREE);
				updatePanelsTransparent(0);
				carWgt.setStateAppear();
				break;
			case 3:// keyboard input
				viewKeyboardOrBtns = true;
				break;
			// The keyboards are hidden but viewKeyboardOrBtns stays true, so they keep drawing
			// while they fly out and the panels fade.
			case 4:// Start Show Hint
				viewKeyboardOrBtns = true;
				keyboardQuestion.setStateDisappearAll(true);
				keyboardAnswer.setStateDisappearAll(true);
				btnHint.setStateDisappear();

				animPanelsTransparent = new Anim1(255, 0, 400, Anim1.FREE);
				break;
			// Switches to the quiz buttons after a paid hint; the hint button stays hidden.
			case 5:// attention with hint
				viewKeyboardOrBtns = false;
				initQuizButtonsIfNeed(carWgt.carInfo);
				for (MyBtn btn : arrBtnsQuiz) {
					btn.setStateAppear();
				}

				animPanelsTransparent = new Anim1(0, 255, 400, Anim1.FREE);
				break;
			case 6:// oiled
				// Marking the car oiled makes later visits open directly in state 2, as the
				// constructor and the state 7 path check isCarOiled.
				viewKeyboardOrBtns = false;
				level.setCarOiled(iCarInLevel);
				break;
			case 7:// Car complete
				carWgt.setStateDisappear();
				// Hides whichever bottom set is on screen; update's state 7 waits for that set to
				// finish hiding before loading the next car.
				if (viewKeyboardOrBtns) {
					keyboardQuestion.setStateDisappearAll(true);
					keyboardAnswer.setStateDisappearAll(true);
					btnHint.setStateDisappear();
					btnAskfriend.setStateDisappear();
				} else {
					for (MyBtn btn : arrBtnsQuiz) {
						btn.setStateDisappear();
					}
				}

				animPanelsTransparent = new Anim1(255, 0, 400, Anim1.FREE);
				break;
		}

		state = nextState;
		nextState = 0;
	}

	public float shaderBrightTimer = 0;

	/**
	 * Pending requests from the last frame or from touch handlers take effect before this frame's
	 * per-state work.
	 */
	public void update(int _deltaTime) {
		goNextState();

		// Wraps the shader timer into the range up to 1: 0.98 plus 0.05 gives 1.03, then 0.03.
		shaderBrightTimer += _deltaTime / 1000f;
		if (shaderBrightTimer > 1f) {
			shaderBrightTimer -= (int) shaderBrightTimer;
		}
		switch (state) {
			case 1:// Основной режим
				keyboardQuestion.update(_deltaTime);
				keyboardAnswer.update(_deltaTime);
				carWgt.update(_deltaTime);

				// Input starts only once the car panel has fully appeared.
				if (carWgt.getState() == CarPanel.STATE_SHOW) {
					nextState = 3;
				}
				break;
			case 2:// attention
				for (MyBtn btn : arrBtnsQuiz) {
					btn.update(_deltaTime);
				}

				carWgt.update(_deltaTime);
				// Проверка условий отлива
				if (carWgt.getState() == CarPanel.STATE_SHOW) {
					nextState = 6;
				}
				break;
			case 3:// keyboard input
				keyboardQuestion.update(_deltaTime);
				keyboardAnswer.update(_deltaTime);
				// Run all animations
				for (FlyLetter4Keyb fl : arrFlyLetters) {
					if (fl != null) {
						fl.update(_deltaTime);
					}
				}

				carWgt.update(_deltaTime);
				// bot
				if (MenuSelectPack.BotLevel == 1) {
					updateBot(_deltaTime);
				}
				break;
			case 4:// Start Show Hint
				keyboardQuestion.update(_deltaTime);
				keyboardAnswer.update(_deltaTime);

				// Hide completed
				if (keyboardAnswer.checkAllButtonsState(0, true) &&
					keyboardQuestion.checkAllButtonsState(0, true) &&
					btnHint.getState() == 0) {
					nextState = 5;
				}

				break;
			case 5:// attention with hint
				for (int i = 0; i < arrBtnsQuiz.length; i++) {
					arrBtnsQuiz[i].update(_deltaTime);
				}

				// Appear completed
				boolean f = true;
				for (MyBtn btn : arrBtnsQuiz) {
					f &= (btn.getState() == 50);
				}
				if (f) {
					nextState = 6;
				}
				break;
			case 6:// oiled
				for (int i = 0; i < arrBtnsQuiz.length; i++) {
					arrBtnsQuiz[i].update(_deltaTime);
				}
				carWgt.update(_deltaTime);
				break;
			case 7:// Car complete
				carWgt.update(_deltaTime);
				if (viewKeyboardOrBtns) {
					keyboardQuestion.update(_deltaTime);
					keyboardAnswer.update(_deltaTime);

					// In keyboard mode the car panel must also be hidden; the quiz-button path
					// below waits only for the buttons.
					if (keyboardAnswer.checkAllButtonsState(0, true) &&
						keyboardQuestion.checkAllButtonsState(0, true) &&
						btnHint.getState() == 0 &&
						btnAskfriend.getState() == 0 &&
						carWgt.getState() == CarPanel.STATE_HIDDEN
					) {
						// The old panel is released before the next unsolved car is loaded, and
						// its penalty display and bet text are reset to the new car.
						carWgt.release();
						carWgt = null;
						initNewCar(level.getIndexNextNotCompleteCar(iCarInLevel));
						carBetPenView = false;
						reinitCarBet();
						nextState = level.isCarOiled(iCarInLevel) ? 2 : 1;
					}

				} else {
					for (int i = 0; i < arrBtnsQuiz.length; i++) {
						arrBtnsQuiz[i].update(_deltaTime);
					}

					// Hide completed
					boolean allInvis = true;
					for (MyBtn btn : arrBtnsQuiz) {
						allInvis &= (btn.getState() == 0);
					}
					if (allInvis) {
						carWgt.release();
						carWgt = null;
						initNewCar(level.getIndexNextNotCompleteCar(iCarInLevel));
						carBetPenView = false;
						reinitCarBet();
						nextState = level.isCarOiled(iCarInLevel) ? 2 : 1;
					}
				}

				break;
		}

		// These widgets and the score and dialog layers advance in every state, including 0.
		btnHint.update(_deltaTime);
		btnAskfriend.update(_deltaTime);
		btnShareApp.update(_deltaTime);
		btnSoundOnOff.update(_deltaTime);
		updatePanelsTransparent(_deltaTime);
		if (carBetPenView) {
			updateAnimCarBetPenalty(_deltaTime);
		}

		scores.update(_deltaTime);
		dialogsMngr.update(_deltaTime);
	}


	public void draw(boolean _useClipRects) {
		// Draw cars
		if (carWgt != null) {
			if (_useClipRects) {
				GLView.ClipRect_Push(clipRectCarPanel);
			}
			carWgt.drawForGame(Game.viewCenterX, carPanelYC);
			if (_useClipRects) {
				GLView.ClipRect_Pop();
			}
		}

		// Background 
		sprAllTopScrBackGnd.draw(0, 0);
		// Title
		sprPanelTitleL.draw(Game.viewCenterX, sprPanelTitleYC);
		sprPanelTitleR.draw(Game.viewCenterX, sprPanelTitleYC);
		// The title is drawn with shader program 2, fed the wrapping timer, and the default
		// program is restored before the buttons.
		Program.SetShadersProg(2);
		Program.SetTime(shaderBrightTimer);
		mStrTitle.drawLine(Game.viewCenterX, 0, 0, 1);
		Program.ResetShaderProg();

		btnSoundOnOff.draw();
		btnShareApp.draw();
		scores.draw(panelScoresYC);
		btnHint.draw();
		btnAskfriend.draw();
		mStrCarBet.drawLinesAll(GLView.scrW - COMMON_BORDER, carBetTextYB, 40);

		// Only the active bottom set and its background panels are drawn; the flying letters
		// belong to the keyboard set.
		if (viewKeyboardOrBtns) {
			sprKeybAnswerL.draw(Game.viewCenterX, sprKeybAnswerYC);
			sprKeybAnswerR.draw(Game.viewCenterX, sprKeybAnswerYC);
			sprKeybQuestL.draw(Game.viewCenterX, sprKeybQuestYC);
			sprKeybQuestR.draw(Game.viewCenterX, sprKeybQuestYC);
			keyboardAnswer.draw();
			keyboardQuestion.draw();

			for (FlyLetter4Keyb fl : arrFlyLetters) {
				if (fl != null) {
					fl.draw();
				}
			}

		} else {
			sprBtnsQuizL.draw(Game.viewCenterX, sprBtnsQuizYC);
			sprBtnsQuizR.draw(Game.viewCenterX, sprBtnsQuizYC);
			for (int i = 0; i < arrBtnsQuiz.length; i++) {
				arrBtnsQuiz[i].draw();
			}

		}

		if (carBetPenView) {
			carBetPenText.drawLine(carBetPenAnims.get(2),
					carBetPenAnims.get(3),
					0, 1);
		}

		// Score change effects and dialogs come last so they sit above everything else.
		scores.drawChangeValue();
		dialogsMngr.draw();
	}


	/**
	 * Marks the car solved and logs the win, then looks for another unsolved car in the level.
	 */
	public final void onCarComplete() {
		level.setCarComplete(iCarInLevel);
		ServerWorker.PlayLog_Win(viewKeyboardOrBtns, GameData.GetScoreDrops());
		final int nextCarInLevel = level.getIndexNextNotCompleteCar(iCarInLevel);
		if (nextCarInLevel != -1) {
			SoundsShort.play(0);
			// With a positive bet, the score panel animates the bet amount from the centre of the
			// bet text.
			if (level.getCarBet(iCarInLevel) > 0) {
				scores.activateAnimsChangeValue(level.getCarBet(iCarInLevel),
						panelScoresYC,
						GLView.scrW - COMMON_BORDER - mStrCarBet.getWidthLine(0) / 2f,
						carBetTextYB - mStrCarBet.getHeightLine() / 2f
				);
			}

			MainActElems.mainElements.addLevelWinForRateItDlg();
			nextState = 7;
		}

		else {
			// No unsolved car remains, so the screen is left with code 43.
			game.fromGame(43);
		}

	}


	public final void checkAnswer(String _answer) {
		// Проверка
		final GameData.CarInfo cInfo = carWgt.carInfo;
		String s = cInfo.mark.name;
		if (level.levelType == 1) {
			s = cInfo.modelName;
		}

		// Hyphens, spaces and case are ignored: "Rolls-Royce" and "rolls royce" both reduce to
		// "rollsroyce".
		final String sPatt = s.replaceAll("[- ]", "");
		if (_answer.replaceAll("[- ]", "").equalsIgnoreCase(sPatt)) {
			onCarComplete();
		} else {
			SoundsShort.play(1);
			// The first wrong answer in a process shows a tutorial instead; the answer travels as
			// the dialog's tag and the penalty is applied when dialog 502 is tapped.
			if (ViewPlayTryCheckTutor) {
				ViewPlayTryCheckTutor = false;
				final Dlg dlg =
						new Dlg(502)
								.addText(Texts.DLG_PLAY_TRY_CHECK_TUTOR1, 8, 0xFFFF0000)
								.addLine(4, 0xFF808080)
								.addText(Texts.DLG_PLAY_TRY_CHECK_TUTOR2, 7, 0xFFFFFFFF)
								.addText("-1 A", 6.5f, 0xFFFFC800, 1)
								.setBtnPosit(Texts.DLG_BTN_OK);
				dlg.setDialogTagObject(_answer);
				dialogsMngr.pushDialog(dlg);
			} else {
				afterIncorrectAnswer(_answer);
			}

		}
	}


	/**
	 * When spentCarBetForTry reports true, the "-1" animation starts and the bet text is rebuilt
	 * with the new value.
	 */
	public final void afterIncorrectAnswer(String _answer) {
		if (level.spentCarBetForTry(iCarInLevel)) {
			carBetPenView = true;
			reinitCarBet();
		}

		ServerWorker.PlayLog_Fail(viewKeyboardOrBtns, _answer, level.getCarBet(iCarInLevel));
		// Keyboard mode disables the check button until a letter is taken back; quiz mode disables
		// every button whose label equals the answer, ignoring case.
		if (viewKeyboardOrBtns) {
			keyboardAnswer.getBtnByIndex(0).setStateDisabled();
		} else {
			for (MyBtn btn : arrBtnsQuiz) {
				if (((String) btn.getUserObject()).equalsIgnoreCase(_answer)) {
					btn.setStateDisabled();
				}

			}
		}

	}


	/**
	 * An open dialog takes every touch; otherwise the first widget that handles it wins, in the
	 * order of the checks below.
	 */
	public boolean checkTouch(int _actionId, final float _x, final float _y) {
		// Проверка на вхождение в диалог
		if (dialogsMngr.hasDialogs()) { return dialogsMngr.checkTouch(_actionId, _x, _y); }
		// Проверка кнопок
		if (btnHint.checkTouch(_actionId, _x, _y)) { return true; }
		if (btnAskfriend.checkTouch(_actionId, _x, _y)) { return true; }
		if (btnShareApp.checkTouch(_actionId, _x, _y)) { return true; }
		if (btnSoundOnOff.checkTouch(_actionId, _x, _y)) { return true; }
		// Проверка клавиатуры или кнопок квиза 
		if (viewKeyboardOrBtns) {
			if (keyboardQuestion.checkTouch(_actionId, _x, _y)) { return true; }
			if (keyboardAnswer.checkTouch(_actionId, _x, _y)) { return true; }
		} else {
			for (int i = 0; i < arrBtnsQuiz.length; i++) {
				if (arrBtnsQuiz[i].checkTouch(_actionId, _x, _y)) { return true; }
			}

		}

		// Проверка на приближение в автомобиле
		if (clipRectCarPanel.contains(_x, _y) &&
			carWgt != null &&
			carWgt.getState() == CarPanel.STATE_SHOW) {
			// A press zooms to maxCameraScale and a release back to 1. Any other action inside the
			// panel is still consumed.
			if (_actionId == MotionEvent.ACTION_DOWN) {
				carWgt.reinitCamScaleAnim(CarPanel.maxCameraScale);
			} else if (_actionId == MotionEvent.ACTION_UP) {
				carWgt.reinitCamScaleAnim(1);
			}
			return true;
		}

		return false;
	}


	/**
	 * Plays the keyboard state by itself; it waits while a dialog is open or any flying letter is
	 * still moving.
	 */
	public final void updateBot(int _deltaTime) {
		// Если жду окончания диалога -- ничего не делаю
		if (dialogsMngr.hasDialogs()) { return; }

		boolean hasAnim = false;
		for (FlyLetter4Keyb fl : arrFlyLetters) {
			if (fl != null) {
				hasAnim |= fl.isActive();
			}

		}
		if (hasAnim) { return; }

		if (animBotDelay == null) {
			// Delay before pressing check: 400 * (0.5 + 2r) for r in [0, 1), so 200 up to 1000 ms.
			animBotDelay = new Anim1(0f, 1f, (int) (400 * (0.5 + 2 * GLView.rnd.nextFloat())), Anim1.FREE);
		}

		// Анимации завершены
		final int i = keyboardAnswer.getCountFreeAnswerBtns();
		if (i != 0) {
			// Собрать слово
			// Определить следующую букву
			GameData.CarInfo cInfo = carWgt.carInfo;
			String s = cInfo.mark.name;
			if (level.levelType == 1) {
				s = cInfo.modelName;
			}

			s = s.replaceAll("[- ]", "");
			s = s.substring(s.length() - i, s.length() - i + 1);
			// Искать такую же букву в квестионе
			for (int j = 0, n = keyboardQuestion.getNumBtns(); j < n; j++) {
				final MyBtn b = keyboardQuestion.getBtnByIndex(j);
				if (b.isEnabled() && ((String) b.getUserObject()).equalsIgnoreCase(s)) {
					// Taps the first enabled question key with that letter through the same
					// handler a player's tap uses.
					onWidgetTap(b, b.getWidgetID());
					return;
				}

			}

		} else {
			// Проверить работу ответа
			final MyBtn b = keyboardAnswer.getBtnByIndex(0);
			// The delay advances only while the check button is enabled and visible, then the bot
			// presses it.
			if (b.isEnabled() && b.isViewed()) {
				animBotDelay.update(_deltaTime);
				if (animBotDelay.isEnded()) {
					animBotDelay = null;
					onWidgetTap(b, b.getWidgetID());
				}

			}

		}

	}


	@Override
	public void onWidgetTap(MyWidget _sender, int _id) {
		// Disabled buttons are ignored, and each ID below is set on a whole group of widgets.
		if (_sender instanceof MyBtn) {
			MyBtn btn = (MyBtn) _sender;
			// Проверка на возможность действия
			if (!btn.isEnabled()) { return; }

			switch (_id) {
				case 1001:
					// A question key sends its letter to the first free answer slot; sound 3 plays
					// when the fly starts and sound 1 otherwise. Once no slot is free, the check
					// button is enabled.
					final int iFree = keyboardAnswer.getIndexFirstFreeAnswerBnt();
					if (iFree != -1) {
						if (arrFlyLetters[iFree].init2Answer(btn)) {
							SoundsShort.play(3);
						} else {
							SoundsShort.play(1);
						}

						if (keyboardAnswer.getCountFreeAnswerBtns() <= 0) {
							keyboardAnswer.getBtnByIndex(0).setStateEnabled();
						}

					}
					break;
				case 1000:
					// The check button checks only a full answer; any other answer key sends its
					// letter back and disables the check button.
					if (keyboardAnswer.isAnswerCheckButton(btn)) {
						if (keyboardAnswer.getCountFreeAnswerBtns() == 0) {
							checkAnswer(keyboardAnswer.getCurrentAnswer());
						}

					} else {
						final int iBtn = keyboardAnswer.getBtnIndex(btn);
						if (arrFlyLetters[iBtn].init2Question()) {
							SoundsShort.play(2);
						}

						// Кнопка проверки ответа отключена, пока ответ не заполнен
						keyboardAnswer.getBtnByIndex(0).setStateDisabled();
					}
					break;
				case 1002:
					checkAnswer((String) btn.getUserObject());
					break;
				case 1003:
					SoundsShort.play(3);
					// The hint tutorial keeps returning until the player answers yes, since only
					// that clears ViewPlayHintTutor in onDialogTap.
					if (ViewPlayHintTutor) {
						final Dlg dlg =
								new Dlg(500)
										.addText(Texts.DLG_HINT_TUTOR1, 7.5f, 0xFFFF8000)
										.addLine(4, 0xFF808080)
										.addText(Texts.DLG_HINT_TUTOR2, 5f, 0xFFFFFFFF)
										.addText("15 A", 5f, 0xFFFFC800, 1)
										.addText(Texts.DLG_HINT_TUTOR3, 5f, 0xFFFFFFFF)
										.addText(GameData.GetScoreDrops() + " A", 5f, 0xFFFFC800, 1)
										.addText1Line(Texts.DLG_HINT_TUTOR4, 0xFF80FF80)
										.setBtnPosit(Texts.DLG_BTN_YES)
										.setBtnNegat(Texts.DLG_BTN_NO);
						dialogsMngr.pushDialog(dlg);
						break;
					}
					tryUseHint();
					break;
				case 1004:
					// The ask-friend tutorial shows until the player confirms it; sound 4 plays in
					// both branches.
					if (ViewPlayAskFriendTutor) {
						final Dlg dlg =
								new Dlg(504)
										.addText1LineWLine(Texts.DLG_ASK_FRIEND_TITLE, 0xFFFFFF00, 4, 0xFF808080)
										.addImage("Gui/gui_elems", 4, 0xFF20FF20, 0.3f, 0.1f, false)
										.addText(Texts.DLG_ASK_FRIEND_MSG, 6f, 0xFFFFFFFF)
										.setBtnPosit(Texts.DLG_BTN_OK)
										.setBtnNegat(Texts.DLG_BTN_CANCEL);
						dialogsMngr.pushDialog(dlg);

					}

					else {
						tryAskFriend();
					}

					SoundsShort.play(4);
					break;
				case 1005:
					SoundsShort.play(3);
					game.startShareitOperation(1);
					break;
				case 1006:
					// Flips the mute flag and sets the switcher to show sound on when not muted.
					boolean mute = !SoundsShort.isMuted();
					SoundsShort.setMute(mute);
					btnSoundOnOff.setSwitcherMode(!mute);

					SoundsShort.play(3);
					break;
				default:
					// do nothing
					break;
			}
		}

	}


	@Override
	public boolean onDialogTap(IDlg _dialog, int _btnOutput) {
		SoundsShort.play(3);
		// Output 1 is taken as the positive button; dialogs 503 and 505 only play the tap sound.
		switch (_dialog.getId()) {
			case 500:// use hint
				if (_btnOutput == 1) {
					ViewPlayHintTutor = false;
					tryUseHint();
				}
				break;
			case 501:// try watching rewarded ad
				if (_btnOutput == 1) {
					tryWatchingRewardedAd();
				}
				break;
			case 502:// confirm answer
				// The wrong-answer penalty is applied whichever button closed the tutorial.
				afterIncorrectAnswer((String) _dialog.getDialogTagObject());
				break;
			case 504:// Ask Friend
				if (_btnOutput == 1) {
					ViewPlayAskFriendTutor = false;
					tryAskFriend();
				}
				break;
			// The 20 drops are granted only when the reward dialog from onRewarded is tapped.
			case 506: {// get reward
				GameData.AddScoreDrops(20);
				scores.activateAnimsChangeValue(20,
						panelScoresYC,
						GLView.scrW / 2, Game.viewHeight / 2
				);
			}
		}

		// Every tap is reported as handled.
		return true;
	}


	/**
	 * A hint costs 15 drops: with 20 drops the player keeps 5 and the keyboards start hiding; with
	 * fewer than 15 a dialog offers 20 drops through a rewarded ad.
	 */
	public final void tryUseHint() {
		if (GameData.GetScoreDrops() >= 15) {
			SoundsShort.play(4);
			GameData.AddScoreDrops(-15);
			scores.activateAnimsChangeValue(-15,
					panelScoresYC,
					GLView.scrW / 2, Game.viewHeight / 2
			);
			nextState = 4;// hide main set widgets 
			ServerWorker.PlayLog_UseHint(GameData.GetScoreDrops());
		} else {
			SoundsShort.play(5);
			final Dlg dlg =
					new Dlg(501)
							.addText1LineWLine(Texts.DLG_HINT_NO_DROPS1, 0xFFFF8000, 4, 0xFF808080)
							.addText(Texts.DLG_HINT_NO_DROPS2, 5f, 0xFFFFFF00)
							.addText("15 A", 4.5f, 0xFFFFC800, 1)
							.addText(" ", 2.5f, 0)
							.addText(Texts.DLG_HINT_NO_DROPS4, 5f, 0xFF00F000)
							.addText("+20 A", 4.5f, 0xFFFFC800, 1)
							.addText(Texts.DLG_HINT_NO_DROPS5, 4f, 0xFF00C000)
							.setBtnNegat(Texts.DLG_BTN_CANCEL)
							.setBtnPosit("+20");
			dialogsMngr.pushDialog(dlg);
		}

	}


	public final void tryAskFriend() {
		// Share operation 2 is used for mark levels and 3 for every other level type.
		game.startShareitOperation(
				level.levelType == 0 ?
						2 :
						3);
	}


	public final void tryWatchingRewardedAd() {
		Ads ads = ActivityTemplate.activity.getAds();
		// Shows a rewarded ad when one can be displayed, otherwise explains through dialog 505
		// that none is available.
		if (ads.canDisplayRewardedAd()) {
			ActivityTemplate.activity.getAds().tryDisplayRewardedAd();
		} else {
			SoundsShort.play(5);
			final Dlg dlg =
					new Dlg(505)
							.addText(Texts.DLG_NO_REWARD_AD_TITLE, 8f, 0xFFFF0000)
							.addLine(4, 0xFF808080)
							.addText(Texts.DLG_NO_REWARD_AD_MSG1, 5f, 0xFFFFFFFF)
							.addText(Texts.DLG_NO_REWARD_AD_MSG2, 4f, 0xFFFFFF00)
							.addText(Texts.DLG_NO_REWARD_AD_MSG3, 4f, 0xFFFFFF00)
							.setBtnPosit(Texts.DLG_BTN_OK)
			;
			dialogsMngr.pushDialog(dlg);
		}

	}


	public boolean keyDownBack() {
		// An open dialog takes the back key first; otherwise the screen is left with code 42.
		if (dialogsMngr.hasDialogs()) { return dialogsMngr.keyDownBack(); }
		game.fromGame(42);
		return true;
	}


	/**
	 * Устанавливает анимации появления и исчезновения кнопки клавиатуры:
	 * кнопка прилетает из точки на окружности радиусом GLView.scrH и улетает туда же.
	 *
	 * @param btn     Кнопка клавиатуры, для которой устанавливаются анимации.
	 * @param x Координата x, в которой находится кнопка.
	 * @param y Координата y, в которой находится кнопка.
	 * @return Модифицированная с установленными анимациями кнопка.
	 */
	@Override
	public MyBtn keyboardBtnAnimsSet(MyBtn btn, float x, float y) {
		// The direction comes from the button's unadjusted position as seen from the screen
		// origin, not the screen centre; the offset is then measured from the button's centre.
		// Each axis gets one of six random interpolation modes.
		final PointF p = keayobardBtnsTranslateCoordsOffset(x, y, GLView.scrH);
		x += btn.fullW / 2f;
		y += btn.fullH / 2f;
		final Anim1 aX = new Anim1(p.x - x, 0, 400, GLView.rnd.nextInt(6));
		final Anim1 aY = new Anim1(p.y - y, 0, 400, GLView.rnd.nextInt(6));
		btn.setAnimAppear(new AnimSet().setAnim(2, aX).setAnim(3, aY));

		final Anim1 aX2 = new Anim1(0, p.x - x, 400, GLView.rnd.nextInt(6));
		final Anim1 aY2 = new Anim1(0, p.y - y, 400, GLView.rnd.nextInt(6));
		btn.setAnimDisappear(new AnimSet().setAnim(2, aX2).setAnim(3, aY2));
		return btn;
	}


	/**
	 * Keeps the direction of (x, y) but moves it to the given radius: (3, 4) with radius 10 gives
	 * (6, 8).
	 */
	public final PointF keayobardBtnsTranslateCoordsOffset(float x, float y, float radius) {
		final double angle = Math.atan2(y, x);
		return new PointF(
				(float) (radius * Math.cos(angle)),
				(float) (radius * Math.sin(angle))
		);
	}

	// реализация событий клавиатуры
	@Override
	public void onKeyboardStateChange(FlyLetter4Keyb _fl, boolean _dir2Answer) {
		keyboardAnswer.getCurrentAnswer(false);
	}

	// Интерфейсы событий видеорекламы
	@Override
	public void onRewarded(RewardItem _rewardItem) {
		// queueEvent hands dialog creation to the GL view's event queue instead of the ad
		// callback; without a GL view no reward dialog appears and no drops are added.
		if (GLView.glView != null) {
			GLView.glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					SoundsShort.play(4);
					final Dlg dlg =
							new Dlg(506)
									.addText(Texts.DLG_GET_REWARD, 7f, 0xFF00FF00)
									.addText("+20 A", 6f, 0xFFFFC800, 1)
									.setBtnPosit(Texts.DLG_BTN_OK)
					;
					dialogsMngr.pushDialog(dlg);
				}
			});
		}

	}

	@Override
	public void onClosedOrFailedToShow(boolean _wasDisplayed) {/* do nothing */}
}
