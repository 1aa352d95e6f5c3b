package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import org.junit.Test;

import mobi.teldebex.gamelib.GLView;
import mobi.teldebex.gamelib.GUI.DlgAge;
import mobi.teldebex.gamelib.GUI.MyBtn;

public class FirstStartTest extends GameDriver {
    @Test
    public void ageDialogThenMainMenu() {
        start();
        assertEquals(3, game.state);
        assertEquals(1111, dialogId());
        MyBtn[] keys = game.dlgAge.btns; // keys 1 and 2 have one size: the second reuses the first's frame
        assertNotNull(keys[2].frame9PatchContentBound);
        assertEquals(keys[1].frame9PatchContentBound, keys[2].frame9PatchContentBound);
        host.frames(40);
        // an interstitial asked for before the ads are initialised is not shown
        assertFalse(GLView.activity.getAds().tryDisplayFullScreenAd(2, null));
        key(2);
        key(5);
        key(11);
        waitState(10);
        assertEquals(25, prefs("ads").getInt("UAA", -1));
        assertEquals(25, GLView.activity.getAds().getUserAge());
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED, MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        for (int id = 650; id < 654; id++) assertNotNull(widget(game.menuMain, id));
    }

    /** Taps a key of the age dialog's keypad (ids as DlgAge numbers them). */
    static void key(GameDriver d, int id) {
        DlgAge dlg = d.game.dlgAge;
        d.tap(widget(dlg, id), GLView.scrW / 2, dlg.dialogRect.top);
    }

    void key(int id) {
        key(this, id);
    }
}
