/*
 * Drives the gallery in Russian from stored car progress. It checks the order and locks of the
 * mark list, the alert for a locked mark, and the model cards with their wiki links and share
 * buttons. It then resets progress from settings and checks that every mark is locked again.
 * tapRow drags the scrolled panel with touch down/up pairs until a row is in view, and tapShown
 * taps the row's visible part. wiki and share read the next intent the activity started, so each
 * must follow the tap that starts one.
 */
package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.util.function.DoubleSupplier;

import org.junit.Test;

import mobi.obdavia.carsquiz.elems.Texts;
import mobi.obdavia.gui.BtnMenuGalleryMark;
import mobi.obdavia.gui.BtnMenuGalleryModel;
import mobi.teldebex.gamelib.Game;
import mobi.teldebex.gamelib.GUI.DlgsMngr;
import mobi.teldebex.gamelib.GUI.MyWidget;
import mobi.teldebex.gamelib.Sound.SoundsShort;

/** Gallery of marks and models in Russian: locked marks, wiki links, the car question and the app share. */
public class GalleryTest extends GameDriver {
    @Test
    public void marksModelsWikiAndShares() throws Exception {
        // Written before startWithAge so the launch reads the language choice: Russian, out of two
        // languages.
        prefs("langs").edit().putString("lngSel", "ru").putInt("numLngs", 2).commit();
        // Car progress is stored per car as "c_" plus the car id. These three ids become the
        // guessed cars the mark list below is built from.
        for (int car : new int[] {1, 31, 2}) prefs("KcarsPrg").edit().putBoolean("c_" + car, true).commit(); // ARVEN x2, BOLDA x1
        startWithAge(30);
        // Main menu button 652 opens the gallery, which rests in state 80.
        tap(widget(game.menuMain, 652), 0, 0);
        waitState(80);
        BtnMenuGalleryMark[] marks = game.menuGalleryMarks.icons;
        assertEquals(30, marks.length);
        assertEquals("ARVEN 2", marks[0].mark.name + " " + marks[0].numCars);
        assertEquals("BOLDA 1", marks[1].mark.name + " " + marks[1].numCars);
        // From index 2 on, each mark is disabled. Names must rise strictly, compared pairwise
        // starting at the pair (2, 3), so the guessed marks 0 and 1 stay out of the order check.
        for (int i = 2; i < marks.length; i++) {
            assertFalse(marks[i].isEnabled);
            if (i > 2) assertTrue(marks[i - 1].mark.name.compareTo(marks[i].mark.name) < 0);
        }
        DlgsMngr dlgs = game.menuGalleryMarks.dialogsMngr;
        for (int i = 0; i < 2; i++) { // the locked alert only the first time
            // Clearing the played-sound record lets each pass check only the sound of its own tap.
            shadowOf(SoundsShort.sp).clearPlayed();
            tapMark(2);
            assertTrue(shadowOf(SoundsShort.sp).wasResourcePlayed(R.raw.no_quiet));
            // -1 stands for no open dialog, so both passes compare one int: dialog 800 on the
            // first tap, nothing on the second.
            assertEquals(i == 0 ? 800 : -1, dlgs.hasDialogs() ? dlgs.getActiveDialogId() : -1);
            // After the first alert: wait for it, close it with button 1, and let it go before the
            // second tap.
            if (i == 0) { host.frames(40); tapDialog(dlgs, 1); host.frames(40); }
        }
        tapMark(0);
        waitState(90);
        // Mark 0 has two guessed cars, so its model list holds two cards.
        assertEquals(2, game.menuGalleryModels.icons.length);
        assertEquals("TIVOX", game.menuGalleryModels.icons[1].carInfo.modelName);
        assertEquals("https://ru.m.wikipedia.org/wiki/Arven_Karis_(ru)", wiki(0));
        // Each share writes its picture to this cache file. share waits for it to fill, then
        // deletes it.
        File f = new File(host.activity.getExternalCacheDir(), "shared_formula.jpg");
        // 1000 % 1000 picks card 0; its button 1000 shares the car question.
        tapModelBtn(1000);
        assertEquals(800, share(this, Texts.TEXTS_SHARE_QUESTION[1], f));
        // Title button 1005 shares the app; the picture it sends is as wide as the app_icon asset.
        tap(widget(game.menusTitle, 1005), 0, 0);
        assertEquals(appIconWidth(this), share(this, Texts.TEXT_SHARE_APP, f));
        // Back from the models returns to the marks (state 80); a second back returns to the main
        // menu (state 10).
        host.back();
        waitState(80);
        tapMark(1);
        waitState(90);
        assertEquals("https://en.m.wikipedia.org/wiki/Bolda_Loris", wiki(0)); // no RU article: the first zone
        host.back();
        waitState(80);
        host.back();
        waitState(10);
        DlgsMngr main = game.menuMain.dialogsMngr; // reset progress: the gallery takes the rebuilt marks
        tap(widget(game.menuMain, 653), 0, 0);
        host.frames(40);
        // Settings button 5 asks for the reset in dialog 101; button 1 there confirms it.
        tapDialog(main, 5);
        assertTrue(host.framesUntil(() -> main.getActiveDialogId() == 101, 100));
        host.frames(40);
        tapDialog(main, 1);
        host.frames(40);
        tap(widget(game.menuMain, 652), 0, 0);
        waitState(80);
        // After the reset every icon is disabled, and each holds the same mark object GameData now
        // returns for its id.
        for (BtnMenuGalleryMark b : game.menuGalleryMarks.icons) {
            assertFalse(b.isEnabled);
            assertSame(GameData.GetMarkById(b.mark.id), b.mark);
        }
    }

    void tapMark(int i) {
        MenuGalleryMarks m = game.menuGalleryMarks;
        tapRow(this, m.icons[i], m.PANEL_Y0, () -> m.curScrollY);
    }

    /** Drags a scrolled list until the row is in view, then taps its shown part. */
    static void tapRow(GameDriver d, MyWidget w, float top, DoubleSupplier scroll) {
        // The row's screen top is the panel top plus the scroll plus the row's offset. Dragging
        // goes on while the row starts below viewHeight−100 or ends above top+100. Example: top
        // 200, scroll −300, row at 2000, view 1280 gives y = 1900 > 1180, so the loop drags.
        for (float y; (y = top + (float) scroll.getAsDouble() + w.pntPos.y) > Game.viewHeight - 100 || y + w.fullH < top + 100; ) {
            // A row lying below the panel top is dragged up, from near the view's bottom to near
            // the top; a row above it is dragged down.
            float y0 = y > top ? Game.viewHeight - 5 : top + 5, y1 = y > top ? top + 5 : Game.viewHeight - 5;
            long t = SystemClock.uptimeMillis();
            d.host.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
            // One frame between the down and the up touch lets the game take the press apart from
            // the release.
            d.host.frame();
            d.host.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 100, y1, 0));
            // The frames let the scroll move before y is read again.
            d.host.frames(40);
        }
        tapShown(d, w, 0, top + (float) scroll.getAsDouble(), top);
    }

    /** Taps the middle of the part of w shown between top and the view's bottom. */
    static void tapShown(GameDriver d, MyWidget w, float orgX, float orgY, float top) {
        // Clips the widget's span to the part between top and the view's bottom. Example: a row
        // spanning 150..350 with top 200 is tapped at y 275.
        float y0 = Math.max(top, orgY + w.pntPos.y), y1 = Math.min(Game.viewHeight, orgY + w.pntPos.y + w.fullH);
        // Fails when no part of the widget is shown.
        assertTrue(y0 < y1);
        d.host.touch(orgX + w.pntPos.x + w.fullW / 2, (y0 + y1) / 2);
        d.host.frames(10);
    }

    void tapModelBtn(int id) {
        MenuGalleryModels m = game.menuGalleryModels;
        // id % 1000 gives the card index, so buttons 1000 and 2000 both belong to card 0.
        BtnMenuGalleryModel card = m.icons[id % 1000];
        // Card buttons sit relative to the card, which sits relative to the scrolled panel, so the
        // origin adds both.
        tapShown(this, widget(card, id), card.pntPos.x, card.pntPos.y + m.PANEL_Y0 + m.curScrollY, m.PANEL_Y0);
    }

    String wiki(int i) {
        tapModelBtn(2000 + i);
        // getNextStartedActivity takes the next started intent, so each call to wiki uses up one
        // intent.
        Intent in = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, in.getAction());
        return in.getDataString();
    }

    static int appIconWidth(GameDriver d) throws Exception {
        return BitmapFactory.decodeStream(d.host.activity.getAssets().open("app_icon.png")).getWidth();
    }

    /** Checks the share chooser just started and waits for its file; returns the picture's width. */
    static int share(GameDriver d, String text, File f) throws Exception {
        // The chooser wraps a SEND intent carrying the text and a content URI for the cache file.
        Intent chooser = shadowOf(d.host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://mobi.obdavia.carsquiz.provider/cache/shared_formula.jpg", uri.toString());
        // The picture can land after the chooser has started, so this plays up to 300 frames until
        // the file has bytes.
        assertTrue(d.host.framesUntil(() -> f.length() > 0, 300));
        byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
        int w = BitmapFactory.decodeByteArray(b, 0, b.length).getWidth();
        // Deleting the file makes the next share wait for a freshly written picture.
        f.delete();
        return w;
    }
}
