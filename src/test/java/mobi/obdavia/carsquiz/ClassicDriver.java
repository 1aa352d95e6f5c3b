package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.teldebex.gamelib.Game;
import mobi.teldebex.gamelib.GUI.Dlg;
import mobi.teldebex.gamelib.GUI.DlgsMngr;
import mobi.teldebex.gamelib.GUI.IDlg;
import mobi.teldebex.gamelib.GUI.MyBtn;
import mobi.teldebex.gamelib.GUI.MyKeyboard;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.IO.MyLog;
import mobi.teldebex.gamelib.Text.MyString;

/** Walks the classic mode (packs, levels, cars, game) and its dialogs. */
public abstract class ClassicDriver extends GameDriver {
    /** The dialog on top: the game's own first, else the current screen's. */
    protected IDlg top() {
        int st = game.state;
        DlgsMngr m = game.dialogsMngr.hasDialogs() ? game.dialogsMngr : st == 11 ? game.menuSelectPack.dialogsMngr : st == 20 ? game.menuSelectLevel.dialogsMngr
                : st == 30 ? game.menuSelectCars.dialogsMngr : st == 40 ? game.gamePlay.dialogsMngr : null;
        return m == null ? null : m.actDialog;
    }

    protected int dlg() {
        return top() == null ? -1 : top().getId();
    }

    protected void waitDlg(int id) {
        assertTrue("dialog " + id + ", is " + dlg(), host.framesUntil(() -> dlg() == id, 1000));
        host.frames(40);
    }

    /** Taps a button of the dialog on top and lets it close. */
    protected void tapDlg(int btnId) {
        IDlg d = top();
        tap(widget(d, btnId), d.dialogRect.left, d.dialogRect.top);
        host.frames(40);
    }

    protected String dlgText() {
        StringBuilder b = new StringBuilder();
        for (Object c : ((Dlg) top()).listContents)
            if (c instanceof Dlg.ContentText) b.append(((Dlg.ContentText) c).text).append('\n');
        return b.toString();
    }

    /** The text a string draws. */
    protected static String text(MyString s) {
        StringBuilder b = new StringBuilder();
        for (int[] line : s.arrSyms)
            for (int g : line) b.append(s.myFont.strCharset.charAt(g));
        return b.toString();
    }

    /** The game went through these state changes ("from > to"). */
    protected boolean logged(String... changes) {
        for (String c : changes)
            if (MyLog.sbAllLogs.indexOf("MG:goNxSt: " + c + "\n") < 0) return false;
        return true;
    }

    protected void go(MyWidget w, int st) {
        tap(w, 0, 0);
        waitState(st);
    }

    /** Taps the middle of the part of a level icon that is in view. */
    protected void tapLevel(int lev) {
        MenuSelectLevel m = game.menuSelectLevel;
        MyWidget w = m.icons[lev];
        float y0 = m.PANEL_Y0 + m.curScrollY + w.pntPos.y;
        float top = Math.max(y0, m.PANEL_Y0), bot = Math.min(y0 + w.fullH, Game.viewHeight);
        assertTrue("level " + lev + " in view", lev >= m.iScrYStart && lev < m.iScrYEnd && top < bot);
        host.touch(w.fullW / 2, (top + bot) / 2);
        host.frames(10);
    }

    /** From the main menu to the cars of a level. */
    protected void toCars(int pack, int lev) {
        go(widget(game.menuMain, 650), 11);
        go(game.menuSelectPack.icons[pack], 20);
        tapLevel(lev);
        waitState(30);
    }

    protected String answer() {
        GameData.CarInfo c = game.gamePlay.carWgt.carInfo;
        return game.gamePlay.level.levelType == 0 ? c.mark.name : c.modelName;
    }

    /** Taps the question keys of the letters, then the check button. */
    protected void typeAndCheck(String s) {
        MyKeyboard q = game.gamePlay.keyboardQuestion;
        for (char c : s.replaceAll("[- ]", "").toCharArray()) {
            MyBtn key = null;
            for (int i = 0; i < q.getNumBtns() && key == null; i++)
                if (q.arrBnts[i].isEnabled() && ("" + c).equalsIgnoreCase((String) q.arrBnts[i].getUserObject())) key = q.arrBnts[i];
            tap(key, q.pntPos.x, q.pntPos.y);
            host.frames(10);
        }
        MyKeyboard a = game.gamePlay.keyboardAnswer;
        tap(a.arrBnts[0], a.pntPos.x, a.pntPos.y);
    }

    /** Taps the first quiz answer that is right (or wrong). */
    protected void tapQuiz(boolean right) {
        for (MyBtn b : game.gamePlay.arrBtnsQuiz)
            if (answer().equals(b.getUserObject()) == right) {
                tap(b, 0, 0);
                host.frames(20);
                return;
            }
    }

    /** The quiz shows these answers. */
    protected void assertQuiz(List<String> answers) {
        Set<Object> labels = new HashSet<>();
        for (MyBtn b : game.gamePlay.arrBtnsQuiz) labels.add(b.getUserObject());
        assertEquals(new HashSet<>(answers), labels);
    }

    protected void back(int st) {
        host.back();
        waitState(st);
    }
}
