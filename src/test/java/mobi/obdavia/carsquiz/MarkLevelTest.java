package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import mobi.obdavia.carsquiz.elems.ServerWorker;
import mobi.teldebex.gamelib.GUI.MyKeyboard;
import standin.GameServer;

/** Typed answers and the mark quiz in a mark level, its last car, the levels it opens and the rate-it dialog. */
public class MarkLevelTest extends ClassicDriver {
    @Test
    public void typeAnswersCompleteLevelAndRateIt() {
        // level 1: six cars guessed, car 7 bet at 1; level 2: five guessed; three counted wins
        SharedPreferences.Editor e = prefs("Klv_0-1").edit().putBoolean("open", true).putInt("numCmp", 6).putInt("carBet_6", 1);
        for (int i = 0; i < 6; i++) e.putBoolean("carCmp_" + i, true);
        e.commit();
        e = prefs("Klv_0-2").edit().putBoolean("open", true).putInt("numCmp", 5);
        for (int i = 0; i < 5; i++) e.putBoolean("carCmp_" + i, true);
        e.commit();
        prefs("KtotlPrg").edit().putInt("guessedCars", 11).putInt("score", 30).commit();
        prefs("settings").edit().putInt("rateItCountLevs", 3).commit();
        startWithAge(30);
        toCars(0, 0);
        assertFalse(game.menuSelectLevel.icons[2].isOpened());
        go(game.menuSelectCars.icons[6], 40);
        waitDlg(503);
        tapDlg(1);
        GamePlay gp = game.gamePlay;
        String ans = answer().replaceAll("[- ]", "");
        MyKeyboard q = gp.keyboardQuestion, a = gp.keyboardAnswer;
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < q.getNumBtns(); i++) keys.add((String) q.arrBnts[i].getUserObject());
        for (char c : ans.toCharArray()) assertTrue(keys.remove("" + c));

        // a key fills the first slot, the slot gives the letter back
        tap(q.arrBnts[0], q.pntPos.x, q.pntPos.y);
        host.frames(20);
        assertSame(q.arrBnts[0], a.arrBnts[1].getUserObject());
        tap(a.arrBnts[1], a.pntPos.x, a.pntPos.y);
        host.frames(20);
        assertEquals(null, a.arrBnts[1].getUserObject());

        // wrong: the tutorial, then the bet goes 1 -> 0; the hint (30 drops) makes a quiz of marks,
        // where a wrong answer leaves the bet at 0 and the right one is stored
        String wrong = "";
        for (int i = 0; i < ans.length(); i++) wrong += q.arrBnts[i].getUserObject();
        assertFalse(wrong.equalsIgnoreCase(ans));
        typeAndCheck(wrong);
        waitDlg(502);
        tapDlg(1);
        assertEquals(0, prefs("Klv_0-1").getInt("carBet_6", -1));
        tap(gp.btnHint, 0, 0);
        waitDlg(500);
        tapDlg(1);
        assertTrue(host.framesUntil(() -> gp.state == 6, 1000));
        assertEquals(15, prefs("KtotlPrg").getInt("score", -1));
        assertEquals("0015 A", text(gp.scores.mStrValue));
        assertQuiz(GameData.GetMarksForMarkQuiz(gp.carWgt.carInfo.mark, 6, gp.carId));
        tapQuiz(false);
        assertEquals(-1, dlg());
        assertEquals(0, prefs("Klv_0-1").getInt("carBet_6", -1));
        tapQuiz(true);
        assertTrue(host.framesUntil(() -> gp.iCarInLevel == 7 && gp.state == 3, 1000));
        assertTrue(prefs("Klv_0-1").getBoolean("carCmp_6", false));
        assertEquals(7, prefs("Klv_0-1").getInt("numCmp", -1));
        assertEquals(12, prefs("KtotlPrg").getInt("guessedCars", -1));
        assertEquals(15, prefs("KtotlPrg").getInt("score", -1));
        // the guessed car's answer laid on its slots reads back whole
        a.setViewAnswer(ans);
        assertEquals(ans, a.getCurrentAnswer());

        // the last car wins its bet of 5 and completes the level
        typeAndCheck(answer());
        waitState(20);
        assertTrue(logged("40 > 43", "43 > 20"));
        assertEquals(20, prefs("KtotlPrg").getInt("score", -1));
        assertEquals(13, prefs("KtotlPrg").getInt("guessedCars", -1));
        assertTrue(prefs("Klv_0-1").getBoolean("comp", false));
        assertTrue(game.menuSelectLevel.icons[0].isCompleted());
        assertTrue(game.menuSelectLevel.icons[2].isOpened());
        assertTrue(prefs("Klv_0-3").getBoolean("open", false));

        // the fourth counted win asks for a rating: no connection offers retries
        waitDlg(2);
        server.stop();
        tapDlg(1);
        waitDlg(3);
        tapDlg(1);
        assertTrue(host.framesUntil(() -> dlg() == 3 || dlg() == 4, 1000));
        host.frames(40);
        server = GameServer.Start();
        tapDlg(1);
        assertTrue(host.framesUntil(() -> prefs("settings").getBoolean("rateItDone", false), 1000));
        assertEquals("GET", server.requests(1).get(0).method());
        Intent page = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith(ServerWorker.strPackageName4Update));
    }
}
