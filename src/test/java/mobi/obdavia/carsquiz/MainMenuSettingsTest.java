/*
 * Seeds progress, then drives settings dialog 100. Its sound switch (button 3) sets mute both in
 * SoundsShort and in the sndSets preference. Its reset (button 5) asks through dialog 101, and
 * only Yes clears progress. The same mute setting is then flipped from the title's and the game's
 * 1006 buttons. progress folds GameData's statics into one string so states before and after can
 * be compared.
 */
package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mobi.teldebex.gamelib.GUI.DlgsMngr;
import mobi.teldebex.gamelib.GUI.IDlg;
import mobi.teldebex.gamelib.Sound.SoundsShort;

/** Settings dialog: the sound switch (shared with the title's and the game's buttons) and the progress reset. */
public class MainMenuSettingsTest extends GameDriver {
    @Test
    public void soundSwitchesAndProgressReset() {
        prefs("KtotlPrg").edit().putInt("score", 90).putInt("guessedCars", 60).commit();
        prefs("KcarsPrg").edit().putBoolean("c_1", true).commit();
        startWithAge(30);
        DlgsMngr m = game.menuMain.dialogsMngr;
        settings(3);
        // widget throws unless the button is shown, so this asserts buttons 4 and 5 are present.
        for (int id = 4; id < 6; id++) widget(m.actDialog, id); // language and reset beside the switch
        // Sound starts unmuted, so the first press mutes it and the second unmutes it.
        sound(true);
        settingsBtn(3);
        sound(false);
        settingsBtn(5);
        waitDialog(m, 101);
        tapDialog(m, 2); // No
        host.frames(60);
        assertEquals(-1, m.getActiveDialogId());
        // No leaves the seeded drops, guessed cars and car 1 untouched.
        assertEquals("90 60 11 true", progress());
        settings(5);
        waitDialog(m, 101);
        tapDialog(m, 1); // Yes
        host.frames(60);
        // Yes resets to 30 drops, 0 guessed cars and one open level, with car 1 no longer guessed,
        // and empties KcarsPrg.
        assertEquals("30 0 1 false", progress());
        assertEquals(0, prefs("KcarsPrg").getAll().size());
        tap(widget(game.menuMain, 650), 0, 0);
        waitState(11);
        tap(widget(game.menusTitle, 1006), 0, 0);
        sound(true);
        tap(widget(game.menuSelectPack, 850), 0, 0);
        waitState(20);
        tap(widget(game.menuSelectLevel, 0), 0, game.menuSelectLevel.PANEL_Y0);
        waitState(30);
        tap(widget(game.menuSelectCars, 0), 0, 0);
        waitState(40);
        waitDialog(game.gamePlay.dialogsMngr, 503);
        tapDialog(game.gamePlay.dialogsMngr, 1);
        host.frames(60);
        tap(widget(game.gamePlay, 1006), 0, 0);
        sound(false);
    }

    private void sound(boolean muted) {
        assertEquals(muted, SoundsShort.isMuted());
        // The default passed to getBoolean is the opposite of the expected value, so a missing key
        // fails the check.
        assertEquals(muted, prefs("sndSets").getBoolean("snd", !muted));
    }

    /** Drops, guessed cars, opened levels, whether car 1 is guessed. */
    private static String progress() {
        int n = 0;
        // Counts the open levels across every pack.
        for (java.util.List<GameData.Level> p : GameData.ListLevels) for (GameData.Level l : p) if (l.isLevelOpened()) n++;
        return GameData.ScoresDrops + " " + GameData.TotalNumGuessedCars + " " + n + " " + GameData.CarsDB.get(1).isCompleted;
    }

    private void settings(int btn) {
        tap(widget(game.menuMain, 653), 0, 0);
        waitDialog(game.menuMain.dialogsMngr, 100);
        settingsBtn(btn);
    }

    /** Content buttons lie at the screen's x and the dialog's y. */
    private void settingsBtn(int btn) {
        IDlg dlg = game.menuMain.dialogsMngr.actDialog;
        tap(widget(dlg, btn), 0, dlg.dialogRect.top);
    }
}
