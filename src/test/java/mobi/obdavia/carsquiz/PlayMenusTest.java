package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;

import mobi.obdavia.gui.BtnMenuCars;
import mobi.obdavia.gui.BtnMenuPacks;
import mobi.teldebex.gamelib.GLCore.AtlasManager;
import mobi.teldebex.gamelib.IO.MyLog;

/** Packs, levels, cars and back home; the locked level; the bot cheat; the interstitial. */
public class PlayMenusTest extends ClassicDriver {
    @Test
    public void walkPacksLevelsCarsGameAndBack() {
        // pack 1 played through (80 cars), a bet of the third level of pack 2 lowered to 3
        prefs("KtotlPrg").edit().putInt("guessedCars", 80).commit();
        for (int[] l : GameData.ALL_LEVELS[0]) {
            SharedPreferences.Editor e = prefs("Klv_" + l[0] + "-" + l[1]).edit().putBoolean("open", true).putBoolean("comp", true).putInt("numCmp", 8);
            for (int i = 0; i < 8; i++) e.putBoolean("carCmp_" + i, true);
            e.commit();
        }
        prefs("Klv_0-8").edit().putInt("carBet_1", 3).commit();
        startWithAge(30);

        go(widget(game.menuMain, 650), 11);
        BtnMenuPacks[] packs = game.menuSelectPack.icons;
        assertEquals(3, packs.length);
        assertEquals(2, packs[0].curViewState);
        assertEquals(1, packs[1].curViewState);
        assertEquals("0%", text(packs[1].mStrProgress));
        assertEquals(0, packs[2].curViewState);
        for (int i = 0; i < 3; i++) assertTrue(text(packs[i].mStrLevelsRange).endsWith((i * 10 + 1) + "-" + (i * 10 + 10)));

        // the list scrolls to its last level, locked: 94 cars still to guess
        go(packs[2], 20);
        MenuSelectLevel levels = game.menuSelectLevel;
        assertEquals(10, levels.icons.length);
        for (int i = 0; i < 9; i++) {
            long t = SystemClock.uptimeMillis();
            host.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 1200, 0));
            host.frame();
            host.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 360, 500, 0));
            host.frames(40);
        }
        tapLevel(9);
        waitDlg(300);
        assertTrue(dlgText(), dlgText().contains("\n94 "));
        tapDlg(1);
        back(11);

        cheat(4);
        assertEquals(1, MenuSelectPack.BotLevel);
        go(packs[1], 20);
        for (int i = 0; i < 10; i++) assertEquals(i < 4, game.menuSelectLevel.icons[i].isOpened());
        tapLevel(2);
        waitState(30);
        BtnMenuCars[] cars = game.menuSelectCars.icons;
        assertEquals(8, cars.length);
        for (int i = 0; i < 8; i++) assertEquals(i == 1 ? 3 : 5, cars[i].carBet);
        assertEquals("+3 A", text(cars[1].mStrCarBet));
        assertEquals(-1, AtlasManager.loadAJPTexture("Cars/999s")); // no picture of that car: no atlas, as MenuSelectCar expects
        go(cars[0], 40);
        assertTrue(logged("30 > 41", "41 > 40"));
        waitDlg(503);
        tapDlg(1);
        // the bot types and checks the answer
        GameData.Level level = game.gamePlay.level;
        assertTrue(host.framesUntil(() -> level.isCarComplete(0), 1500));
        assertTrue(prefs("Klv_0-8").getBoolean("carCmp_0", false));
        back(30);
        assertTrue(logged("40 > 42", "42 > 30"));
        assertEquals(-1, MyLog.sbAllLogs.indexOf("Try FullScr"));
        // a guessed car opens the gallery note
        tap(game.menuSelectCars.icons[0], 0, 0);
        waitDlg(400);
        tapDlg(1);
        back(20);
        back(11);
        assertTrue(logged("30 > 32", "32 > 20", "20 > 22", "22 > 11"));

        cheat(3);
        assertEquals(0, MenuSelectPack.BotLevel);
        go(packs[1], 20);
        tapLevel(2);
        waitState(30);
        go(game.menuSelectCars.icons[1], 40);
        host.frames(600);
        assertFalse(level.isCarComplete(1));
        assertEquals(game.gamePlay.keyboardAnswer.getNumBtns() - 1, game.gamePlay.keyboardAnswer.getCountFreeAnswerBtns());
        // the second return from a game asks for an interstitial
        back(30);
        assertTrue(MyLog.sbAllLogs.indexOf("Try FullScr") >= 0);
        back(20);
        back(11);
        back(10);
        assertTrue(logged("11 > 13", "13 > 10"));
    }

    /** Taps the hidden corners 1, 0, 2, 0, 3 and a button of the cheat dialog. */
    private void cheat(int btnId) {
        for (int c : new int[] {1, 0, 2, 0, 3}) tap(game.menuSelectPack.arrBtnsCheats[c], 0, 0);
        waitDlg(200);
        tapDlg(btnId);
    }
}
