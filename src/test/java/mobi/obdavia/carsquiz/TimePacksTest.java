package mobi.obdavia.carsquiz;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import java.util.*;

import org.junit.Test;

import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.*;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.elems.*;
import mobi.obdavia.gui.BtnMenuTimePack;
import standin.*;

/** Time pack cards, the timed game, results to the server and their retries. */
public class TimePacksTest extends GameDriver {
    /** Seeds a level as Level.saveProgress writes it, n of its 8 cars guessed. */
    static void seedLevel(int pack, int lev, int n) {
        int[] l = GameData.ALL_LEVELS[pack][lev];
        SharedPreferences.Editor e = prefs("Klv_" + l[0] + "-" + l[1]).edit().putBoolean("open", true)
                .putBoolean("comp", n == 8).putInt("numCmp", n);
        for (int i = 0; i < 8; i++) e.putBoolean("carCmp_" + i, i < n).putBoolean("carOil_" + i, false).putInt("carBet_" + i, 5);
        e.commit();
    }

    /** Taps a button of a menu's dialog and plays until it is gone (while that menu runs). */
    void tapIn(DlgsMngr m, int btnId) {
        IDlg dlg = m.actDialog;
        tapDialog(m, btnId);
        host.framesUntil(() -> m.actDialog != dlg, 60);
    }

    static boolean shows(DlgsMngr m, String s) {
        for (Object o : ((Dlg) m.actDialog).listContents)
            if (o instanceof Dlg.ContentText && ((Dlg.ContentText) o).text.contains(s)) return true;
        return false;
    }

    /** Taps 'send' on a retry dialog; the answer comes while that dialog still closes. */
    void resend() throws InterruptedException {
        tapDialog(1);
        Thread.sleep(1000);
    }

    GamePlayTime gp() { return game.gamePlayTime; }

    /** Answers the car shown (of pack 1's model levels; six answers) rightly or wrongly. */
    void answer(boolean right) {
        assertTrue(host.framesUntil(() -> gp().state == GamePlayTime.STATE_GAME && GamePlayTime.ArrBtnsQuiz[5].isViewed(), 3000));
        GameData.CarInfo c = gp().curCarInfo;
        assertTrue(c.iLevelModels >= 1 && c.iLevelModels <= 5);
        String a = (gp().curGuessType == 0 ? c.mark.name : c.modelName).replaceAll("[- ]", "").toUpperCase();
        Set<String> labels = new HashSet<>();
        MyBtn pick = null;
        for (MyBtn b : GamePlayTime.ArrBtnsQuiz) {
            String s = ((String) b.getUserObject()).replaceAll("[- ]", "").toUpperCase();
            labels.add(s);
            if (b.isEnabled() && s.equals(a) == right) pick = b;
        }
        assertEquals(6, labels.size());
        assertTrue(labels.contains(a));
        tap(pick, 0, 0);
    }

    /** Answers all 40 cars; the time is stored, the end dialog shows (702 with the time). */
    long finish(int endDlg) {
        for (int i = 0; i < 40; i++) answer(true);
        waitDialog(gp().dialogsMngr, endDlg);
        float sec = gp().timer.getTimeSec();
        assertEquals(sec, prefs("KtimePrg").getFloat("0_lastSec", 0), 0);
        assertTrue(endDlg == 703 || shows(gp().dialogsMngr, " " + sec + " "));
        return gp().timer.lTime;
    }

    void card(int id) {
        BtnMenuTimePack c = game.menuSelectTimePacks.icons[0];
        tap(widget(game.menuSelectTimePacks, id), c.pntPos.x, c.pntPos.y);
    }

    long play(int wrongs, int endDlg) {
        card(2000);
        waitState(60);
        for (int i = 0; i < wrongs; i++) answer(false);
        return finish(endDlg);
    }

    void addsFive(long t) {
        assertTrue(host.framesUntil(() -> !gp().timer.viewChangeValue, 300));
        assertTrue(gp().timer.lTime - t >= 5000 && gp().timer.lTime - t < 5300);
    }

    static int[][] ago(String s) {
        return MyString.createAutoScaled(s, 0, BtnMenuTimePack.InfoColTimeAgoW, BtnMenuTimePack.InfoRowH, 2).arrSyms;
    }

    @Test
    public void timedPacks() throws InterruptedException {
        for (int j = 0; j < 10; j++) seedLevel(0, j, 8);
        seedLevel(1, 0, 8);
        seedLevel(1, 1, 8);
        prefs("KtotlPrg").edit().putInt("score", 30).putInt("guessedCars", 96).commit();
        prefs("KtimePrg").edit().putFloat("0_lastSec", 99.5f).putLong("0_lastTime", System.currentTimeMillis() - 7200000).commit();
        prefs("ads").edit().putInt("UAA", 30).commit();
        (server = GameServer.Start()).stop(); // a later start without server: no install id
        host = new GLHost(MainActivity.class, R.id.glSurface);
        game = (MyGame) GLView.game;
        waitState(10);

        tap(widget(game.menuMain, 651), 0, 0);
        waitState(50);
        BtnMenuTimePack[] c = game.menuSelectTimePacks.icons;
        DlgsMngr m = game.menuSelectTimePacks.dialogsMngr;
        assertTrue(!c[0].isLocked() && c[1].isLocked() && c[2].isLocked());
        assertEquals(99.5, c[0].liveTextLastSec.initValue, 1e-3);
        assertArrayEquals(ago(Texts.TIME_AGO_FEW_HOURS), c[0].mStrLastGameAgo.arrSyms);
        assertNull(c[0].liveTextRecSec);
        assertNull(c[1].liveTextLastSec);
        tap(c[1], 0, 0);
        waitDialog(m, 600);
        assertTrue(shows(m, " 2 " + Texts.DLG_TIME_PACK_LOCKED5 + " 20" + Texts.DLG_TIME_PACK_LOCKED6));
        tapIn(m, 1);
        host.back();
        waitState(10);
        tap(widget(game.menuMain, 651), 0, 0);
        waitState(50);

        // the timer runs while a car is shown; a wrong answer shows 701 once; each adds 5 s
        card(2000);
        waitState(60);
        waitDialog(gp().dialogsMngr, 700);
        tapIn(gp().dialogsMngr, 1);
        assertTrue(host.framesUntil(() -> gp().state == GamePlayTime.STATE_GAME, 300));
        long t = gp().timer.lTime;
        host.frames(10);
        assertTrue(gp().timer.lTime > t);
        answer(false);
        waitDialog(gp().dialogsMngr, 701);
        t = gp().timer.lTime;
        host.frames(20);
        assertEquals(t, gp().timer.lTime);
        tapIn(gp().dialogsMngr, 1);
        addsFive(t);
        t = gp().timer.lTime;
        answer(false);
        assertEquals(-1, gp().dialogsMngr.getActiveDialogId());
        addsFive(t);
        float sec = finish(702) / 1000f;
        // no install id: nothing is sent (a request would fail and open 704)
        tapIn(gp().dialogsMngr, 1);
        waitState(50);
        host.frames(60);
        assertEquals(-1, dialogId());
        assertEquals(sec, game.menuSelectTimePacks.icons[0].liveTextLastSec.initValue, 1e-3);

        // leaders without an install id: dialog 1, and the game registers
        server = GameServer.Start();
        card(1000);
        waitDialog(game.menuSelectTimePacks.dialogsMngr, 1);
        tapIn(game.menuSelectTimePacks.dialogsMngr, 1);
        assertTrue(host.framesUntil(() -> ServerWorker.GetInstallId() != null, 3000));
        String me = ServerWorker.GetInstallId();

        // a record with the server down: 704, again 705, server up: sent again, stored; 708 over 705
        long ms = play(0, 702);
        server.stop();
        tapIn(gp().dialogsMngr, 1);
        waitDialog(704);
        resend();
        waitDialog(705);
        server = GameServer.Start();
        resend();
        waitDialog(708);
        tapDialog(1);
        waitState(50);
        assertEquals(ms, (long) server.best(me, 0));
        SharedPreferences p = prefs("KtimePrg");
        assertEquals(ms, p.getLong("0_srvRecMSec", -1));
        assertEquals(1, p.getInt("0_srvRating", -1));
        assertEquals(server.name(me), p.getString("nam", null));
        assertEquals(ms / 1000.0, game.menuSelectTimePacks.icons[0].liveTextRecSec.initValue, 1e-3);

        // slower: 703 looks the rank up; no dialog is open, so no 708
        long upd = p.getLong("0_srvUpdSysTime", -1);
        play(1, 703);
        tapIn(gp().dialogsMngr, 1);
        waitState(50);
        assertTrue(host.framesUntil(() -> p.getLong("0_srvUpdSysTime", -1) > upd, 300));
        assertEquals(1, server.requests(9).size());
        host.frames(60);
        assertEquals(-1, dialogId());

        // a failed look-up: 706 sends it again (to a new server without the result: 707)
        play(1, 703);
        GameServer.Req req = server.requests(9).get(0);
        server.stop();
        tapIn(gp().dialogsMngr, 1);
        waitDialog(706);
        server = GameServer.Start();
        resend();
        waitDialog(707);
        assertEquals(req.fields(), server.requests(9).get(0).fields());
        tapDialog(2);
        waitState(50);

        // a result answer with CRLF line ends and a blank line is read as with LF ends
        game.onHttpResponse(null, 9, 200, "PK:1\r\nRT:4000\r\nPR:1\r\n\r\n".getBytes());
        assertEquals(4000, p.getLong("0_srvRecMSec", -1));
    }
}
