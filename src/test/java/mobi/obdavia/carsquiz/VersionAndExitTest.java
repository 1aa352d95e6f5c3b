/*
 * Starts past the age dialog and checks that the main menu's version button reads "V. " plus the
 * package's versionName. The first tap must start a VIEW intent naming the package. The second tap
 * comes after Robolectric is set to reject intents that no activity resolves. Back then opens
 * dialog 102: No keeps the activity running, while Yes, after 700 frames, stores the full global
 * timer, finishes the activity and leaves no alarm scheduled.
 */
package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

import mobi.teldebex.gamelib.Elems.GlobalTimer;
import mobi.teldebex.gamelib.GUI.DlgsMngr;
import mobi.teldebex.gamelib.GUI.MyBtn;
import mobi.teldebex.gamelib.Text.MyString;

/** The version label opens the store page; Back asks to confirm the exit. */
public class VersionAndExitTest extends GameDriver {
    @Test
    public void versionLabelAndExit() throws Exception {
        startWithAge(30);
        MyBtn v = (MyBtn) widget(game.menuMain, 700);
        String name = host.activity.getPackageManager().getPackageInfo(host.activity.getPackageName(), 0).versionName;
        assertEquals("V. " + name, text(v.mStrLabel));
        // its right end: the placeholder art's settings icon covers the rest
        host.touch(v.pntPos.x + v.fullW * 0.9f, v.pntPos.y + v.fullH / 2);
        Intent i = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertTrue(i.getDataString().contains(host.activity.getPackageName()));
        shadowOf(host.activity.getApplication()).checkActivities(true); // no app-store application: the game goes on
        host.touch(v.pntPos.x + v.fullW * 0.9f, v.pntPos.y + v.fullH / 2);
        DlgsMngr m = game.menuMain.dialogsMngr;
        host.back();
        waitDialog(m, 102);
        tapDialog(m, 1); // No
        host.frames(60);
        assertEquals(-1, m.getActiveDialogId());
        assertFalse(host.activity.isFinishing());
        host.back();
        waitDialog(m, 102);
        host.frames(700); // the timer is saved every 10 s; let it run past the last save
        // The stored timer lags behind the live one here, so the equality after Yes shows that the
        // exit itself saves it.
        assertTrue(prefs("timer").getLong("globTm", 0) < GlobalTimer.LGlobalTimerMSec);
        expectExit(() -> tapDialog(m, 2)); // Yes
        assertEquals(GlobalTimer.LGlobalTimerMSec, prefs("timer").getLong("globTm", 0));
        assertTrue(host.activity.isFinishing());
        assertNull(shadowOf((AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    /**
     * Maps each symbol index of each line to its character in the font's charset. Lines are joined
     * with no separator, so a two-line label reads as one string.
     */
    private static String text(MyString s) {
        StringBuilder b = new StringBuilder();
        for (int[] line : s.arrSyms) for (int c : line) b.append(s.myFont.strCharset.charAt(c));
        return b.toString();
    }
}
