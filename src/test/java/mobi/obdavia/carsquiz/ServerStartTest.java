package mobi.obdavia.carsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import mobi.obdavia.carsquiz.elems.ServerWorker;

public class ServerStartTest extends GameDriver {
    @Test
    public void registersSendsStatisticsLocationAndChecksVersion() {
        // An earlier session played offline: the game stored its log (a wrong typed answer at bet 5) but no install id.
        String log = "[1]0/0B1@3_F#AUDI%5@9";
        prefs("stats").edit().putInt("nSess", 1).putString("curPlay", log).putString("play", "").commit();
        startWithAge(30);
        assertTrue(host.framesUntil(() -> ServerWorker.curState == 4, 3000));
        String id = prefs("stats").getString("instId", null);
        assertNotNull(server.registration(id));
        assertEquals(1, server.requests(2).size());
        Map<String, String> stat = server.requests(3).get(0).fields();
        assertEquals(id, stat.get("instId"));
        assertEquals(log, stat.get("play"));
        // nSess was seeded as 1, so this start is sent as session 2.
        assertEquals("2", stat.get("nSess"));
        assertEquals("7", server.requests(4).get(0).fields().get("fields"));
        assertEquals(1, server.locations().size());
        assertEquals(id, server.requests(6).get(0).fields().get("instId"));
        assertEquals("", prefs("stats").getString("play", null));
    }
}
