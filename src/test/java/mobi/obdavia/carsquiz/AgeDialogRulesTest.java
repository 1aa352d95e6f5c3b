/*
 * Drives the age dialog's keypad, where key 11 confirms, key 0 deletes and key 10 types the digit
 * 0. It then checks that the confirmed age is stored and that ad requests become child-directed.
 */
package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import org.junit.Test;

public class AgeDialogRulesTest extends GameDriver {
    @Test
    public void keypadTakesOneOrTwoDigitsWithoutLeadingZero() {
        start();
        host.frames(40);
        FirstStartTest.key(this, 11); // OK with no digits
        host.frames(40);
        // Pressing OK with no digits keeps dialog 1111 open in state 3.
        assertEquals(1111, dialogId());
        assertEquals(3, game.state);
        FirstStartTest.key(this, 10); // a leading 0 is not taken
        assertEquals("", game.dlgAge.strAgeNew);
        FirstStartTest.key(this, 4);
        FirstStartTest.key(this, 10);
        FirstStartTest.key(this, 7); // a third digit is not taken
        assertEquals("40", game.dlgAge.strAgeNew);
        FirstStartTest.key(this, 0); // delete
        assertEquals("4", game.dlgAge.strAgeNew);
        FirstStartTest.key(this, 11);
        // Confirming "4" moves the game to state 10 and saves 4 under UAA.
        waitState(10);
        assertEquals(4, prefs("ads").getInt("UAA", -1));
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
    }
}
