package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import mobi.obdavia.carsquiz.elems.ServerWorker;
import mobi.teldebex.gamelib.GUI.Dlg;
import mobi.teldebex.gamelib.GUI.MyBtn;
import standin.GameServer;

public class ServerNewVersionTest extends GameDriver {
    @Test
    public void newVersionDialogOnFirstAndFourthMainMenuEntry() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Adding 1 keeps the announced version above the installed one, so the update dialog is
        // due.
        int vers = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode + 1;
        server = GameServer.Start();
        server.announcedVersion = vers;
        start();
        // The version check ends while the age dialog waits for the player.
        assertTrue(host.framesUntil(() -> ServerWorker.curState == 4, 3000));
        assertEquals(vers, prefs("stats").getInt("ACTVRS", -1));
        FirstStartTest.key(this, 2);
        FirstStartTest.key(this, 5);
        FirstStartTest.key(this, 11);
        waitDialog(103);
        tapBtn(true);
        assertTrue(host.framesUntil(() -> server.requests(7).size() == 1 && dialogId() == -1, 600));
        assertEquals(ServerWorker.strInstallId, server.requests(7).get(0).fields().get("instId"));
        Intent in = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, in.getAction());
        assertTrue(in.getDataString().endsWith("=" + ServerWorker.strPackageName4Update));
        for (int entry = 2; entry <= 4; entry++) {
            tap(widget(game.menuMain, 650), 0, 0);
            waitState(11);
            host.back();
            waitState(10);
            // Entries 2 and 3 must stay quiet; the dialog after entry 4 is awaited after the loop.
            if (entry < 4) assertEquals(-1, dialogId());
        }
        waitDialog(103);
        tapBtn(false);
        assertTrue(host.framesUntil(() -> dialogId() == -1, 600));
        // Extra frames let any late request or intent show up before the counts are checked.
        host.frames(60);
        assertEquals(1, server.requests(7).size());
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    /** Taps Update (positive) or Later (negative) of the open dialog. */
    private void tapBtn(boolean posit) {
        Dlg dlg = (Dlg) game.dialogsMngr.actDialog;
        MyBtn b = posit ? dlg.btnPosit : dlg.btnNegat;
        // The dialog's top-left corner is passed as the offset for the button's position.
        tap(b, dlg.dialogRect.left, dlg.dialogRect.top);
    }
}
