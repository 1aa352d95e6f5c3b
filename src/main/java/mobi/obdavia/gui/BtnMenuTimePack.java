/*
 * A menu card for one timed quiz pack, made of a frame, a title strip, an info panel and a button
 * strip with leaderboard and play buttons. InitStaticParams_And_GetFrameHeight must run before any
 * card is built, because the constructor and the draw code read the shared static sizes and
 * sprites it creates. The constructor reads the pack's progress from GameData to set the lock
 * state. updateStatus builds the per-card texts: the last game time, the record time and how long
 * ago each happened. selfUpdateStateView runs the counting animation of those times. Drawing
 * paints the card, then postDraw paints the child buttons on top, and touches are passed to the
 * buttons in card-local coordinates.
 */
package mobi.obdavia.gui;

import mobi.teldebex.gamelib.Anim.Anim1;
import mobi.teldebex.gamelib.Anim.AnimSet;
import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.MyBtn;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.MyTools;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.GameData;
import mobi.obdavia.carsquiz.MenuSelectTimePacks;
import mobi.obdavia.carsquiz.MyGame;
import mobi.obdavia.carsquiz.R;
import mobi.obdavia.carsquiz.elems.Texts;

public class BtnMenuTimePack extends MyWidget
{
	public static float FrameBorderWH;
	public static float PanelTitleH, PanelInfoH, PanelBtnsH;
	public static float InfoColTimeSecW, InfoColTimeAgoW;
	public static float InfoRowH;

	public static Sprite2D SprIconLock;

	public static Sprite2D SprPanelTitle, SprPanelInfo, SprPanelBtns;

	public static float InitStaticParams_And_GetFrameHeight(final float pw)
	{
		// The card height is 22/52 of its width, so pw 520 gives h 220. A non-null SprPanelTitle
		// means the shared layout is already built, so later calls only return the height and keep
		// the sizes from the first width.
		final float h = pw * (22f / 52f);
		if (SprPanelTitle != null)
			return h;

		// Worked sizes for pw 520: the border is 7.5, the inner area is 505 by 205, and the panels
		// are 41, 82 and 82 high (20/40/40 percent).
		FrameBorderWH = pw * (3.75f / 260f);

		final float pwIn = pw - FrameBorderWH * 2;
		final float phIn = h - FrameBorderWH * 2;

		PanelTitleH = phIn * 0.20f;
		PanelInfoH = phIn * 0.40f;
		PanelBtnsH = phIn * 0.40f;

		SprPanelTitle = Sprite2D.GetNew(0, 0).setColorOne(pwIn, PanelTitleH, 0xE0403030);
		SprPanelInfo = Sprite2D.GetNew(0, 0).setColorOne(pwIn, PanelInfoH, 0xE0100000);
		SprPanelBtns = Sprite2D.GetNew(0, 0).setColorOne(pwIn, PanelBtnsH, 0xE0201818);

		final int idTC = AtlasManager.loadAJPTexture("Gui/gui_elems");

		// Frame 7 of the GUI atlas is the lock icon, scaled to 90% of the info panel height.
		SprIconLock = Sprite2D.GetNew().setTextureAtlas(idTC, 7);
		SprIconLock.setScaleToH(PanelInfoH * 0.9f);

		// The info panel holds two rows: last game on top, record below.
		InfoRowH = PanelInfoH * 0.5f;
		MyTools.pixs2mm(InfoRowH);

		// The three columns (title, seconds, time ago) take 40, 30 and 30 percent of the inner
		// width, which fills it exactly.
		InfoColTitleW = pwIn * 0.4f;
		InfoColTimeSecW = InfoColTimeAgoW = pwIn * 0.3f;

		MStrTitleRecord = MyString.createAutoScaled(Texts.TIME_PACK_RECORD, 0, InfoColTitleW, InfoRowH,
				1).setColor(0xFF0099FF);

		MStrTitleLastGame = MyString.createAutoScaled(Texts.TIME_PACK_LAST_GAME, 0, InfoColTitleW, InfoRowH,
				1).setColor(0xFFFFFFFF);

		// Both row titles use the smaller of their two auto-fit scales so the labels appear at one
		// size.
		final float scaleUsed = Math.min(MStrTitleRecord.getScale(), MStrTitleLastGame.getScale());
		MStrTitleRecord.setScale(scaleUsed);
		MStrTitleLastGame.setScale(scaleUsed);

		// The line height is measured from a wide sample value plus the seconds suffix. The comma
		// is replaced because String.format uses the default locale, which may print a decimal
		// comma. The placeholders and LiveDouble counters below use this height so the values line
		// up.
		TextInfoLineH = MyString.createAutoScaled(String.format("%.2f", 888.88d).replaceAll(",", ".") + " "
				+ Texts.DLG_SEC_SHORT, 0, InfoColTimeSecW, InfoRowH, 1).getHeightLine();

		// A "-" is drawn in place of a value when no time exists, white for the last game and blue
		// for the record.
		MStrLastGame_None = MyString.createAutoScaled("-", 0, GLView.scrW, BtnMenuTimePack.TextInfoLineH,
				1).setColor(0xFFFFFFFF);

		MStrRecord_None = MyString.createAutoScaled("-", 0, GLView.scrW, BtnMenuTimePack.TextInfoLineH,
				1).setColor(0xFF0099FF);

		return h;
	}

	public static float InfoColTitleW;
	public static float TextInfoLineH;

	public static MyString MStrTitleRecord, MStrTitleLastGame;

	public static MyString MStrLastGame_None, MStrRecord_None;

	/**
	 * Child buttons whose positions are relative to the card; they are drawn and touched through
	 * the pre/post hooks below.
	 */
	public final MyBtn btnLB, btnPlay;

	public final MyString mStrPackTitle;
	public MyString mStrLastGameAgo, mStrRecordAgo;

	public LiveObject.LiveDouble liveTextLastSec, liveTextRecSec;

	public final int iTimePack;

	public final MyGame game;
	public final MenuSelectTimePacks menuTimePack;

	public final float frameInW, frameInH;
	public final Sprite2D sprFrameBorderHor, sprFrameBorderVer;
	public final boolean locked;

	public boolean isLocked()
	{
		return locked;
	}

	public BtnMenuTimePack(final MyGame game, final float pw, float ph, final MenuSelectTimePacks menuTimePack,
			final int _iTimePack, final WidgetTouchListener _touchListener)
	{
		super(pw, ph, true, false, _touchListener);

		this.game = game;
		this.menuTimePack = menuTimePack;
		iTimePack = _iTimePack;

		// A pack with no progress entry is locked, and a pack with an entry stays locked until its
		// progress reaches 1f, so 0.99 is still locked.
		final Float progress = GameData.GetPackProgress(iTimePack);
		if (progress == null)
			locked = true;
		else
			locked = progress < 1f;

		frameInW = fullW - FrameBorderWH * 2f;
		frameInH = fullH - FrameBorderWH * 2f;
		// The frame is bright red when unlocked and dark red when locked. The horizontal bars span
		// the full width; the vertical bars fill the height between them.
		sprFrameBorderHor = Sprite2D.GetNew(0, 0).setColorOne(fullW, FrameBorderWH,
				locked ? 0xFF400000 : 0xFFB00000);
		sprFrameBorderVer = Sprite2D.GetNew(0, 0).setColorOne(FrameBorderWH, frameInH,
				!locked ? 0xFFB00000 : 0xFF400000);

		// The buttons are 40% of the inner width and 30% of the inner height. The leaderboard
		// button sits at the left inset dBL and the play button is mirrored at the right.
		final float btnW = frameInW * 0.4f;
		final float btnH = frameInH * 0.3f;

		final float dBL = FrameBorderWH + frameInW * 0.02f;
		final float dBT = -FrameBorderWH + frameInH * 0.05f;
		final float rndR = MyTools.pixs2mm(btnH * 0.1f);

		// Cards slide in one after another: with NUM_PACKS 10, pack 5 waits 200 ms. The int cast
		// drops any fraction.
		final int delayAppearMs = (int) ((iTimePack * 400f) / GameData.NUM_PACKS);

		btnLB = MyBtn.Btn_LabelIcon(_touchListener, btnW, btnH, rndR, true)
				.initFrameImage(R.drawable.btn17,
						0x99FF, 0x4C80, 255, 64)
				.initIcon("Gui/gui_elems", 23, 0x66FF)
				.setIconTransparentDisabled(64)
				.initLabel(Texts.TIME_GAME_BTN_LEADERS, 0, 1, 0xFF000000, 0x40000000);

		// IDs 1000+pack and 2000+pack let the shared touch listener tell which button of which
		// pack was pressed. Animation slot 2 is a horizontal offset: it moves from 0 to scrW on
		// disappear and from scrW to 0 on appear.
		btnLB.setWidgetID(1000 + iTimePack).setPosition(dBL, frameInH - dBT - btnH)
				.setAnimDisappear(new AnimSet().setAnim(2, new Anim1(0, GLView.scrW, 400, Anim1.QUAD_IN)))
				.setAnimAppear(
						new AnimSet().setAnim(2,
								new Anim1(GLView.scrW, 0, 400, Anim1.QUAD_OUT).setStartDelay(delayAppearMs)));

		btnPlay = MyBtn.Btn_LabelIcon(_touchListener, btnW, btnH, rndR, true)
				.initFrameImage(R.drawable.btn17,
						0xFF66, 0x8033, 255, 64)
				.initIcon("Gui/gui_elems", 24, 0x40FF40)
				.setIconTransparentDisabled(64)
				.initLabel(Texts.TIME_GAME_BTN_PLAY, 0, 1, 0xFF000000, 0x40000000);

		btnPlay.setWidgetID(2000 + iTimePack).setPosition(fullW - dBL - btnW, frameInH - dBT - btnH)
				.setAnimDisappear(new AnimSet().setAnim(2, new Anim1(0, GLView.scrW, 400, Anim1.QUAD_IN)))
				.setAnimAppear(
						new AnimSet().setAnim(2,
								new Anim1(GLView.scrW, 0, 400, Anim1.QUAD_OUT).setStartDelay(delayAppearMs)));

		// Pack numbers are shown starting from 1.
		mStrPackTitle = MyString
				.createAutoScaled(Texts.PACK + " " + (iTimePack + 1), 0, frameInW, frameInH * 0.28f,
						1)
				.setColor(0xFFFF6600);

		btnLB.setEnable(!locked);
		btnPlay.setEnable(!locked);
	}

	/**
	 * Rebuilds the info texts and restarts the appear state, so the counters and slide-in replay.
	 * It always returns true.
	 */
	public final boolean checkUpdateIconStatus()
	{
		updateStatus();
		setStateAppear();
		return true;
	}

	/**
	 * Each call makes new LiveDouble objects, so the counters start again from 0. A value of 0 or
	 * less leaves the counter null, and selfDraw shows "-" instead. The record is stored in
	 * milliseconds, so 12345 ms is shown as 12.35 seconds.
	 */
	public void updateStatus()
	{
		final float lastSec = GameData.GetLastTimeGameDurationSec(iTimePack);
		if (lastSec > 0)
			liveTextLastSec = new LiveObject.LiveDouble(GLView.scrW, BtnMenuTimePack.TextInfoLineH, 0,
					0xFFFFFFFF, 1000, 2, lastSec)
					.setTextSuffix(" " + Texts.DLG_SEC_SHORT);
		else
			liveTextLastSec = null;

		final float recSec = GameData.GetOnlineRecordTimePackDurationMilSec(iTimePack) / 1000f;
		if (recSec > 0)
			liveTextRecSec = new LiveObject.LiveDouble(GLView.scrW, BtnMenuTimePack.TextInfoLineH, 0,
					0xFF0099FF, 1000, 2, recSec)
					.setTextSuffix(" " + Texts.DLG_SEC_SHORT);
		else
			liveTextRecSec = null;

		final String sAgoLast = Texts.GetSystemTimeAgo(GameData.GetLastTimeGameWhenTime(iTimePack));
		final String sAgoRec = Texts.GetSystemTimeAgo(GameData.GetOnlineRecordTimePackWhenSyslTime(iTimePack));

		mStrLastGameAgo = MyString.createAutoScaled(sAgoLast, 0, InfoColTimeAgoW, InfoRowH,
				2).setColor(0xFFFFFFFF);

		mStrRecordAgo = MyString.createAutoScaled(sAgoRec, 0, InfoColTimeAgoW, InfoRowH,
				2).setColor(0xFF0099FF);

		// The scale is the smallest of the two row titles and the two "ago" strings. Only the
		// "ago" strings are rescaled here; the titles already share their own scale.
		final float scaleUsed =
		Math.min(MStrTitleRecord.getScale(),
				Math.min(
						Math.min(mStrLastGameAgo.getScale(), mStrRecordAgo.getScale()),
						MStrTitleLastGame.getScale()));

		mStrLastGameAgo.setScale(scaleUsed);
		mStrRecordAgo.setScale(scaleUsed);
	}

	@Override
	public void selfUpdateStateView(final int dt)
	{
		if (liveTextLastSec != null)
			liveTextLastSec.update(dt);
		if (liveTextRecSec != null)
			liveTextRecSec.update(dt);
	}

	@Override
	public void selfDraw(float x, float y)
	{
		// horizontal slide while appearing / disappearing
		if (state == 20 || state == 40)
			x += animsActiveState.get(2);

		// Top and bottom bars, then the left and right bars between them.
		sprFrameBorderHor.draw(x, y);
		sprFrameBorderHor.draw(x, y + fullH - FrameBorderWH);
		sprFrameBorderVer.draw(x, y + FrameBorderWH);
		sprFrameBorderVer.draw(x + fullW - FrameBorderWH, y + FrameBorderWH);

		// From here, x and y are the top-left corner of the area inside the border.
		x += FrameBorderWH;
		y += FrameBorderWH;

		final float xC = x + frameInW * 0.5f;
		final float yInfo;

		SprPanelTitle.draw(x, y);

		MyGame.DrawShadowedTextAll(mStrPackTitle, xC, y + PanelTitleH * 0.5f, 3);

		yInfo = y + PanelTitleH;

		SprPanelInfo.draw(x, yInfo);

		// A locked card shows only the centred lock icon in place of the info rows.
		if (locked)
			SprIconLock.draw(xC, yInfo + PanelInfoH * 0.5f);
		else
		{
			final float dXL = x + InfoColTitleW * 0.5f;
			final float dYV;
			final float dYL = yInfo + InfoRowH * 0.5f;
			// dYV sits half a line above the row centre; the counters and placeholders are drawn
			// from this point, not from the centre.
			dYV = dYL - TextInfoLineH / 2;

			MStrTitleLastGame.drawLinesAll(dXL, dYL, 3);
			MStrTitleRecord.drawLinesAll(dXL, dYL + InfoRowH, 3);

			// The centres of the middle column (seconds) and, below, the right column (time ago),
			// found by adding the widths of the columns to their left.
			final float dXV = x + InfoColTitleW + InfoColTimeSecW * 0.5f;
			if (liveTextLastSec == null)
				MStrLastGame_None.drawLine(dXV, dYV, 0, 1);
			else
				liveTextLastSec.draw(dXV, dYV, 1);

			if (liveTextRecSec == null)
				MStrRecord_None.drawLinesAll(dXV, dYV + InfoRowH, 1);
			else
				liveTextRecSec.draw(dXV, dYV + InfoRowH, 1);

			final float dXC = x + InfoColTitleW + InfoColTimeSecW + InfoColTimeAgoW * 0.5f;
			mStrLastGameAgo.drawLinesAll(dXC, dYL, 3);
			mStrRecordAgo.drawLinesAll(dXC, dYL + InfoRowH, 3);
		}

		// Background of the button strip; the buttons are drawn over it in postDraw.
		SprPanelBtns.draw(x, yInfo + PanelInfoH);
	}

	@Override
	public void preUpdate(final int dt)
	{
		btnLB.update(dt);
		btnPlay.update(dt);
	}

	@Override
	public void preSetStateDisappear()
	{
		btnLB.setStateDisappear();
		btnPlay.setStateDisappear();
	}

	@Override
	public void preSetStateAppear()
	{
		btnLB.setStateAppear();
		btnPlay.setStateAppear();
	}

	@Override
	public void postDraw(final float x0, final float y0)
	{
		btnLB.draw(x0, y0);
		btnPlay.draw(x0, y0);
	}

	@Override
	public boolean preCheckTouch(final int act, float ex, float ey)
	{
		// The buttons are placed relative to the card, so touch points are moved into card-local
		// coordinates. Play is checked first, and the first button that takes the touch ends the
		// check.
		ex -= pntPos.x;
		ey -= pntPos.y;

		if (btnPlay.checkTouch(act, ex, ey))
			return true;
		if (btnLB.checkTouch(act, ex, ey))
			return true;

		return false;
	}

	@Override
	public boolean preCheckTouch(final int act, float ex, float ey, final float scrollX, final float scrollY)
	{
		ex -= pntPos.x;
		ey -= pntPos.y;
		if (btnPlay.checkTouch(act, ex, ey, scrollX, scrollY))
			return true;
		if (btnLB.checkTouch(act, ex, ey, scrollX, scrollY))
			return true;

		return false;
	}
}
