/*
 * Opens settings from the main menu, taps language button 4, reads the platform list dialog, picks
 * row 1 and confirms. The confirmation ends the process through System.exit(0), which expectExit
 * catches. Afterwards Russian is stored, an alarm is set to relaunch MainActivity, and the
 * activity is finishing.
 */
package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.teldebex.gamelib.GUI.IDlg;

/** Settings, language: the list offers English and Russian; choosing Russian asks in Russian, stores it and restarts. */
public class LanguageChoiceTest extends GameDriver {
    @Test
    public void choosingRussianStoresItAndRestarts() {
        startWithAge(30);
        tap(widget(game.menuMain, 653), 0, 0);
        waitDialog(game.menuMain.dialogsMngr, 100);
        IDlg dlg = game.menuMain.dialogsMngr.actDialog;
        tap(widget(dlg, 4), 0, dlg.dialogRect.top);
        // The language list is a platform AlertDialog rather than a game widget, so it is read
        // through the shadow's latest dialog.
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        String langs = ""; // locale tags of the rows, as a player sees them in order
        for (int p = 0; p < list.getAdapter().getCount(); p++)
            langs += list.getAdapter().getView(p, null, list).findViewById(R.id.tvLanguage).getTag() + " ";
        assertEquals("en ru ", langs);
        shadowOf(list).performItemClick(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Русский", ((TextView) shadowOf(confirm).getCustomTitleView()).getText().toString());
        expectExit(() -> {
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The frame runs inside expectExit because the exit may come on the next game frame
            // rather than inside the click itself.
            host.frame();
        });
        assertEquals("ru", prefs("langs").getString("lngSel", null));
        // The relaunch is scheduled through AlarmManager; the component of its pending intent must
        // be MainActivity.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(host.activity.isFinishing());
    }
}
