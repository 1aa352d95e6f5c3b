/*
 * Shows one scrolling button per car of the given mark, with cars whose isCompletedNow is set
 * placed first, and lets a car be shared as an image or looked up by its wiki link. Buttons can
 * differ in height, so the constructor stacks them by each one's fullH and gives the magnet
 * scroller one stop per button top plus an end stop. A sub-button tap only stores an icon index in
 * a field. The next update calls checkActivateBtns, which performs the share or opens the browser
 * and resets the field to -1. Unlike the marks list, draw and checkTouch visit every button, not a
 * visible window.
 */
package mobi.obdavia.carsquiz;

import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.DlgsMngr;
import mobi.teldebex.gamelib.GUI.IDlg;
import mobi.teldebex.gamelib.GUI.MagnetScroller;
import mobi.teldebex.gamelib.GUI.MyBtn;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.Game;
import mobi.teldebex.gamelib.Sound.SoundsShort;
import mobi.obdavia.carsquiz.elems.AskFriends;
import mobi.obdavia.carsquiz.elems.ConstCommon;
import mobi.obdavia.carsquiz.elems.MainActElems;
import mobi.obdavia.carsquiz.elems.Texts;
import mobi.obdavia.gui.BackGnd;
import mobi.obdavia.gui.BtnMenuGalleryModel;
import mobi.obdavia.gui.CarPanel;

public class MenuGalleryModels implements MyWidget.WidgetTouchListener, DlgsMngr.DialogTouchListener
{
	public final MyGame game;
	public final BtnMenuGalleryModel[] icons;
	public final ArrayList<Float> listMagnetsVer;
	public final ArrayList<GameData.CarInfo> allCars;
	
	public final MagnetScroller ctrScrollVer;
	
	public final DlgsMngr dialogsMngr;
	
	/**
	 * Static and reset by each constructor to 1% of screen height, so all instances share the
	 * latest value.
	 */
	public static float ICONS_COLUMNS_SPACE_H;
	
	public final float PANEL_Y0;
	public final int CELLS_ON_Y;
	
	public float curScrollY = Float.MAX_VALUE;

	/**
	 * -1 means no pending action; any other value is an index into icons, which equals the index
	 * into allCars.
	 */
	public int btnGalleryModelForAskFriend = -1, btnGalleryModelForWikiInfo = -1;
	
	public MenuGalleryModels(MyGame game, GameData.Mark mark)
	{
		this.game = game;
		
		allCars = GameData.GetAllCarsForMark(mark, true);
		
		//sort. progressed - first
		Collections.sort(allCars, new Comparator<GameData.CarInfo>() 
		{
			@Override
			public int compare(GameData.CarInfo o1, GameData.CarInfo o2) 
			{
				// Compares o2 with o1, so true (completed now) comes first; the stable sort keeps
				// the original order within each group.
				return Boolean.valueOf(o2.isCompletedNow).compareTo(o1.isCompletedNow);
			}
		});

		
		CELLS_ON_Y = allCars.size();
		
		PANEL_Y0 = game.menusTitle.getTitleHeight(3);
		
		ICONS_COLUMNS_SPACE_H = GLView.scrH * 0.01f;
		
		BtnMenuGalleryModel.InitCarsDB(allCars, GLView.scrW);
		
		icons = new BtnMenuGalleryModel[CELLS_ON_Y];
		
		for (int i = 0; i < CELLS_ON_Y; i++)
		{
			icons[i] = BtnMenuGalleryModel.Create(allCars.get(i), i, GLView.scrW, this);
			icons[i].setWidgetID(i);//same as allCars.index
		}
	
		float clipBoundsW = GLView.scrW;
		float clipBoundsH = Game.viewHeight - PANEL_Y0;
		
		listMagnetsVer = new ArrayList<Float>();
		
		// For spacing 10 and heights 300 and 250: the stops are -10 and 300, the positions are 0
		// and 310, y ends at 560, and the end stop is 570.
		float iconY0 = -ICONS_COLUMNS_SPACE_H;
		float y = iconY0;
		for (int r = 0; r < CELLS_ON_Y; r++)
		{
			listMagnetsVer.add(y);
			// Buttons slide in from, and out to, the right by one screen width over 400 ms.
			icons[r].setAnimDisappear(new AnimSet()
										.setAnim(2, new Anim1(0, GLView.scrW * 1, 400, Anim1.QUAD_IN)))
									.setAnimAppear(new AnimSet()
										.setAnim(2, new Anim1(GLView.scrW, 0, 400, Anim1.QUAD_OUT)))
									.setPosition(0, y + ICONS_COLUMNS_SPACE_H);
			
			y += icons[r].fullH + ICONS_COLUMNS_SPACE_H;
		}
		
		listMagnetsVer.add(y + ICONS_COLUMNS_SPACE_H);

		RectF clipRect = new RectF(0, 0, clipBoundsW, clipBoundsH);
		
		ctrScrollVer = new MagnetScroller(listMagnetsVer, clipRect, false);
		ctrScrollVer.setFocusOnElement(0);
		
		game.menusTitle.setState(3);
		
		dialogsMngr = new DlgsMngr(this, null, ConstCommon.DLG_THEME_DEFAULT);
	}
	
	public final void appearAndUpdateStatus()
	{
		for (int i = 0; i < CELLS_ON_Y; i++)
		{
			icons[i].setStateAppear();
		}
	}
	
	public boolean checkDisappear()
	{
		for (MyWidget wgt : icons)
			if (wgt.getState() != 0)
				return false;
		
		return true;
	}
	
	/**
	 * Frees each button's car texture; the buttons themselves stay in place.
	 */
	public void releaseCarsTextures()
	{
		for (int i = 0; i < CELLS_ON_Y; i++)
		{
			if (icons[i] != null)
				icons[i].releaseCarTexture();
		}
	}
	
	/**
	 * Runs at most one pending action per call; if both are set, the share runs first and the wiki
	 * link waits for the next update.
	 */
	public final void checkActivateBtns()
	{
		if (btnGalleryModelForAskFriend != -1)
		{
			BtnMenuGalleryModel btnModel = icons[btnGalleryModelForAskFriend];
			GameData.CarInfo model = btnModel.getModel();
			final int LEVEL_TYPE_MODEL = 1;
			
			float w = GLView.scrW;
			// Scales the button's aspect to full screen width; for example, fullW 540 and fullH
			// 300 at w 1080 give h 600.
			float h = btnModel.fullH * w / btnModel.fullW;
			
			CarPanel carPanel = new CarPanel(model, Game.viewCenterY, false);
			
			// The question is sent only when the image share returns true, yet the field is reset
			// either way, so a failed share is not retried.
			if (carPanel.shareCarImage(GLView.activity, w, h, LEVEL_TYPE_MODEL, null))
				AskFriends.SendComplex2(GLView.activity, Texts.TEXTS_SHARE_QUESTION[1], true);
			
			btnGalleryModelForAskFriend = -1;
		}
		else if (btnGalleryModelForWikiInfo != -1)
		{
			GameData.CarInfo model = icons[btnGalleryModelForWikiInfo].getModel();
			
			String locale = MainActElems.activity.getLang().getActiveLocaleLanguage();
			String url = GameData.GetWikiLinkByCarId(model.carId, locale);
			// Falls back to the link for a null locale when none exists for the active language.
			if (url == null) url = GameData.GetWikiLinkByCarId(model.carId, null);
			
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			GLView.activity.startActivity(i);
			
			btnGalleryModelForWikiInfo = -1;
		}
	}
	
	public void update(int dTime)
	{
		// Pending actions run before scrolling and animations advance this frame.
		checkActivateBtns();
		
		BackGnd.Update(dTime);
		
		curScrollY = ctrScrollVer.update(dTime);
		
		for (int i = 0; i < CELLS_ON_Y; i++)
			if (icons[i] != null)
				icons[i].update(dTime);
		
		game.menusTitle.update(dTime);
		
		dialogsMngr.update(dTime);
	}
	
	public void draw()
	{
		BackGnd.Draw();
		
		final float scrY = curScrollY;
		
		for (int i = 0; i < CELLS_ON_Y; i++)
		{
			if (icons[i] != null)
				icons[i].draw(0, PANEL_Y0 + scrY);
		}
		
		game.menusTitle.draw();
		
		dialogsMngr.draw();
	}
	
	public boolean checkTouch(int action, float x, float y)
	{
		if (dialogsMngr.hasDialogs())
			return dialogsMngr.checkTouch(action, x, y);

		if (game.menusTitle.checkTouch(action, x, y))
			return true;
		
		boolean bOK = false;
		
		boolean bOK0 = false;
			
		for (int i = 0; i < CELLS_ON_Y; i++)
		{
			MyWidget wgt = icons[i];
			
			if (wgt != null)
				if (wgt.checkTouch(action, x, y - PANEL_Y0, 0, -curScrollY))
				{
					bOK0 = true;
					break;
				}			
		}
		
		if (ctrScrollVer != null)
			bOK |= ctrScrollVer.checkTouch(action, x, y - PANEL_Y0);
		
		bOK |= bOK0; 
		
		return bOK;	
	}
	
	public boolean keyDownBack() 
	{
		if (dialogsMngr.hasDialogs())
			return dialogsMngr.keyDownBack();

		SoundsShort.play(2);
		
		for (MyWidget wgt : icons)
			wgt.setStateDisappear();
		
		game.setNextState(92);
		
		return true;
	}
	
	@Override
	public void onWidgetTap(MyWidget wgt, int ID)
	{
		// A tap on the model button itself only plays a sound.
		if (wgt instanceof BtnMenuGalleryModel)
			SoundsShort.play(3);
		
		else if (wgt instanceof MyBtn)
		{
			SoundsShort.play(3);
			
			// IDs encode kind * 1000 + icon index, so 2005 decodes to kind 2 (the wiki link) for
			// icon 5; other kinds are ignored, and indices must stay below 1000.
			int btnKind = ID / 1000;
			int iIcon = ID % 1000;
			
			switch (btnKind)
			{
			case 1: btnGalleryModelForAskFriend = iIcon; break;
			case 2: btnGalleryModelForWikiInfo = iIcon; break;
			}
		}
	}

	@Override
	public boolean onDialogTap(IDlg dlg, int btnID) 
	{
		// Both paths return true; only dialog 800 plays a sound.
		if (dlg.getId() == 800)
		{
			SoundsShort.play(3);
			return true;
		}
		
		return true;
	}
}
