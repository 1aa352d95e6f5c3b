/*
 * Builds and runs the leaderboard screen: a title row plus one row per entry of
 * lBData.listPlayersData, stacked below the menus title, and an overlay for editing the current
 * player's name with two on-screen keyboards. The owner drives it through update and draw and
 * forwards touches and the back key to it. Input goes first to any open dialog, then to the
 * keyboards while modeChangeUserName is set, then to the title and the rows. Row buttons report
 * back through onWidgetTap: the rating button opens warning dialog 601 tagged with its row, and
 * the name button opens the editor. In the editor, keyboard taps move letters between the two
 * keyboards until the finish button commits the name.
 */
package mobi.obdavia.carsquiz;

import mobi.teldebex.gamelib.Anim.Anim;
import mobi.teldebex.gamelib.Anim.Anim1;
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
import mobi.teldebex.gamelib.IO.MyLog;
import mobi.teldebex.gamelib.Sound.SoundsShort;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.elems.ConstCommon;
import mobi.obdavia.carsquiz.elems.Texts;
import mobi.obdavia.gui.BackGnd;
import mobi.obdavia.gui.BtnMenuLeaderboard;
import mobi.obdavia.gui.BtnMenuLeaderboard.IMenuLB_Elem;
import mobi.obdavia.gui.BtnMenuLeaderboard.MenuLB_Elem;
import mobi.obdavia.gui.BtnMenuLeaderboard.MenuLB_Title;

public class MenuLeaderBoard implements MyWidget.WidgetTouchListener, DlgsMngr.DialogTouchListener
{
	/**
	 * Per-vertex colours for the two halves of the editor background, with a zero alpha byte;
	 * update rebuilds them with the animated alpha, so the halves start invisible.
	 */
	public static final int[] RGB_EDIT_USERNAME_L = new int[] { 0x404040, 0x000000, 0x404040, 0x000000 };
	public static final int[] RGB_EDIT_USERNAME_R = new int[] { 0x000000, 0x404040, 0x000000, 0x404040 };

	public final MyGame game;
	public final BtnMenuLeaderboard.LBData lBData;

	public final float commonBorder;
	public final Dlg dlgUpdateRate;

	public final float TitleH;

	public final int numTableElems;
	public final IMenuLB_Elem[] elems;

	public final MyKeyboard keyboardQuestion;
	public final float keybQuestH;
	public MyKeyboard keyboardAnswer;
	public final float keybAnswerH;
	public FlyLetter4Keyb[] arrFlyLetters;

	public final MyString mStrUpdateNameTitle;

	public final Sprite2D sprUpdateNameBackL;
	public final Sprite2D sprUpdateNameBackR;
	public final Sprite2D sprUpdateNameBackTop;
	public final Anim animUpdateNameBack;

	public final float textUpdateNameTitleY0;

	public final DlgsMngr dialogsMngr;

	public final MenuLB_Elem thisPlayerElem;


	public MenuLeaderBoard(final MyGame game0, final BtnMenuLeaderboard.LBData _lBData)
	{
		game = game0;
		lBData = _lBData;

		// Shared gap used around the title and keyboards, 1% of screen width (10.8 px on a 1080 px
		// wide screen).
		commonBorder = GLView.scrW * 0.01f;

		////////////////////// создание диалога предупреждения/////////////
		dlgUpdateRate = new Dlg(601)
							.addText1LineWLine(Texts.WARNING_TITLE, 0xFFFF8000, 4, 0xFF808080)
							.addText(Texts.LEADER_BOARD_WARNING_1, 4f, 0xFFFFC080)
							.addText(Texts.LEADER_BOARD_WARNING_2, 5f, 0xFFFFFF00);
		dlgUpdateRate.setTheme(ConstCommon.DLG_THEME_WARNING);
		// Button ids 3 and 4 are the values onDialogTap switches on for dialog 601.
		dlgUpdateRate.addBtn(3, 0.8f, 0.1f).addBtn(4, 0.8f, 0.1f);
		dlgUpdateRate.searchContentBtnById(3).setBtnLabel(Texts.DLG_BTN_PLAY_NOW, 0xFF000000, 0xFF808080);
		dlgUpdateRate.searchContentBtnById(4).setBtnLabel(Texts.DLG_BTN_CANCEL, 0xFF000000, 0xFF808080);

		////////////////////// указание координ крайних ячеек таблицы////////////////////////////////////////////////
		TitleH = game.menusTitle.getTitleHeight(4)
																	+ (game.menusTitle.panelBorderH * 0.5f);

		// Height left for the table below the title, minus half the panel border at the bottom.
		final float myHeight = (Game.viewHeight - (game.menusTitle.panelBorderH * 0.5f)) - TitleH;
		numTableElems = lBData.listPlayersData.size() + 1;
		// Each row gets an equal slot and fills 97% of it, centred by deltaMyY. With 9 players
		// there are 10 rows, deltaY = myHeight / 10 and the row top is offset by 1.5% of deltaY
		// inside its slot.
		final float deltaY = myHeight / numTableElems;
		final float myH = deltaY * 0.97f;
		final float deltaMyY = (deltaY - myH) / 2;

		////////////////// создание массива элементов таблицы///////////////////////////////
		elems = new IMenuLB_Elem[numTableElems];
		//////  заполнение заголовочного элемента таблицы результатов/////////////////////////
		elems[0] = new MenuLB_Title(0, GLView.scrW, myH, TitleH + deltaMyY + (deltaY * 0), lBData.iPack);

		// Row-class static setup with the screen width and row height comes before its section
		// widths are read for lBData.initTexts and before any row is built.
		MenuLB_Elem.InitStatic(GLView.scrW, myH);
		lBData.initTexts(MenuLB_Elem.SectRateW - MenuLB_Elem.SectsInBorderW,
																MenuLB_Elem.SectUserW - MenuLB_Elem.SectsInBorderW,
																MenuLB_Elem.SectRecordW - MenuLB_Elem.SectsInBorderW,
																myH);
		// Stays -1 unless some row reports thisPlayer, so lBData must contain the current player;
		// otherwise the cast below indexes elems[-1] and throws.
		int idxElemForThisPlayer = -1;
		for(int i = 1; i < numTableElems; i++)
		{
			// Row i (from 1) shows player i-1 and sits at TitleH + deltaMyY + deltaY * i; slot 0
			// is taken by the title row.
			final MenuLB_Elem curElem = new MenuLB_Elem(i-1, GLView.scrW, myH, TitleH + deltaMyY + (deltaY * i), lBData, this);
			elems[i] = curElem;
			if(curElem.thisPlayer) idxElemForThisPlayer = i;
		}

		thisPlayerElem = (MenuLB_Elem)elems[idxElemForThisPlayer];

		//////////////////////////////////////////////////////////////////////////////////////
		FlyLetter4Keyb.Init(0, false, 200);

		MyKeyboard.Init(
										"Gui/gui_elems", 6,
										0xFF00FF00, 0x0D0DA0FF,
										0x8080B0,
										0xFF40D840, 0xFF408040, 0xFF000000,
										0xFFA0A0A0, 0xFF40F040
										);
		// Question keys carry widget id 1001 and answer keys id 1000, which select the branches in
		// onWidgetTap.
		keyboardQuestion = MyKeyboard.createQWERTY(this, true, R.drawable.btn17, 0, null)
											.setAllButtonsWgtId(1001)
											.setPosition(Game.viewCenterX, Game.viewHeight)
											.setAllButtonsEnable(true);
		////////////////////
		keybQuestH = MyKeyboard.getKeyboardHeight(3);

		// The answer keyboard is built only in setModeChangeUserName, because its letters depend
		// on the current name. Update, draw and touch code touch it only while modeChangeUserName
		// is set.
		keyboardAnswer = null;
		keybAnswerH = MyKeyboard.getKeyboardHeight(0);

		/////////////////////////////////////////////////////
		mStrUpdateNameTitle	= MyString
																.createAutoScaled(
																									Texts.EDIT_USERNAME_TITLE,
																									0,
																									GLView.scrW - (commonBorder * 2),
																									Game.viewHeight * 0.2f,
																									1)
																.setColor(0xFF00FF90);

		// The editor band is the taller of the title line and one keyboard row, plus both
		// keyboards and three borders; the title is drawn at the band's top edge plus a border.
		float NAME_EDITOR_H = Math.max(
																mStrUpdateNameTitle.getHeightLine(),
																MyKeyboard.getKeyboardHeight(0)
																						/ MyKeyboard.getNumRows(0));

		NAME_EDITOR_H = NAME_EDITOR_H
												+ commonBorder
												+ keybAnswerH
												+ commonBorder
												+ keybQuestH
												+ commonBorder;
		textUpdateNameTitleY0 = (GLView.scrH - NAME_EDITOR_H) + commonBorder;
		sprUpdateNameBackL = Sprite2D.GetNew(1, 1).setColors(GLView.scrW / 2, NAME_EDITOR_H, RGB_EDIT_USERNAME_L);
		sprUpdateNameBackR = Sprite2D.GetNew(0, 1).setColors(GLView.scrW / 2, NAME_EDITOR_H, RGB_EDIT_USERNAME_R);
		// Darkening layer covering everything above the editor band; its alpha is set in update.
		sprUpdateNameBackTop = Sprite2D.GetNew(0, 0).setColorOne(GLView.scrW, GLView.scrH - NAME_EDITOR_H, 0);

		animUpdateNameBack = new Anim1(0.0f, 1.0f, 400, Anim1.QUAD_OUT);
		// Cache of the last alpha written to the overlay sprites, so update rebuilds colours only
		// when the alpha byte changes.
		prevSprUpdateNameBackTop = 0;


		///////////////////////////////////////////////////////////////////////////
		dialogsMngr = new DlgsMngr(this, null, ConstCommon.DLG_THEME_DEFAULT);
		///////////////////////////////////////////////////////////////////////////
		game0.menusTitle.setState(4);
	}


	public final void setModeChangeUserName()
	{
		// Ignored while the flag is still set, including during the closing animation, because
		// resetModeChangeUserName leaves it true.
		if(	modeChangeUserName)return;

		// Plays the overlay level from 0 to 1 over 400 ms; resetModeChangeUserName plays it back
		// in reverse.
		animUpdateNameBack.setReverse(false).restart();
		keyboardQuestion.setStateAppearAll(true);
		//////////////////формируем строку допустимого максимального размера //////////////////////////////////
		//////////и заменяем в строке все 'пробелы' на '_'//////
		final StringBuilder sbMaxName = new StringBuilder(GameData.GetUserNameLB());
		while(sbMaxName.length() < 16) sbMaxName.append(' ');

		// Inner spaces become '_' as well, and onWidgetTap turns every '_' back into a space.
		final String sMaxName = sbMaxName.toString().replace(' ', '_');
		/////////////////////////////////////////////////////////////////////////
		final float ansY = Game.viewHeight - keybQuestH - commonBorder;
		// The name is padded with spaces to 16 characters before spaces become '_', so "Bob"
		// becomes "Bob" plus 13 underscores. A name longer than 16 characters is neither padded
		// nor cut.
		keyboardAnswer = MyKeyboard.createAnswer(this, sMaxName, true, R.drawable.btn17, 0, null)
										.setAllButtonsWgtId(1000)
										.setPosition(Game.viewCenterX, ansY);
		//////////////////////////////////////////////////////////////
		keyboardAnswer.setViewAnswerByKeybQuest(keyboardQuestion, sMaxName, true);
		keyboardAnswer.getBtnByIndex(0).setEnable(true);///включаем кнопку-завершения-набора//////////
		keyboardAnswer.setStateAppearAll(true);
		//////////////////////////////////////////////////////////////
		if(arrFlyLetters == null) arrFlyLetters = new FlyLetter4Keyb[keyboardAnswer.getMaxNumBtnsForThisType()];
		for(int i = 1; i < keyboardAnswer.getNumBtns(); i++)// начиная с '1', т.к. '0' = кнопка-завершения-набора
		{
			arrFlyLetters[i] = new FlyLetter4Keyb(keyboardAnswer, keyboardQuestion, keyboardAnswer.getBtnByIndex(i));
		}
		///////////////////////////////////////////////////////////////////////////////
		modeChangeUserName = true;
	}


	public final void resetModeChangeUserName()
	{
		animUpdateNameBack.setReverse(true).restart();
		keyboardQuestion.setStateDisappearAll(true);
		keyboardAnswer.setStateDisappearAll(true);
		// The flag stays true so update keeps animating the overlay out and draw keeps showing it;
		// update clears it once both keyboards have finished.
		modeChangeUserName = true;
	}


	public void appearAndUpdateStatus()
	{
		for(int i = 0; i < numTableElems; i++)
		{
			elems[i].setStateAppear();
		}
		game.menusTitle.scores.reinitValue();
	}


	public boolean modeChangeUserName;

	public int prevSprUpdateNameBackTop;


	/**
	 * Returns false as soon as any row, title included, reports true from its own checkDisappear,
	 * and true otherwise.
	 */
	public boolean checkDisappear()
	{
		for(final IMenuLB_Elem curElem : elems)
		{
			if(curElem.checkDisappear()) return false;
		}

		return true;
	}


	public void update(final int dt)
	{
		b:
		{
			BackGnd.Update(dt);
			for(final IMenuLB_Elem curElem : elems) curElem.update(dt);

			game.menusTitle.update(dt);
			dialogsMngr.update(dt);

			if(! modeChangeUserName) break b;

			// Overlay alpha follows the animation level: at 0.5 the halves get alpha 127
			// (0x7F000000 | colour) and the top layer gets 112 out of a maximum of 224.
			int val = (int)(animUpdateNameBack.update(dt) * 255);
			final int topAlpha = (int)(animUpdateNameBack.get() * 224);

			val <<= 24;
			if(prevSprUpdateNameBackTop != val)
			{
				prevSprUpdateNameBackTop = val;
				sprUpdateNameBackTop.setColorOne((topAlpha << 24) | 0x000000);
				final int[] rgbL = new int[]
				{ val | 0x404040, val | 0x000000, val | 0x404040, val | 0x000000 };
				final int[] rgbR = new int[]
				{ val | 0x000000, val | 0x404040, val | 0x000000, val | 0x404040 };
				sprUpdateNameBackL.setColors(rgbL);
				sprUpdateNameBackR.setColors(rgbR);
			}

			keyboardQuestion.update(dt);
			keyboardAnswer.update(dt);

			for(final FlyLetter4Keyb curFlyLetter : arrFlyLetters)
			{
				if(curFlyLetter != null) curFlyLetter.update(dt);
			}

			// Both keyboards reporting every button in state 0 ends editing, which stops the
			// overlay from being updated, drawn and given touches.
			if(keyboardAnswer.checkAllButtonsState(0, true) && keyboardQuestion.checkAllButtonsState(0, true))
			{
				modeChangeUserName = false;
			}
		}
	}


	public void draw()
	{
		BackGnd.Draw();

		game.menusTitle.draw();

		for(final IMenuLB_Elem curElem : elems) curElem.draw();

		if(modeChangeUserName)
		{
			// Drawn after the table so the overlay covers it; dialogs are drawn last of all, above
			// the overlay.
			sprUpdateNameBackTop.draw(0, 0);
			sprUpdateNameBackL.draw(GLView.scrW / 2, GLView.scrH);
			sprUpdateNameBackR.draw(GLView.scrW / 2, GLView.scrH);

			// The title slides in with the animation: drawn centred on x = scrW * (level - 0.5), it
			// is off screen to the left at 0 and in the screen's centre at 1.
			final float deltaX = (GLView.scrW) * (animUpdateNameBack.get() - 0.5f);
			mStrUpdateNameTitle.drawLine(deltaX, textUpdateNameTitleY0, 0, 1);

			keyboardQuestion.draw();
			keyboardAnswer.draw();

			for(final FlyLetter4Keyb curFlyLetter : arrFlyLetters)
			{
				if(curFlyLetter != null) curFlyLetter.draw();
			}

		}

		///////////////////////////////////////////////////////////////////////////
		dialogsMngr.draw();
		///////////////////////////////////////////////////////////////////////////
	}


	/**
	 * Returns true when some part consumed the touch. While editing, only the two keyboards are
	 * asked, so the title and rows get no touches.
	 */
	public boolean checkTouch(final int event, final float x, final float y)
	{
		b:
		{
			if(dialogsMngr.hasDialogs())
			{
				return dialogsMngr.checkTouch(event, x, y);
			}

			if(modeChangeUserName)
			{
				///////// начинаем с question-клавы
				if(keyboardQuestion.checkTouch(event, x, y)) break b;
				if(keyboardAnswer.checkTouch(event, x, y)) break b;
				return false;
			}

			if(game.menusTitle.checkTouch(event, x, y)) break b;

			//////////////////////////////////////////////////
			for(final IMenuLB_Elem curElem : elems)
			{
				if(curElem.checkTouch(event, x, y)) break b;
			}
			//////////////////////////////////////////////////
			return false;
		}
		////////////////////////////////////////////////
		return true;
	}


	/**
	 * Back closes an open dialog first, then the name editor; otherwise all rows start
	 * disappearing and the game moves to state 72, the same exit as dialog button 3.
	 */
	public boolean keyDownBack()
	{

		b:
		{
			if(dialogsMngr.hasDialogs())
				return dialogsMngr.keyDownBack();
			SoundsShort.play(2);

			if(modeChangeUserName)
			{
				resetModeChangeUserName();
				break b;
			}

			for(final IMenuLB_Elem curElem : elems)// чтобы все исчезли
			{
				curElem.setStateDisappear();
			}
			game.setNextState(72);
		}

		return true;
	}


	@Override
	public void onWidgetTap(final MyWidget wgt, final int idWgt)
	{
		if(wgt instanceof MyBtn)
		{
			final MyBtn btn = (MyBtn)wgt;

			switch(idWgt)
			{
				case 950:// нажатие на кнопку рейтинга//////////////////////////////////////////////////////////////////////////////
				{
					SoundsShort.play(5);

					// The rating button's user object is its row; tagging the dialog with it lets
					// onDialogTap reach that row.
					final BtnMenuLeaderboard.MenuLB_Elem elem = (MenuLB_Elem)btn.getUserObject();
					dlgUpdateRate.setDialogTagObject(elem);

					dialogsMngr.pushDialog(dlgUpdateRate);

					break;
				}
				case 951:// нажатие на кнопку-имени//////////////////////////////////////////////////////////////////////////////
				{
					SoundsShort.play(3);

					// Editor setup is deferred through GLView.glView.queueEvent, so it runs as a
					// queued event rather than inside this tap callback.
					GLView.glView.queueEvent(new Runnable()
					{
						@Override
						public void run()
						{
							setModeChangeUserName();
						}
					});
					break;
				}
				case 1000:// нажатие на кнопку в поле-ввода
				{
					if(keyboardAnswer.isAnswerCheckButton(btn))
					{
						SoundsShort.play(4);

						// The committed text has every '_' turned back into a space and is
						// trimmed, so padding disappears. A "Bob" answer followed by 13
						// underscores is saved as "Bob", and an underscore inside the name becomes
						// a space.
						final String sName = keyboardAnswer.getCurrentAnswer(false);
						final String sNewUserName = sName.replace('_', ' ').trim();

						MyLog.d("LeaderBoard", "sName: '" + sName + "'; sNewUserName: '" + sNewUserName + "'");

						GLView.glView.queueEvent(new Runnable()
						{
							@Override
							public void run()
							{
								thisPlayerElem.updateUserName(sNewUserName);
								resetModeChangeUserName();
							}
						});
					}
					else
					{
						// A letter tapped in the answer flies back to the question keyboard; the
						// sound differs depending on whether init2Question accepted the move.
						final int iLtr = keyboardAnswer.getBtnIndex(btn);
						///// анимируем перемещение буквы/////////////////
						if(arrFlyLetters[iLtr].init2Question())
						{
							SoundsShort.play(2);
						}
						else
						{
							SoundsShort.play(3);
						}
					}
					break;
				}
				case 1001:// нажатие на кнопку в поле-вопроса
				{
					// A question letter goes to the first free answer slot, and nothing happens
					// when getIndexFirstFreeAnswerBnt reports -1 because the answer is full.
					final int iFreeBntInAnswer = keyboardAnswer.getIndexFirstFreeAnswerBnt();
					if(iFreeBntInAnswer != -1 && arrFlyLetters[iFreeBntInAnswer].init2Answer(btn))
					{
						SoundsShort.play(3);
					}
					break;
				}
			}
		}
	}


	@Override
	public boolean onDialogTap(final IDlg idlg, final int idBtnInBtns)
	{
		switch(idlg.getId())
		{
			case 601:
			{
				final MenuLB_Elem elem = (MenuLB_Elem)idlg.getDialogTagObject();
				switch(idBtnInBtns)
				{
					case 3:// выбор: OK/YES/RETURN/...: нажатие на OK/YES/RETURN/...
					{
						SoundsShort.play(2);
						for(final IMenuLB_Elem curElem : elems)// чтобы все исчезли
						{
							curElem.setStateDisappear();
						}
						game.setNextState(72);
						break;
					}
					case 4:// выбор CANCEL: нажатие на CANCEL
					{
						// Cancel only clears the tagged row's modeNeedUpdate flag and leaves the
						// screen as it is.
						elem.modeNeedUpdate = false;
						break;
					}
				}
				break;
			}
		}
		return true;
	}
}
