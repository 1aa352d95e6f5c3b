package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.acra.ReportField;
import org.junit.Test;

import mobi.obdavia.gui.BackGnd;
import mobi.teldebex.gamelib.Anim.AnimX;

/** An engine error in the running game goes to ACRA's report, and the game goes on. */
public class CrashReportTest extends ClassicDriver {
    @Test
    public void animPastItsEndIsReportedAndGameGoesOn() throws InterruptedException {
        startWithAge(30);
        BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        ACRA.getErrorReporter().addReportSender(data -> reports.add(data.getProperty(ReportField.STACK_TRACE)));

        // the main menu's background scroll, stepped past its last segment
        AnimX scroll = (AnimX) BackGnd.Anims.anims[2];
        scroll.isLooped = false;
        scroll.curAnim = scroll.numAnims;
        host.frames(10);
        String report = reports.poll(60, TimeUnit.SECONDS);
        assertTrue(report, report.contains("PLACE:[17,0]") && report.contains("AnimX.update"));
        assertTrue(scroll.isEnded());
        go(widget(game.menuMain, 650), 11);
    }
}
