/*
 * Shows a vertically scrolling list with one button per mark, with marks that have at least one
 * completed car placed before marks with none. The constructor groups completed cars under their
 * mark and sorts the groups. It then places the buttons one cell apart and gives the magnet
 * scroller one stop per cell plus an end stop. Each frame, update reads the scroll offset and
 * recomputes the index window iScrYStart..iScrYEnd, so draw and checkTouch visit only buttons near
 * the viewport. Tapping an enabled button slides every button out and opens that mark's models;
 * tapping a locked one shows a warning dialog, but only the first time.
 */
package mobi.obdavia.carsquiz;

import android.graphics.Color;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimSet;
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
import mobi.obdavia.gui.BtnMenuGalleryMark;

public class MenuGalleryMarks implements MyWidget.WidgetTouchListener, DlgsMngr.DialogTouchListener
{
	public final MyGame game;
	public final BtnMenuGalleryMark[] icons;
	public final ArrayList<Float> listMagnetsVer;
	public final MagnetScroller ctrScrollVer;
	
	public final DlgsMngr dialogsMngr;
	
	public final float PANEL_Y0;
	public final float ONE_CELL_H;
	public final int CELLS_ON_SCR_Y;
	public final int CELLS_ON_Y;

	/**
	 * Starting at Float.MAX_VALUE means the first update, given any finite offset, sees a change
	 * and fills the visible window.
	 */
	public float curScrollY = Float.MAX_VALUE;
	
	/**
	 * Half-open index range [iScrYStart, iScrYEnd) of buttons drawn and hit-tested; both stay 0,
	 * so nothing is drawn, until the first update.
	 */
	public int iScrYStart = 0;
	public int iScrYEnd = 0;
	
	/**
	 * Cleared after the first locked tap, so the warning dialog appears once per instance of this
	 * screen.
	 */
	public boolean needViewAlertForLockedMarkOnce = true;
	
	/**
	 * Pairs a mark with its completed cars; an empty list means no progress on that mark, which
	 * decides the sort order.
	 */
	public static class MarkWithCarsCompleted
	{
		public final GameData.Mark mark;
		public final ArrayList<GameData.CarInfo> cars;
		
		private MarkWithCarsCompleted(GameData.Mark mark)
		{
			this.mark = mark;
			this.cars = new ArrayList<GameData.CarInfo>();
		}
	}
	
	public MenuGalleryMarks(MyGame game)
	{
		this.game = game;
		
		ArrayList<GameData.Mark> marks = GameData.GetAllMarksUsed();
		final int MARKS_NUM = marks.size();
		
		ArrayList<MarkWithCarsCompleted> marksWithCompleted = new ArrayList<MarkWithCarsCompleted>();
		
		for (int m = 0; m < MARKS_NUM; m++)
		{
			marksWithCompleted.add(new MarkWithCarsCompleted(marks.get(m)));
		}
		
		// Entries were built in the same order as marks, so marks.indexOf(car.mark) picks the
		// matching entry for each completed car.
		int n = GameData.GetNumCarsTotal();
		for (int c = 0; c < n; c++)
		{
			GameData.CarInfo car = GameData.GetCarByIndex(c);
			
			if (car.isCompleted)
				marksWithCompleted.get( marks.indexOf(car.mark) ).cars.add(car);
		}
		
		//sort. progressed - first
		Collections.sort(marksWithCompleted, new Comparator<MarkWithCarsCompleted>() {
			@Override
			public int compare(MarkWithCarsCompleted o1, MarkWithCarsCompleted o2) 
			{
				// Boolean false sorts before true, so marks with cars (isEmpty false) come first;
				// Collections.sort is stable, so marks keep their original order within each
				// group.
				return Boolean.valueOf(o1.cars.isEmpty()).compareTo(Boolean.valueOf(o2.cars.isEmpty()));
			}
		});
		
		PANEL_Y0 = game.menusTitle.getTitleHeight(3);

		final float ADDITIONAL_SPACE_H = GLView.scrH * 0.02f;
		
		// Cell height is the icon height at full screen width plus half the extra spacing; for
		// example, scrH 1000 gives spacing 20, and an icon of 200 gives a cell of 210.
		ONE_CELL_H = (BtnMenuGalleryMark.GetIconHeightByWidth(marks, GLView.scrW) + ADDITIONAL_SPACE_H / 2);
		CELLS_ON_Y = MARKS_NUM;
		
		//magnet's coords
		listMagnetsVer = new ArrayList<Float>();
		for (int iY = 0; iY < CELLS_ON_Y; iY++)
			listMagnetsVer.add(-ADDITIONAL_SPACE_H + iY * ONE_CELL_H);
		listMagnetsVer.add(-ADDITIONAL_SPACE_H + CELLS_ON_Y * ONE_CELL_H + ADDITIONAL_SPACE_H);

		// The viewport lies below the title panel, in panel-local coordinates, so its height is
		// the view height minus PANEL_Y0.
		RectF clipRect = new RectF(0, 0, GLView.scrW, Game.viewHeight - PANEL_Y0);
		
		ctrScrollVer = new MagnetScroller(listMagnetsVer, clipRect, false);
		ctrScrollVer.setFocusOnElement(0);

		// Counts the cells that fit in the viewport plus one, rounded down; with a height of 800
		// and a cell of 210, that is 1010 / 210 = 4.
		CELLS_ON_SCR_Y = (int) ((clipRect.bottom + ONE_CELL_H) / ONE_CELL_H);
		icons = new BtnMenuGalleryMark[CELLS_ON_Y];
		
		for (int i = 0; i < CELLS_ON_Y; i++)
		{
			MarkWithCarsCompleted mark = marksWithCompleted.get(i);
			
			icons[i] = new BtnMenuGalleryMark(mark, this);
			
			// Button i sits at spacing/2 + i * cell, and its slide-out moves left by one screen
			// width over 400 ms; the widget ID is the mark id, not the index.
			icons[i].setAnimDisappear(new AnimSet().setAnim(2, new Anim1(0,-GLView.scrW,400,Anim1.QUAD_IN)))
			.setPosition(0, ADDITIONAL_SPACE_H / 2 + i * ONE_CELL_H).setWidgetID(mark.mark.id);
		}
		
		game.menusTitle.setState(3);
		dialogsMngr = new DlgsMngr(this, null, ConstCommon.DLG_THEME_DEFAULT);
	}
	
	public final void appearAndUpdateStatus()
	{
		for (int i = 0; i < CELLS_ON_Y; i++)
		{
			// Folds i into a triangle wave, so the delays rise over CELLS_ON_SCR_Y buttons and
			// then fall back; with 4, i = 0..8 gives y 0,1,2,3,4,3,2,1,0 and delays
			// 0,100,200,300,400,300,200,100,0 ms.
			int y = i % (CELLS_ON_SCR_Y * 2);
			
			if (y > CELLS_ON_SCR_Y)
				y = CELLS_ON_SCR_Y * 2 - y;

			int duration = 400; 
			icons[i].setAnimAppear(new AnimSet().setAnim(2, new Anim1(-GLView.scrW, 0, 400, Anim1.QUAD_OUT).setStartDelay((int) (duration * y / (float) CELLS_ON_SCR_Y))))
			.setStateAppear();
		}
	}
	
	/**
	 * True only once every button reports state 0.
	 */
	public boolean checkDisappear()
	{
		for (MyWidget wgt : icons)
			if (wgt.getState() != 0)
				return false;
		
		return true;
	}
	
	public void update(int dTime)
	{
		BackGnd.Update(dTime);
		
		float scrY = ctrScrollVer.update(dTime);
		
		if (curScrollY != scrY)
		{
			curScrollY = scrY;
			
			// Finds the index of the cell at the top of the viewport, shifted by half a cell; for
			// scrY -525 and cell 210, (525 - 105) / 210 = 2.
			float iScrYf = (-scrY - ONE_CELL_H / 2) / ONE_CELL_H;
			int iScrY = (int) iScrYf;
			// A negative value means the list is pulled past its top: the cast rounds toward zero,
			// so the decrement floors it, and the start is clamped to 0.
			if (iScrYf < 0)
			{
				if (iScrY != iScrYf)
					iScrY--;
				iScrYStart = 0;
			}
			else iScrYStart = iScrY;
			
			// Ends the window two cells past a screen's worth, capped at the count; for scrY 0,
			// iScrY floors to -1, so the end is -1 + 4 + 2 = 5.
			iScrYEnd = iScrY + CELLS_ON_SCR_Y + 2;
			if (iScrYEnd > CELLS_ON_Y)
				iScrYEnd = CELLS_ON_Y;
		}
		
		// Every button is updated, not only those in the window, so off-screen animations still
		// advance.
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
		
		final int iEnd = Math.min(iScrYEnd, icons.length);
		
		for (int i = iScrYStart; i < iEnd; i++)
			if (icons[i] != null)
				icons[i].draw(0, PANEL_Y0 + scrY);
		
		game.menusTitle.draw();
		
		dialogsMngr.draw();
	}
	
	public boolean checkTouch(int action, float x, float y)
	{
		// An open dialog takes every touch before anything else sees it.
		if (dialogsMngr.hasDialogs())
			return dialogsMngr.checkTouch(action, x, y);
		
		if (game.menusTitle.checkTouch(action, x, y))
			return true;
		
		boolean bOK = false;
		
		boolean bOK0 = false;
		
		final int iEnd = Math.min(iScrYEnd, icons.length);
		
		for (int i = iScrYStart; i < iEnd; i++)
		{
			MyWidget wgt = icons[i];
			
			if (wgt != null)
				if (wgt.checkTouch(action, x, y - PANEL_Y0, 0, -curScrollY))
				{
					bOK0 = true;
					break;
				}
		}
		
		// The scroller receives the touch whether or not a button handled it.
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
		
		// Starts the slide-out on all buttons; checkDisappear reports when every one has finished.
		for (MyWidget wgt : icons)
			wgt.setStateDisappear();
		
		game.setNextState(82);
		
		return true;
	}
	
	@Override
	public void onWidgetTap(MyWidget wgt, int ID)
	{
		if (wgt instanceof BtnMenuGalleryMark)
		{
			BtnMenuGalleryMark btn = (BtnMenuGalleryMark)wgt;
			GameData.Mark mark = btn.getMark();
			boolean isUnlocked = btn.isEnabed();
			
			if (isUnlocked)
			{
				SoundsShort.play(3);
				
				for (int i = 0; i < CELLS_ON_Y; i++)
					icons[i].setStateDisappear();
				
				game.toMenuGallefyModelsFromMenuGalleryMarks(mark);
			}
			else
			{
				if (needViewAlertForLockedMarkOnce)
				{
					// Id 800 is the id that onDialogTap checks for.
					IDlg dlg = new Dlg(800)
							.addText(Texts.DLG_GALLERY_MARK_LOCKED_TITLE, 7.5f, 0xffff2020)
							.addLine(4, 0xff807f80)
							.addText(Texts.DLG_GALLERY_MARK_LOCKED1, 6.0f, 0xffffff00)
							.addImage("Gui/gui_elems", 9, Color.WHITE, 0.25f, 0.1f, false)
							.addText(Texts.DLG_GALLERY_MARK_LOCKED2, 6.0f, 0xff00b000)
							.setBtnPosit(Texts.DLG_BTN_OK);
				
					dlg.setTheme(ConstCommon.DLG_THEME_WARNING); 
					
					dialogsMngr.pushDialog(dlg);
					needViewAlertForLockedMarkOnce = false;
				}
				
				// Sound 1 plays on every locked tap, even after the dialog has been shown once.
				SoundsShort.play(1);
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
