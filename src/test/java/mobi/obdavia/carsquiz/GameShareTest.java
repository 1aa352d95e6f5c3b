/*
 * Plays a mark level and then a model level of pack 0, with the guessed-car count seeded to open
 * the first model level. It checks the question text and picture width of the ask-friend share,
 * and the app share. In the mark level the ask first passes through dialog 504; in the model level
 * the same tap shares at once. The share checks reuse GalleryTest's share, which reads the
 * activity's next started intent, so each one must follow its tap.
 */
package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import mobi.obdavia.carsquiz.elems.Texts;
import mobi.teldebex.gamelib.GUI.MyBtn;
import mobi.teldebex.gamelib.GUI.MyViewImage;

/** In the game: ask a friend (first through dialog 504) with the level's question, and share the app. */
public class GameShareTest extends GameDriver {
    @Test
    public void askFriendAndShareApp() throws Exception {
        prefs("KtotlPrg").edit().putInt("guessedCars", 18).commit(); // opens the first model level
        startWithAge(30);
        File f = new File(host.activity.getExternalCacheDir(), "shared_formula.jpg");
        // Main menu button 650 leads to pack selection (state 11), then pack 0 leads to level
        // selection (state 20).
        tap(widget(game.menuMain, 650), 0, 0);
        waitState(11);
        tap(game.menuSelectPack.icons[0], 0, 0);
        waitState(20);
        playLevel(0); // a mark level
        gameDialog(503); // the intro of the first game
        tapDialog(game.gamePlay.dialogsMngr, 1);
        host.frames(40);
        // 1004 is the ask-friend button. Here it opens dialog 504, and that dialog's button 1
        // starts the share.
        tap(widget(game.gamePlay, 1004), 0, 0);
        gameDialog(504);
        tapDialog(game.gamePlay.dialogsMngr, 1);
        host.frames(40);
        assertEquals(800, GalleryTest.share(this, Texts.TEXTS_SHARE_QUESTION[0], f));
        tap(widget(game.gamePlay, 1005), 0, 0);
        assertEquals(GalleryTest.appIconWidth(this), GalleryTest.share(this, Texts.TEXT_SHARE_APP, f));
        // Back leaves the game for car selection (state 30), then returns to level selection
        // (state 20).
        host.back();
        waitState(30);
        host.back();
        waitState(20);
        playLevel(3); // a model level
        tap(widget(game.gamePlay, 1004), 0, 0);
        // The second ask opens no dialog and goes straight to the share.
        assertFalse(game.gamePlay.dialogsMngr.hasDialogs());
        assertEquals(800, GalleryTest.share(this, Texts.TEXTS_SHARE_QUESTION[1], f));
        // the share icon hidden at once: its invisible state has no animation
        MyViewImage icon = ((MyBtn) widget(game.gamePlay, 1005)).imgSatellite;
        icon.setNextState(icon.STATE_INVISIBLE);
        host.frames(10);
        assertEquals(icon.STATE_INVISIBLE, icon.state);
    }

    void playLevel(int i) {
        MenuSelectLevel m = game.menuSelectLevel;
        GalleryTest.tapRow(this, m.icons[i], m.PANEL_Y0, () -> m.curScrollY);
        waitState(30);
        // Level 0 must be a mark level (type 0), and the other level played here a model level
        // (type 1).
        assertEquals(i == 0 ? 0 : 1, game.menuSelectCars.level.levelType);
        tap(game.menuSelectCars.icons[0], 0, 0);
        waitState(40);
    }

    void gameDialog(int id) {
        // Fails the test if the dialog is not open within 100 frames.
        assertTrue(host.framesUntil(() -> game.gamePlay.dialogsMngr.getActiveDialogId() == id, 100));
        host.frames(40);
    }
}
