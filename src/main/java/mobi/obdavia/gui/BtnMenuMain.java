/*
 * Draws a main-menu button made of a coloured frame, an icon on the left and a label on the right.
 * InitIconsCommonParams must run first: it loads the atlas, computes the button height and builds
 * one label per entry in Texts.MAIN_MENU_BTNS_LABELS at a shared scale. Each button picks its
 * frame colour, icon and label by btnType.
 */
package mobi.obdavia.gui;

import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.MenuMain;
import mobi.obdavia.carsquiz.MyGame;
import mobi.obdavia.carsquiz.elems.Texts;

public class BtnMenuMain extends MyWidget {

	public final MyGame game;
	public final MenuMain menuMain;
	public final int btnType;

	public final Sprite2D sprFrame;
	public final Sprite2D sprIcon;
	public final float iconXC;

	public static float TextBtnDXC;

	public static int iAtlasElems;
	public static MyString[] ArrBtnsLabels;
	public static final int[] COLORS_FRAME = { 0xff99cc00, 0xffcc0000, 0xff0099cc, 0xff999999 };

	/**
	 * Returns the frame height for width w, so callers can size the buttons before constructing
	 * them.
	 */
	public static float InitIconsCommonParams(float w) {
		iAtlasElems = AtlasManager.loadAJPTexture("Gui/gui_elems");

		int sprtIndex = 3;
		Sprite2D spr = Sprite2D.GetNew().setTextureAtlas(iAtlasElems, sprtIndex);
		spr.setScaleToW(w);
		float h = spr.heightScaled();

		//Init Common params
		TextBtnDXC = w * 0.17824075f;
		float maxW = w * 0.6064815f, maxH = h * 0.7258687f;

		//Init labels

		int numBtns = Texts.MAIN_MENU_BTNS_LABELS.length;
		ArrBtnsLabels = new MyString[numBtns];

		float minScale = Float.MAX_VALUE;
		for (int i = 0; i < numBtns; i++) {
			ArrBtnsLabels[i] = MyString.createAutoScaled(Texts.MAIN_MENU_BTNS_LABELS[i], 0, maxW, maxH, 2);
			if (minScale > ArrBtnsLabels[i].getScale()) minScale = ArrBtnsLabels[i].getScale();
		}
		// Each label is first fitted on its own, then all are reset to the smallest scale, so
		// every button's text is the same size and still fits.
		for (int i = 0; i < numBtns; i++) {
			ArrBtnsLabels[i].setScale(minScale);
			ArrBtnsLabels[i].setColor(0xffccffff);
		}

		return h;
	}

	public BtnMenuMain(MyGame _game, MenuMain _menuMain, float _w, float _h, int _btnType, WidgetTouchListener _touchListener) {
		super(_w, _h, true, false, _touchListener);

		game = _game;
		menuMain = _menuMain;
		btnType = _btnType;

		// Init frames

		sprFrame = Sprite2D.GetNew().setTextureAtlas(iAtlasElems, 3);
		sprFrame.setScaleToW(_w);
		// btnType indexes COLORS_FRAME and ArrBtnsLabels, so it must be 0–3 and within the label
		// count. Any other value throws here.
		sprFrame.setColorOne(COLORS_FRAME[_btnType]);

		// Init Icons

		int iconSprIndex = -1;
		switch (_btnType) {
		case 0:
			iconSprIndex = 18;
			break;
		case 1:
			iconSprIndex = 19;
			break;
		case 2:
			iconSprIndex = 17;
			break;
		case 3:
			iconSprIndex = 20;
			break;
		}
		sprIcon = Sprite2D.GetNew().setTextureAtlas(iAtlasElems, iconSprIndex);
		// The icon height follows fullH from the super constructor, not the frame sprite.
		sprIcon.setScaleToH(fullH * 0.68725866f);
		// Negative offset: the icon sits left of centre, and the label sits right of centre by
		// TextBtnDXC.
		iconXC = fullW * -0.29282406f;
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
		sprIcon.draw(x + iconXC, y);

		ArrBtnsLabels[btnType].drawLinesAll(x + TextBtnDXC, y, 3);

	}

	@Override
	public void selfUpdateStateAppear(int deltaT, boolean allDone) {
	}

}
