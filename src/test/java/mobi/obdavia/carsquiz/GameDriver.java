package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.MyWidget;
import standin.GLHost;
import standin.GameServer;

/**
 * Plays the game as a player would: MainActivity under the stand-ins, the local server, touches
 * where the widgets are. Every test class runs in a JVM of its own (a new process), so each test
 * class holds one test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameDriver {
    protected GameServer server;
    protected GLHost host;
    protected MyGame game;

    /** Launches the game (with the server the test set up, if any) and plays until it waits for the player (age dialog or main menu). */
    protected void start() {
        if (server == null) server = GameServer.Start();
        host = new GLHost(MainActivity.class, R.id.glSurface);
        game = (MyGame) GLView.game;
        assertTrue(host.framesUntil(() -> game.state == 3 && game.dialogsMngr.hasDialogs() || game.state == 10, 3000));
    }

    /** A later start: the age is stored as an earlier start left it. */
    protected void startWithAge(int age) {
        prefs("ads").edit().putInt("UAA", age).commit();
        start();
        waitState(10);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    protected static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Plays frames until the game rests in the state (its transition over). */
    protected void waitState(int st) {
        assertTrue("state " + st + ", is " + game.state, host.framesUntil(() -> game.state == st && game.nextState == -1, 3000));
        host.frames(90);
    }

    protected int dialogId() {
        return game.dialogsMngr.getActiveDialogId();
    }

    /** Plays frames until the dialog is open and shown. */
    protected void waitDialog(int id) {
        waitDialog(game.dialogsMngr, id);
    }

    /** Taps the middle of a widget whose coordinates its container offsets by (orgX, orgY). */
    protected void tap(MyWidget w, float orgX, float orgY) {
        host.touch(orgX + w.pntPos.x + w.fullW / 2, orgY + w.pntPos.y + w.fullH / 2);
        host.frames(10);
    }

    /** Taps a button of the open dialog (buttons lie in the dialog's frame). */
    protected void tapDialog(int btnId) {
        tapDialog(game.dialogsMngr, btnId);
    }

    /** The widget with this id that is shown, found among the objects reachable from root. */
    protected static MyWidget widget(Object root, int id) {
        for (MyWidget w : widgets(root))
            if (w.wgtId == id && w.isViewed()) return w;
        throw new AssertionError("no widget " + id);
    }

    protected static List<MyWidget> widgets(Object root) {
        List<MyWidget> found = new ArrayList<>();
        walk(root, new IdentityHashMap<>(), found);
        return found;
    }

    private static void walk(Object o, Map<Object, Boolean> seen, List<MyWidget> found) {
        if (o == null || seen.put(o, true) != null) return;
        Class<?> c = o.getClass();
        if (o instanceof MyWidget) found.add((MyWidget) o);
        if (c.isArray()) {
            if (!c.getComponentType().isPrimitive())
                for (int i = 0; i < Array.getLength(o); i++) walk(Array.get(o, i), seen, found);
        } else if (o instanceof Collection) {
            for (Object e : ((Collection<?>) o).toArray()) walk(e, seen, found);
        } else if (c.getName().startsWith("mobi.")) {
            for (; c != null && c.getName().startsWith("mobi."); c = c.getSuperclass())
                for (Field f : c.getDeclaredFields())
                    if (!Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        try { walk(f.get(o), seen, found); } catch (IllegalAccessException e) { throw new AssertionError(e); }
                    }
        }
    }

    /** Plays frames until the dialog manager (the game's or a menu's own) shows the dialog. */
    protected void waitDialog(mobi.teldebex.gamelib.GUI.DlgsMngr m, int id) {
        assertTrue("dialog " + id + ", is " + m.getActiveDialogId(), host.framesUntil(() -> m.getActiveDialogId() == id, 3000));
        host.frames(40);
    }

    /** Taps a button of the dialog open in the menu's own dialog manager. */
    protected void tapDialog(mobi.teldebex.gamelib.GUI.DlgsMngr m, int btnId) {
        tap(widget(m.actDialog, btnId), m.actDialog.dialogRect.left, m.actDialog.dialogRect.top);
    }

    /** Runs r, which must end the game through System.exit(0); the exit is caught here. */
    protected static void expectExit(Runnable r) {
        SecurityManager sm = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            r.run();
            throw new AssertionError("no exit");
        } catch (SecurityException e) {
            org.junit.Assert.assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(sm);
        }
    }
}
