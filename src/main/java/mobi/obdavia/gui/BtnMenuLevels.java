/*
 * Draws one level tile of a level-select menu and tracks whether that level is locked, opened or
 * completed. GetIconHeightByWidth must run first: it loads the atlas and fills the static sprites,
 * scales and offsets that the constructor and selfDraw read. After that, checkUpdateIconStatus
 * compares the level's live data with cached fields and rebuilds label strings only on change,
 * returning true if anything moved. selfDraw splits the content area into thirds: the id on the
 * left, and the lock, progress or check mark on the right. drawIconType reuses the centre that
 * selfDraw last stored.
 */
package mobi.obdavia.gui;

import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.GameData;
import mobi.obdavia.carsquiz.MyGame;
import mobi.obdavia.carsquiz.elems.Texts;

public class BtnMenuLevels extends MyWidget {

	public final GameData.Level level;
	/**
	 * Used as the second index into SprFrames and SPTS_LEVELS_TYPES, which both have length 2, so
	 * it must be 0 or 1.
	 */
	public final int levelType;

	public boolean levOpened;
	public boolean levCompleted;

	public int numLeftCarsForOpen;
	public int numCarsCompleted;

	public final MyString mStrLevelId;

	public MyString mStrLeftCars;
	public MyString mStrCarsCompleted;

	public static int iAtlasElems;
	/**
	 * The first index is the state row (0 opened and not completed, 1 locked or completed) and
	 * picks atlas sprite 1 or 2. The second index is the level type and picks the frame colour.
	 */
	public static final Sprite2D[][] SprFrames = new Sprite2D[2][2];
	public static final int[] LEVEL_FRAME_TYPES_COLORS_ACTIVE = {0xff15bed9, 0xffd96415};
	public static final int[] LEVEL_FRAME_TYPES_COLORS_NOTACTIVE = {0xff606080, 0xff805050};
	public static float FrameContentOffsetX;
	public static final Sprite2D[][] SPTS_LEVELS_TYPES = new Sprite2D[2][2];
	public static final int[] LEVELS_TYPES_SPRTS_IDS = new int[]{8, 9};
	public static final int[] LEVELS_TYPES_SPRTS_COLORS_ACT = new int[]{0xffffffff, 0xffffffff};
	public static float ThirdFrameW;
	public static float MStrLevelIdScale;
	public static float MStrLevelIdY0;
	public static float MStrCarsCompletedScale;
	public static float MStrCarsCompletedY0;
	public static Sprite2D SprCheckComplete;
	public static float SprCheckCompleteScale;
	public static Sprite2D SprLock;
	public static float SprLockScale;
	public static float SprLockY0;
	public static float MStrLeftCarsYC;
	public static float MStrLeftCarsMaxW;
	public static float MStrLeftCarsMaxH;

	public float xC, yC;

	/**
	 * Fills every static sprite and metric from the tile width and returns the frame height. It
	 * must be called before any tile is built or drawn. For w = 270 the content width is 240,
	 * FrameContentOffsetX is 15 and ThirdFrameW is 80.
	 */
	public static float GetIconHeightByWidth(float w) {
		iAtlasElems = AtlasManager.loadAJPTexture("Gui/gui_elems");

		for (int i = 0; i < 2; i++) {
			for (int k = 0; k < 2; k++) {
				int sprtIndex = i == 0 ? 1 : 2;
				SprFrames[i][k] = Sprite2D.GetNew().setTextureAtlas(iAtlasElems, sprtIndex);
				SprFrames[i][k].setScaleToW(w);
				SprFrames[i][k].setColorOne(LEVEL_FRAME_TYPES_COLORS_ACTIVE[k]);
			}
		}

		float frameH = SprFrames[0][0].heightScaled();
		float contentW = w * 0.8888889f;
		// The content height is a fraction of the frame height. The later sizes are fractions of
		// it.
		float h = frameH * 0.8912134f;

		// Offsets for levelId and LevelType

		FrameContentOffsetX = (w - contentW) / 2f;

		ThirdFrameW = contentW / 3f;

		//Sets for Levels types

		for (int i = 0; i < 2; i++) {
			for (int k = 0; k < 2; k++) {
				SPTS_LEVELS_TYPES[i][k] = Sprite2D.GetNew().setTextureAtlas(iAtlasElems, LEVELS_TYPES_SPRTS_IDS[k]);
				SPTS_LEVELS_TYPES[i][k].setScaleToW(ThirdFrameW);
				// Both entries of LEVELS_TYPES_SPRTS_COLORS_ACT are white, so the two state rows
				// look the same.
				SPTS_LEVELS_TYPES[i][k].setColorOne(LEVELS_TYPES_SPRTS_COLORS_ACT[i]);
			}
		}

		// Init LevelId

		float maxW = ThirdFrameW;
		float maxH = h * 0.8f;
		// The two-digit template fixes one scale that fits any id up to two digits inside a third
		// of the content width. The constructor applies this scale to the real id.
		MyString mStrTemp = MyString.createAutoScaled("88", 1, maxW, maxH, 1);
		MStrLevelIdScale = mStrTemp.getScale();
		MStrLevelIdY0 = mStrTemp.getHeightLine() / 2f;

		//Init Completed and Lock Frames

		SprCheckComplete = Sprite2D.GetNew().setTextureAtlas(iAtlasElems, 5);
		SprCheckComplete.setColorOne(0xff00ff00);
		SprCheckComplete.setScaleToH(h * 0.73333335f);
		SprCheckCompleteScale = SprCheckComplete.getScale();

		SprLock = Sprite2D.GetNew(0.5f, 0f).setTextureAtlas(iAtlasElems, 7);
		SprLock.setColorOne(0xff808080);
		SprLock.setScaleToH(h * 0.56f);
		SprLockScale = SprLock.getScale();

		SprLockY0 = h * 0.093333334f;

		// Init LeftCars

		maxW = ThirdFrameW * 0.93333334f;
		maxH = ThirdFrameW * 0.28f;
		MStrLeftCarsYC = h * 0.8f;
		MStrLeftCarsMaxW = maxW;
		MStrLeftCarsMaxH = maxH;

		// Init CarsCompleted

		maxW = ThirdFrameW * 0.8f;
		maxH = frameH;
		// "8/8" sizes the widest progress text. checkUpdateIconStatus reuses the scale for every
		// count.
		mStrTemp = MyString.createAutoScaled("8/8", 0, maxW, maxH, 1);
		MStrCarsCompletedScale = mStrTemp.getScale();
		MStrCarsCompletedY0 = mStrTemp.getHeightLine() / 2f;

		return frameH;

	}

	public BtnMenuLevels(GameData.Level _level, float _w, float _h, WidgetTouchListener _touchListener) {
		super(_w, _h, true, false, _touchListener);

		level = _level;
		levelType = level.levelType;

		int levelFullId = GameData.GetLevelFullId(level.iPack, level.iLev);
		// The shown id is 1-based: a full id of 0 displays as "1".
		mStrLevelId = new MyString("" + (levelFullId + 1), 1, GLView.scrW, 1, 100f);
		mStrLevelId.setColor(0xff808080);
		mStrLevelId.setScale(MStrLevelIdScale);

		//Init states

		levOpened = false;
		// These sentinels differ from any real count, so the first checkUpdateIconStatus call
		// builds mStrLeftCars and mStrCarsCompleted.
		numLeftCarsForOpen = Integer.MAX_VALUE;
		levCompleted = false;
		numCarsCompleted = -1;

	}

	public boolean checkUpdateIconStatus() {
		boolean ret = false;

		// Sets mStrLeftCars and levelId Color by openedStatus and numLeftCarsForOpen

		if (!levOpened && (level.checkOpeningNow() || level.isLevelOpened())) {
			levOpened = true;
			mStrLevelId.setColor(0xffffffff);
			ret = true;
		} else {
			if (!levOpened) mStrLevelId.setColor(0xff808080);
			// If the level needs 30 cars and 12 are guessed globally, the value is 18. The string
			// is rebuilt only when this number changes.
			int _numLeftCarsForOpen = level.numCarsForOpen - GameData.GetNumGuessedCars();
			if (numLeftCarsForOpen != _numLeftCarsForOpen) {
				numLeftCarsForOpen = _numLeftCarsForOpen;
				mStrLeftCars = MyString.createAutoScaled(Texts.LEFT_CARS1 + " " + numLeftCarsForOpen + " " + Texts.LEFT_CARS2, 0, MStrLeftCarsMaxW, MStrLeftCarsMaxH, 1);
				mStrLeftCars.setColor(0xff808080);
				ret = true;
			}
		}

		// Sets levelId color if completed

		if (!levCompleted && level.isLevelCompleted()) {
			levCompleted = true;
			mStrLevelId.setColor(0xff808080);
			ret = true;
		}

		int guessedCars = level.getNumGuessedCars();
		if (numCarsCompleted != guessedCars) {
			numCarsCompleted = guessedCars;
			// For 3 guessed cars the text is "3/8". It is created at full screen width, then
			// rescaled to the shared scale.
			mStrCarsCompleted = new MyString(numCarsCompleted + "/8", 0, GLView.scrW, 1, 100f);
			mStrCarsCompleted.setScale(MStrCarsCompletedScale);
			mStrCarsCompleted.setColor(0xffffff00);
			ret = true;
		}

		return ret;
	}

	public GameData.Level getLevel() {
		return level;
	}

	public boolean isOpened() {
		return levOpened;
	}

	public boolean isCompleted() {
		return levCompleted;
	}


	@Override
	public void selfDraw(float x0, float y0) {
		xC = x0 + fullW / 2f;
		yC = y0 + fullH / 2f;

		// Pressed states shift the button
		if (state == 20 || state == 40) {
			xC += animsActiveState.get(2);
		}

		// Locked and completed tiles share row 1 of SprFrames, and open tiles in progress use row
		// 0.
		SprFrames[levCompleted | !levOpened ? 1 : 0][levelType].draw(xC, yC);

		// After this shift, xC is the middle third's centre, so ±ThirdFrameW reaches the left and
		// right thirds.
		xC -= FrameContentOffsetX;
		MyGame.DrawShadowedText1st(mStrLevelId, xC - ThirdFrameW, yC - MStrLevelIdY0, 1);

		if (!levOpened) {
			SprLock.draw(xC + ThirdFrameW, y0 + SprLockY0);
			// mStrLeftCars must exist by now, which needs at least one checkUpdateIconStatus call
			// before the first draw.
			mStrLeftCars.drawLinesAll(xC + ThirdFrameW, y0 + MStrLeftCarsYC, 3);
		} else {
			if (levCompleted) {
				SprCheckComplete.draw(xC + ThirdFrameW, yC);
			} else {
				MyGame.DrawShadowedText1st(mStrCarsCompleted, xC + ThirdFrameW, yC - MStrCarsCompletedY0, 1);
			}
		}

	}

	/**
	 * Draws at the xC/yC stored by the last selfDraw (the middle third), so it must be called
	 * after selfDraw in the same frame.
	 */
	public void drawIconType() {
		SPTS_LEVELS_TYPES[levCompleted | !levOpened ? 1 : 0][levelType].draw(xC, yC);
	}

	@Override
	public void selfUpdateStateAppear(int deltaT, boolean allDone) {

	}

}
