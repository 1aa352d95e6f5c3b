/*
 * A stored age skips the age dialog: none is built or open, and the launch rests at main menu
 * state 10.
 */
package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LaterStartTest extends GameDriver {
    @Test
    public void storedAgeSkipsTheAgeDialog() {
        startWithAge(30);
        assertNull(game.dlgAge);
        assertEquals(-1, dialogId());
        assertEquals(10, game.state);
    }
}
