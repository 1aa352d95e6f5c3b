/*
 * Draws a pack-selection button showing the pack number, its level range, and either a lock, a
 * progress percentage or a completed check. InitIconsCommonParams must run first: it sizes every
 * button from the menu height and button count, and the constructor passes the resulting BtnW/BtnH
 * to the widget. checkUpdateIconStatus reads the pack progress from GameData, maps it to
 * curViewState and recolours the frame and title. selfDraw then switches on that state to pick the
 * overlay.
 */
package mobi.obdavia.gui;

import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.GameData;
import mobi.obdavia.carsquiz.MenuSelectPack;
import mobi.obdavia.carsquiz.MyGame;
import mobi.obdavia.carsquiz.elems.Texts;

public class BtnMenuPacks extends MyWidget {

	public final MyGame game;
	public final MenuSelectPack menuPacks;
	public final int iPack;

	public final Sprite2D sprFrame;

	public final MyString mStrPackId;
	public final MyString mStrLevelsRange;
	public MyString mStrProgress;
	public Float curProgressValue = -1f;

	public int curViewState; //0 - lock, 1 - in progress, 2 - completed

	public static int iAtlasElems;
	public static Sprite2D SprCheckProgress;
	public static float CheckProgressDXC;
	public static float CheckProgressDYC;
	public static float TextProgressDXC;
	public static float TextProgressDYC;
	public static float TextProgressScale;
	public static Sprite2D SprCheckCompleted;
	public static Sprite2D SprLock;
	public static float LockDYC;
	public static float BtnW;
	public static float BtnH;
	public static float TextPackId_DYC;
	public static float TextLevelsRange_DYC;

	/**
	 * Must precede any constructor call, because BtnW and BtnH are read by super() before they
	 * could be set anywhere else.
	 */
	public static void InitIconsCommonParams(final float menuH, final int numBtns) {
		iAtlasElems = AtlasManager.loadAJPTexture("Gui/gui_elems");

		int sprtIndex = 0;
		// The menu height is split into button-height units: numBtns buttons, numBtns−1 gaps of
		// about 0.14, and about 0.56 extra. With 4 buttons and menuH 1000, the divisor is about
		// 4.977, giving a height near 200.9.
		float sprPackH = menuH / (numBtns + 0.55813956f + ((numBtns - 1) * 0.13953489f));
		Sprite2D spr = Sprite2D.GetNew().setTextureAtlas(iAtlasElems, sprtIndex);
		spr.setScaleToH(sprPackH);
		BtnW = spr.widthScaled();
		BtnH = sprPackH;
		TextPackId_DYC = -BtnH * 0.15981735f;
		TextLevelsRange_DYC = BtnH * 0.38812786f;

		//Init Progress Common Params

		float maxW, maxH;
		sprtIndex = 5;
		SprCheckProgress = Sprite2D.GetNew().setTextureAtlas(iAtlasElems, sprtIndex);
		maxH = BtnH * 0.41095892f;
		SprCheckProgress.setScaleToH(maxH);
		SprCheckProgress.setColorOne(0xFF00FF00);
		CheckProgressDXC = -BtnW * 0.26494566f;
		CheckProgressDYC = BtnH * 0.03652968f;
		maxW = BtnW * 0.54347825f;
		maxH = BtnH * 0.5f;
		// "88%" sizes the scale for a two-digit percentage. Each real progress string reuses it.
		MyString mStrTmp = MyString.createAutoScaled("88%", 0, maxW, maxH, 1);
		TextProgressScale = mStrTmp.getScale();
		TextProgressDXC = BtnW * 0.10190217f;
		TextProgressDYC = BtnH * 0.057077624f;

		//Init Completed Params

		SprCheckCompleted = Sprite2D.GetNew().setTextureAtlas(iAtlasElems, sprtIndex);
		SprCheckCompleted.setScaleToH(BtnH * 0.6164383f);
		SprCheckCompleted.setColorOne(0xFF00FF00);

		//Init NotOpened Params

		sprtIndex = 7;
		SprLock = Sprite2D.GetNew().setTextureAtlas(iAtlasElems, sprtIndex);
		SprLock.setColorOne(0xFFCCCCCC);
		SprLock.setScaleToH(BtnH * 0.49086758f);
		LockDYC = BtnH * 0.034246575f;

	}


	public BtnMenuPacks(MyGame _game, MenuSelectPack _menuPacksScreen, int _iPack, WidgetTouchListener _touchListener) {
		super(BtnW, BtnH, true, false, _touchListener);

		game = _game;
		this.menuPacks = _menuPacksScreen;
		this.iPack = _iPack;

		sprFrame = Sprite2D.GetNew().setTextureAtlas(iAtlasElems, 0);
		sprFrame.setScaleToH(BtnH);

		float maxW = fullW * 0.9076087f, maxH = fullH * 0.3652968f;
		// The pack number is shown 1-based.
		mStrPackId = MyString.createAutoScaled(Texts.PACK + " " + (_iPack + 1), 0, maxW, maxH, 1);

		maxW = fullW * 0.8152174f;
		maxH = fullH * 0.2283105f;
		mStrLevelsRange = MyString.createAutoScaled(Texts.LEVELS + " " + GameData.GetPackLevelsRangeIds(_iPack), 0, maxW, maxH, 1);
		mStrLevelsRange.setColor(0xffC0C0C0);
	}

	public final boolean checkUpdateIconStatus() {

		setStateAppear();

		Float _curProgressValue = GameData.GetPackProgress(iPack);

		// The stored value is null for locked, as the progress is. The initial -1 matches no
		// progress, so the first call always updates.
		if (java.util.Objects.equals(curProgressValue, _curProgressValue)) return false;
		curProgressValue = _curProgressValue;

		// A null progress marks a locked pack, and exactly 1 is complete. Anything else counts as
		// in progress.
		if (_curProgressValue == null) {
			curViewState = 0;
			mStrPackId.setColor(0xff000000);
			sprFrame.setColorOne(0xff99998a);
		} else if (_curProgressValue == 1f) {
			curViewState = 2;
			mStrPackId.setColor(0xff336600);
			sprFrame.setColorOne(0xff66CC33);
		} else {
			curViewState = 1;
			// A progress of 0.456 rounds to 46 and shows "46%". mStrProgress exists only after
			// this branch, and selfDraw uses it only in state 1.
			int _iProgress = Math.round(_curProgressValue * 100f);

			mStrProgress = new MyString(String.valueOf(_iProgress) + "%", 0, GLView.scrW, 1, 100f);
			mStrProgress.setScale(TextProgressScale);

			mStrPackId.setColor(0xff0099ff);
			sprFrame.setColorOne(0xfff0f000);
		}

		return true;
	}

	@Override
	public void selfDraw(float x, float y) {

		x += fullW / 2f;
		y += fullH / 2f;

		// Pressed states shift the button
		if (state == 20 || state == 40) {
			x += animsActiveState.get(2);
		}

		MyGame.DrawShadowedSpr(sprFrame, x, y);
		MyGame.DrawShadowedTextAll(mStrPackId, x, y + TextPackId_DYC, 33);
		mStrLevelsRange.drawLinesAll(x, y + TextLevelsRange_DYC, 3);

		// The overlay depends only on curViewState, which starts at 0 (lock) until
		// checkUpdateIconStatus sets it.
		switch (curViewState) {
		case 0:
			MyGame.DrawShadowedSpr(SprLock, x, y + LockDYC);
			break;
		case 1:
			SprCheckProgress.draw(x + CheckProgressDXC, y + CheckProgressDYC);
			MyGame.DrawShadowedTextAll(mStrProgress, x + TextProgressDXC, y + TextProgressDYC, 3);
			break;
		case 2:
			SprCheckCompleted.draw(x, y);
			break;
		}
	}

}
