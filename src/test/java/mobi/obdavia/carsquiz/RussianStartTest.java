package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import mobi.obdavia.carsquiz.elems.Texts;
import mobi.teldebex.gamelib.Text.TextsCmn;

/** A start after Russian was chosen (stored as Languages stores it) shows the Russian texts. */
public class RussianStartTest extends GameDriver {
    @Test
    public void storedLanguageGivesItsTexts() {
        prefs("langs").edit().putString("lngSel", "ru").putInt("numLngs", 2).commit();
        startWithAge(30);
        assertEquals("Настройки", Texts.MAIN_MENU_BTNS_LABELS[3]);
        assertEquals("Выйти из игры?", TextsCmn.DLG_EXIT_CONFIRM);
        assertEquals("Как играть", Texts.DLG_PLAY_INFO1);
    }
}
