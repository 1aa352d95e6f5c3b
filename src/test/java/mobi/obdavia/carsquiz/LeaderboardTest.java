package mobi.obdavia.carsquiz;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.*;

import org.junit.Test;

import mobi.teldebex.gamelib.GUI.*;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.elems.*;
import mobi.obdavia.gui.BtnMenuLeaderboard.*;
import mobi.obdavia.gui.BtnMenuTimePack;

/** The leaderboard: its guards, rows, own name and rank buttons, and LBData's table rule. */
public class LeaderboardTest extends GameDriver {
    @SuppressWarnings("unchecked")
    <T> T stored(String name) throws ReflectiveOperationException {
        Field f = server.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(server);
    }

    /** Another player's best time in pack 2, as the server stores it. */
    void other(String id, String name, long ms) throws ReflectiveOperationException {
        this.<List<Map<String, Long>>>stored("best").get(1).put(id, ms);
        this.<Map<String, String>>stored("names").put(id, name);
    }

    static int[][] syms(String s) { return MyString.createAutoScaled(s, 0, 2000, 200, 1).arrSyms; }

    void leaders(int pack) {
        BtnMenuTimePack c = game.menuSelectTimePacks.icons[pack];
        tap(c.btnLB, c.pntPos.x, c.pntPos.y);
    }

    MenuLeaderBoard lb() { return game.menuLeaderBoard; }

    /** Opens dialog 601 with the own rank button and taps its button 3 or 4. */
    void rankDialog(int btnId) {
        tap(widget(lb(), 950), 0, 0);
        assertTrue(host.framesUntil(() -> lb().dialogsMngr.getActiveDialogId() == 601, 300));
        host.frames(40);
        IDlg d = lb().dialogsMngr.actDialog;
        tap(widget(d, btnId), 0, d.dialogRect.top);
    }

    void key(MyKeyboard kb, MyBtn b) {
        tap(b, kb.pntPos.x, kb.pntPos.y);
        host.frames(40);
    }

    /** Opens the name editor and puts the letter in place of the name's first. */
    void editName(String letter) {
        tap(widget(lb(), 951), 0, 0);
        assertTrue(host.framesUntil(() -> lb().modeChangeUserName && lb().keyboardAnswer.getBtnByIndex(1).isViewed(), 300));
        host.frames(40);
        key(lb().keyboardAnswer, lb().keyboardAnswer.getBtnByIndex(1));
        key(lb().keyboardQuestion, lb().keyboardQuestion.getQWERTYBtnByLetter(letter));
    }

    @Test
    public void leaderboard() throws ReflectiveOperationException {
        for (int j = 0; j < 20; j++) TimePacksTest.seedLevel(j / 10, j % 10, 8);
        prefs("KtotlPrg").edit().putInt("score", 30).putInt("guessedCars", 160).commit();
        long now = System.currentTimeMillis();
        prefs("KtimePrg").edit().putLong("1_srvRecMSec", 20000).putInt("1_srvRating", 3).putLong("1_srvSysTime", now - 3600000)
                .putLong("1_srvUpdSysTime", now - 31 * 60000).putString("nam", "ME").commit();
        startWithAge(30);
        assertTrue(host.framesUntil(() -> ServerWorker.GetInstallId() != null, 3000));
        String me = ServerWorker.GetInstallId();
        other("A1", "ALPHA", 15000);
        other("B2", "BRAVO", 25000);
        tap(widget(game.menuMain, 651), 0, 0);
        waitState(50);

        leaders(0); // no record yet
        host.frames(40);
        assertEquals(5, game.menuSelectTimePacks.dialogsMngr.getActiveDialogId());
        host.back();
        host.frames(40);

        // pack 2: title, the server's rows by time, the own row appended with the stored rank
        leaders(1);
        waitState(70);
        assertEquals(4, lb().elems.length);
        assertArrayEquals(syms(Texts.PACK + " 2"), ((MenuLB_Title) lb().elems[0]).mStrPack.arrSyms);
        assertTrue(MenuLB_Title.SprCrown.widthScaled() <= lb().elems[0].fullW * 0.12222222f); // the crown's section
        Object[] ids = {"A1", "B2", me}, secs = {15.0, 25.0, 20.0};
        for (int i = 1; i < 4; i++) {
            MenuLB_Elem e = (MenuLB_Elem) lb().elems[i];
            assertEquals(ids[i - 1], lb().lBData.listPlayersData.get(i - 1)[1]);
            assertEquals(secs[i - 1], e.liveTextRecord.initValue);
            assertEquals(i == 3, e.thisPlayer);
        }
        assertEquals(3, lb().lBData.listPlayersData.get(2)[0]);

        // the rank is over 30 min old: its button opens 601, whose cancel ends that mode
        MenuLB_Elem mine = lb().thisPlayerElem;
        assertTrue(mine.modeNeedUpdate);
        rankDialog(4);
        assertTrue(host.framesUntil(() -> !mine.btnRateNeedUpd.isViewed() && mine.btnUserNorm.isViewed(), 300));

        // the name is stored and shown on both name buttons; Back while editing drops the edit
        editName("Y");
        key(lb().keyboardAnswer, lb().keyboardAnswer.getBtnByIndex(0));
        assertTrue(host.framesUntil(() -> !lb().modeChangeUserName, 300));
        assertEquals("YE", prefs("KtimePrg").getString("nam", null));
        assertArrayEquals(syms("YE"), mine.btnUserNorm.mStrLabel.arrSyms);
        assertArrayEquals(syms("YE"), mine.btnUserNeedUpd.mStrLabel.arrSyms);
        editName("Z");
        host.back();
        assertTrue(host.framesUntil(() -> !lb().modeChangeUserName, 300));
        assertEquals("YE", prefs("KtimePrg").getString("nam", null));
        assertArrayEquals(syms("YE"), mine.btnUserNorm.mStrLabel.arrSyms);
        // a name with a dash fills the editor's slots without it
        prefs("KtimePrg").edit().putString("nam", "JO-ANN").commit();
        tap(widget(lb(), 951), 0, 0);
        assertTrue(host.framesUntil(() -> lb().modeChangeUserName, 300));
        assertEquals("JOANN__________", lb().keyboardAnswer.getCurrentAnswer(false));
        host.back();
        assertTrue(host.framesUntil(() -> !lb().modeChangeUserName, 300));
        prefs("KtimePrg").edit().putString("nam", "YE").commit();

        host.back();
        waitState(50);
        leaders(1);
        waitState(70);
        rankDialog(3); // leave to play
        waitState(50);

        LBData d = LBData.Init(1, "1\tx9\tX\t5\n\n2\t" + me.toLowerCase() + "\tME\t7\textra\n");
        assertTrue(d.thisPlayerInTopRating);
        assertEquals(2, d.listPlayersData.size());
        d = LBData.Init(1, "1\tx9\tX\t5\n");
        assertFalse(d.thisPlayerInTopRating);
        assertArrayEquals(new Object[]{3, me, "YE", 20000L}, d.listPlayersData.get(1));
        for (String bad : new String[]{"1\tx9\tX\t5\n2\ty\tY", "z\tx9\tX\t5", "1\tx9\tX\t5s"})
            assertNull(LBData.Init(1, bad));
    }
}
