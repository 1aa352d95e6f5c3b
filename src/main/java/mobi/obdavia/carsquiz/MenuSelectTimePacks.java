/*
 * Lays out, animates and routes input for a screen of time-pack buttons stacked under the menu
 * title, plus a dialog manager drawn over them. The constructor fits all NUM_PACKS buttons into
 * the height left below the title and gives each one the widget id 850 + index. Each frame the
 * caller runs update and draw, and sends touches and back presses to checkTouch and keyDownBack.
 * Taps on a pack button or on one of its inner MyBtn buttons arrive in onWidgetTap. Depending on
 * lock state, server install id and stored online record, a tap opens a warning dialog, starts a
 * timed game or requests a leaderboard.
 */
package mobi.obdavia.carsquiz;

import android.graphics.Color;

import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.Elems.HTTPThread;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.Dlg;
import mobi.teldebex.gamelib.GUI.DlgsMngr;
import mobi.teldebex.gamelib.GUI.IDlg;
import mobi.teldebex.gamelib.GUI.MyBtn;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.Game;
import mobi.teldebex.gamelib.Sound.SoundsShort;
import mobi.obdavia.carsquiz.elems.ConstCommon;
import mobi.obdavia.carsquiz.elems.ServerWorker;
import mobi.obdavia.carsquiz.elems.Texts;
import mobi.obdavia.gui.BackGnd;
import mobi.obdavia.gui.BtnMenuTimePack;

public class MenuSelectTimePacks implements MyWidget.WidgetTouchListener , DlgsMngr.DialogTouchListener {

	public final MyGame game;
	public final BtnMenuTimePack[] icons;
	public final DlgsMngr dialogsMngr;
	public final float TitleH;

	public MenuSelectTimePacks(MyGame game) {
		super();
		this.game = game;

		// Title mode 4 is used both here and in setState(4) below, so the measured height matches
		// the title actually shown.
		TitleH = game.menusTitle.getTitleHeight(4);
		float cH = Game.viewHeight - TitleH;
		float cW = GLView.scrW;

		// Height per button so that NUM_PACKS buttons, the gaps of 0.08h between them and a spare
		// 0.24h fill cH. With NUM_PACKS = 4 and cH = 1000 the divisor is 4 + 0.24 + 0.24 = 4.48,
		// so needH ≈ 223.2.
		float needH = cH / (GameData.NUM_PACKS + (GameData.NUM_PACKS-1) * 0.08f + 0.24f);
		float h = GLView.scrW * 0.42307693f;

		// If the width-based height does not fit, width and height shrink by the same factor,
		// which keeps the aspect ratio. With scrW = 720, h ≈ 304.6 and k ≈ 0.733, so cW ≈ 527.6
		// and h ≈ 223.2.
		if (h > needH) {
			float k = needH / h;
			cW *= k;
			h *= k;
		}
		// Runs before any BtnMenuTimePack is constructed and receives the width after any
		// shrinking.
		BtnMenuTimePack.InitStaticParams_And_GetFrameHeight(cW);
		// Whatever height the stack does not use is split in half to form the top margin. In the
		// example above the stack is 946.4, so the leftover 53.6 gives a top margin of 26.8.
		cH -= GameData.NUM_PACKS * h + 0.08f * h * (GameData.NUM_PACKS-1);
		//отступ от шапки
		cH /= 2f;
		icons = new BtnMenuTimePack[GameData.NUM_PACKS];
		for (int i=0; i<GameData.NUM_PACKS ; i++)
			icons[i] =  new BtnMenuTimePack(game, cW, h, this, i, this);

		float x,y;
		y = TitleH + cH;
		x = (GLView.scrW - cW) /2f;
		for (int i=0; i<GameData.NUM_PACKS; i++) {
			// Rows are 1.08h apart. Appear animations are staggered by i * 400 / NUM_PACKS ms,
			// which is 0, 100, 200 and 300 for four packs. Disappear runs the appear range in
			// reverse.
			icons[i]
					.setWidgetID(850 + i)
					.setPosition(x, y + i * h * 1.08f)
					.setAnimAppear(new AnimSet().setAnim(2, new Anim1(GLView.scrW - x, 0f, 400, Anim1.QUAD_OUT).setStartDelay((int) ((float) (i * 400) / GameData.NUM_PACKS))))
					.setAnimDisappear(new AnimSet().setAnim(2, new Anim1(0f, GLView.scrW - x, 400, Anim1.QUAD_IN)));
		}
		dialogsMngr = new DlgsMngr(this, null, ConstCommon.DLG_THEME_DEFAULT);

		game.menusTitle.setState(4);
	}
	public void disappearAll() {
		for (BtnMenuTimePack icon : icons)
			icon.setStateDisappear();
	}
	public void appearAndUpdateStatus() {
		for (int i=0; i< GameData.NUM_PACKS; i++)
			icons[i].checkUpdateIconStatus();
	}
	public void updateStatus(int iPack) {
		icons[iPack].updateStatus();
	}
	/**
	 * Returns true only when every button reports state 0. Callers poll this after disappearAll or
	 * keyDownBack.
	 */
	public boolean checkDisappear() {
		for (BtnMenuTimePack icon : icons)
			if (icon.getState() != 0)
				return false;
		return true;
	}

	public void update(int time) {
		BackGnd.Update(time);
		for (BtnMenuTimePack icon : icons)
			icon.update(time);
		game.menusTitle.update(time);
		dialogsMngr.update(time);
	}
	public void draw() {
		BackGnd.Draw();
		game.menusTitle.draw();
		for (BtnMenuTimePack icon : icons)
			icon.draw();
		dialogsMngr.draw();
	}
	/**
	 * An open dialog takes every touch. Otherwise the title gets first chance, then the buttons in
	 * order, and the first one that consumes the touch stops the search.
	 */
	public boolean checkTouch(int action, float x, float y) {
		if (dialogsMngr.hasDialogs())
			return dialogsMngr.checkTouch(action, x, y);
		if (game.menusTitle.checkTouch(action, x, y))
			return true;
		for (BtnMenuTimePack icon : icons)
			if (icon.checkTouch(action, x, y))
				return true;
		return false;
	}
	/**
	 * Back closes the top dialog first. Only when no dialog is open does it hide the buttons and
	 * ask the game for state 52.
	 */
	public boolean keyDownBack() {
		if (dialogsMngr.hasDialogs())
			return dialogsMngr.keyDownBack();
		SoundsShort.play(2);
		for (BtnMenuTimePack icon : icons)
			icon.setStateDisappear();
		game.setNextState(52);
		return true;
	}
	//отклики виджетов
	@Override
	public void onWidgetTap(MyWidget wgt, int wgtId) {
	  if (wgt instanceof BtnMenuTimePack) {
		  // Reverses the 850 + i id assigned in the constructor. The range check ignores any other
		  // id.
		  int iPack = wgtId - 850;
		  if (iPack >= 0 && iPack < GameData.NUM_PACKS) {
			  Float fProgress = GameData.GetPackProgress(iPack);
			  // A pack with no stored progress counts as 0. Progress 0.456 becomes 46 percent.
			  if (fProgress == null) fProgress = 0f;
			  int percents = Math.round(fProgress*100f);
			  if (((BtnMenuTimePack) wgt).isLocked()) {
				  SoundsShort.play(5);
				  IDlg dlg = new Dlg(600)
						  .addText(Texts.DLG_TIME_PACK_LOCKED1, 8f, Color.RED)
						  .addLine(4, 0xff808080)
						  .addText(
								  Texts.DLG_TIME_PACK_LOCKED2 + " " + (iPack + 1) + " " + Texts.DLG_TIME_PACK_LOCKED3,
								  5f, Color.WHITE
						  ).addText(
								Texts.DLG_TIME_PACK_LOCKED4 + " " + (iPack + 1) + " " + Texts.DLG_TIME_PACK_LOCKED5 + " " + percents + Texts.DLG_TIME_PACK_LOCKED6,
								  5f, 0xffffc800
						  ).setBtnPosit(Texts.DLG_BTN_OK);
				  dlg.setTheme(ConstCommon.DLG_THEME_WARNING);
				  dialogsMngr.pushDialog(dlg);
			  }
		  }
	  } else if (wgt instanceof MyBtn) {
		  SoundsShort.play(3);
		  // Inner button ids carry the action in the thousands and the pack in the remainder, so
		  // 2003 means action 2 for pack 3.
		  final int type = wgtId / 1000;
		  final int iPack = wgtId % 1000;
		  if (type == 2 && !icons[iPack].isLocked()) {
			  game.toGameTimeFromMenuTimePacks(iPack);
		  } else if (type == 1) {
			  // With no install id, a warning is shown and a stats send is queued on the GL
			  // thread.
			  if (ServerWorker.GetInstallId() == null) {
				  //нет интернета или не отправлена статистика
				  SoundsShort.play(5);
				  IDlg dlg = new Dlg(1)
						  .addText1LineWLine(Texts.DLG_MENU_LEV_NO_INET_TITLE, Color.WHITE, 4, 0xff808080)
						  .addText(
								  Texts.DLG_MENU_LEV_NO_INET_MSG1, 7f, 0xffc0ffc0
						  ).setBtnPosit(Texts.DLG_BTN_OK);
				  dlg.setTheme(ConstCommon.DLG_THEME_WARNING);
				  dialogsMngr.pushDialog(dlg);
				  GLView.glView.queueEvent(new Runnable() {
					  @Override
					  public void run() {
						  ServerWorker.TrySendStats();
					  }
				  });
			  } else if (GameData.GetOnlineRecordTimePackDurationMilSec(iPack) == -1L) {
				  SoundsShort.play(1);
				  IDlg dlg = new Dlg(5)
						  .addText1LineWLine(Texts.WARNING_TITLE, 0xffff8000, 4, 0xff808080)
						  .addText(
								  Texts.DLG_CANT_VIEW_LB_BEFORE_PLAY1,
								  6f, 0xffffc0c0
						  ).addText(Texts.DLG_CANT_VIEW_LB_BEFORE_PLAY2, 5f, Color.GREEN)
						  .setBtnPosit(Texts.DLG_BTN_OK);
				  dlg.setTheme(ConstCommon.DLG_THEME_WARNING);
				  dialogsMngr.pushDialog(dlg);
			  } else {
				  game.waitingForegnd.setWaitingText(game.resrc.getString(R.string.waiting), Color.WHITE);
				  game.waitingForegnd.setVisible();
				  // Request 10 is tagged with the pack index so the response handler can tell
				  // which pack's leaderboard arrived. The file name uses the 1-based pack number.
				  HTTPThread.AddTask(game, 10, "https://game-server.example/tal/cq/overall_pack" + (iPack + 1) + ".lb", false, null)
						  .setUserObject(iPack);
			  }
		  }
	  }
	}
	//отклики диалогов, true если отклик обработан, иначе false
	@Override
	public boolean onDialogTap(IDlg dlg, int btnId) {
		// Every dialog button is reported as handled. The only action is the click sound.
		SoundsShort.play(3);
		return true;
	}
}
