// The start: Android's launcher and phone, played by Robolectric with the stand-ins of stubs/.
// Starts the local server stand-in, launches MainActivity and plays frames until the game waits
// for the player (the age dialog on a first start, else the main menu), printing the game's log.
package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import mobi.obdavia.carsquiz.MainActivity;
import mobi.obdavia.carsquiz.MyGame;
import mobi.obdavia.carsquiz.R;
import mobi.obdavia.carsquiz.elems.ServerWorker;
import mobi.teldebex.gamelib.GLView;

@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        GameServer server = GameServer.Start();
        GLHost host = new GLHost(MainActivity.class, R.id.glSurface);
        host.framesUntil(() -> GLView.game != null && (GLView.game.state == 3 || GLView.game.state == 10), 2000);
        host.framesUntil(() -> ServerWorker.curState == 4, 3000);
        System.out.println("GAME STATE " + GLView.game.state + (((MyGame) GLView.game).dialogsMngr.hasDialogs() ? ", dialog " + ((MyGame) GLView.game).dialogsMngr.getActiveDialogId() + " waits for the player" : ""));
        System.out.println("SERVER " + server.requests.size() + " requests, install id " + ServerWorker.strInstallId + ", ServerWorker state " + ServerWorker.curState);
        server.stop();
    }
}
