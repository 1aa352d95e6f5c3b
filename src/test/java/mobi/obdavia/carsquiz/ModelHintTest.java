package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;

/** A model level: hint, rewarded drops, quiz answers, a typed model name, no ad to show. */
public class ModelHintTest extends ClassicDriver {
    @Test
    public void hintQuizAndRewardedDrops() {
        prefs("KtotlPrg").edit().putInt("guessedCars", 18).putInt("score", 0).commit();
        startWithAge(30);
        toCars(0, 3);
        go(game.menuSelectCars.icons[0], 40);
        waitDlg(503);
        tapDlg(1);
        GamePlay gp = game.gamePlay;
        assertEquals(1, gp.level.levelType);

        // hint: the tutorial, too few drops, an ad's reward of 20
        tap(gp.btnHint, 0, 0);
        waitDlg(500);
        tapDlg(1);
        waitDlg(501);
        RewardedAd.failNextLoad = true;
        tapDlg(1);
        waitDlg(506);
        tapDlg(1);
        assertEquals(20, prefs("KtotlPrg").getInt("score", -1));
        assertEquals("0020 A", text(gp.scores.mStrValue));
        // now the hint costs 15 and turns the car into a quiz of six
        tap(gp.btnHint, 0, 0);
        assertTrue(host.framesUntil(() -> gp.state == 6, 1000));
        assertEquals(-1, dlg());
        assertEquals(5, prefs("KtotlPrg").getInt("score", -1));
        assertTrue(prefs("Klv_1-1").getBoolean("carOil_0", false));
        assertQuiz(GameData.GetModelsNameForModelQuiz(gp.carId, 6));

        // the oiled car reopens as a quiz; a wrong answer costs 1, the right one wins 4
        back(30);
        go(game.menuSelectCars.icons[0], 40);
        GamePlay quiz = game.gamePlay;
        assertTrue(host.framesUntil(() -> quiz.state == 6, 1000));
        tapQuiz(false);
        waitDlg(502);
        tapDlg(1);
        assertEquals(4, prefs("Klv_1-1").getInt("carBet_0", -1));
        int carId = quiz.carId;
        tapQuiz(true);
        assertTrue(host.framesUntil(() -> quiz.iCarInLevel == 1 && quiz.state == 3, 1000));
        assertEquals(9, prefs("KtotlPrg").getInt("score", -1));
        assertTrue(prefs("KcarsPrg").getBoolean("c_" + carId, false));
        assertTrue(GameData.GetCarById(carId).isCompleted);

        // a typed model name
        carId = quiz.carId;
        assertFalse(prefs("KcarsPrg").getBoolean("c_" + carId, false));
        typeAndCheck(answer());
        assertTrue(host.framesUntil(() -> quiz.iCarInLevel == 2 && quiz.state == 3, 1000));
        assertEquals(14, prefs("KtotlPrg").getInt("score", -1));
        assertTrue(prefs("KcarsPrg").getBoolean("c_" + carId, false));

        // 14 drops: no ad to be had
        tap(quiz.btnHint, 0, 0);
        waitDlg(501);
        tapDlg(1);
        waitDlg(505);
        assertEquals(14, prefs("KtotlPrg").getInt("score", -1));
    }
}
