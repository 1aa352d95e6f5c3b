package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mobi.obdavia.carsquiz.elems.ServerWorker;
import standin.GameServer;

public class ServerStatsUnconfirmedTest extends GameDriver {
    @Test
    public void unconfirmedPlayLogIsResentNextTick() {
        prefs("stats").edit().putString("instId", "ABC123").putInt("nSess", 1).putString("curPlay", "[1]0").commit();
        server = GameServer.Start();
        server.confirmStats = false;
        startWithAge(30);
        assertTrue(host.framesUntil(() -> server.requests(3).size() == 1, 3000));
        // If no second request comes in 300 frames, the unconfirmed log is not resent in a tight
        // loop.
        host.frames(300);
        assertEquals(1, server.requests(3).size());
        assertEquals(1, ServerWorker.curState);
        assertEquals("[1]0", prefs("stats").getString("play", null));
        server.confirmStats = true;
        assertTrue(host.framesUntil(() -> server.requests(3).size() == 2, 4000));
        assertEquals("[1]0", server.requests(3).get(1).fields().get("play"));
        assertTrue(host.framesUntil(() -> ServerWorker.curState == 4, 3000));
        assertEquals("", prefs("stats").getString("play", null));
    }
}
