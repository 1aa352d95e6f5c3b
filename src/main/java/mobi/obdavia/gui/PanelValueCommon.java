/*
 * Base for score-style panels: two colored sprites meet at the view center, and a subclass draws
 * its value on top. update runs the subclass's normal step first, then the change animation only
 * while viewChangeValue is set. It clears that flag once updateAnimChangeValue returns false.
 */
package mobi.obdavia.gui;

import mobi.teldebex.gamelib.GLCore.Sprite2D;
import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.Game;
import mobi.teldebex.gamelib.MyTools;

abstract public class PanelValueCommon {
	public final float COMMON_BORDER = MyTools.mm2Pixs(1);

	public final Sprite2D sprPanelScoresL, sprPanelScoresR;

	public final float PANEL_INSIDE_H = GLView.scrW * 0.1f;
	/**
	 * Ten percent of screen width plus a 1 mm border; instance fields initialize in order, so both
	 * addends are already set here.
	 */
	public final float PANEL_FULL_H = PANEL_INSIDE_H + COMMON_BORDER;

	public boolean viewChangeValue;

	public PanelValueCommon(int[] scoresColorsL, int[] scoresColorsR) {

		sprPanelScoresL = Sprite2D.GetNew(1, 0.5f).setColors(Game.viewCenterX, PANEL_FULL_H, scoresColorsL);
		sprPanelScoresR = Sprite2D.GetNew(0, 0.5f).setColors(Game.viewCenterX, PANEL_FULL_H, scoresColorsR);

		viewChangeValue = false;

	}	

	public float getPanelHeightFull() { return PANEL_FULL_H; }
	public float getPanelHeightInside() { return PANEL_INSIDE_H; }

	public abstract void updateNormalView(int dtPrev);
	public abstract boolean updateAnimChangeValue(int deltaTimeMSec);

	public abstract void drawValue(float yc);

	public final void update(int dtPrev) {

		updateNormalView(dtPrev);

		if (viewChangeValue) {
			viewChangeValue = updateAnimChangeValue(dtPrev);
		}

	}

	public final void draw(float yc) {
		
		sprPanelScoresL.draw(Game.viewCenterX, yc);
		
		sprPanelScoresR.draw(Game.viewCenterX, yc);

		drawValue(yc);
	}

}
