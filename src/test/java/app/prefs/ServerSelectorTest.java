/*
 * Exercises ServerSelector's choice of the current server and its kept list. SessionInfo supplies
 * the group id (setTargetId) and the figure compared against each server's MB limit
 * (setTimestamp), and UsageCounts holds the server id remembered per group. Each case stores a
 * list with saveServerList, runs selectServer and reads the result back from getSavedServer;
 * TestApp clears all of this state between tests. The server() helper sets order equal to id, so
 * sorting by order matches sorting by id.
 */
package app.prefs;

import app.config2.SessionInfo;
import app.model.ServerInfo;
import app.testing.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The rules Home and the lists rest on: which server is current, and which are kept. */
@RunWith(RobolectricTestRunner.class)
public class ServerSelectorTest {
    /**
     * Multiplier from a megabyte limit to the unit setTimestamp takes: 500 * MB - 1 is just under
     * server 3's 500 MB limit and 500 * MB reaches it.
     */
    private static final long MB = 1024 * 1024;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    /**
     * A weight of 0 or a nonzero limitMb that has been reached keeps a server out of the weighted
     * pick, as the group test shows; limitMb 0 means no limit.
     */
    private static ServerInfo server(long id, long weight, long limitMb) {
        ServerInfo server = new ServerInfo();
        server.setId(id);
        server.setOrder(id);
        server.setWeight(weight);
        server.setLimitMb(limitMb);
        return server;
    }

    /** Stores the servers and returns the id selectServer makes current. */
    private static long select(ServerInfo... servers) {
        ServerSelector.saveServerList(new ArrayList<>(Arrays.asList(servers)));
        ServerSelector.selectServer();
        return ServerSelector.getSavedServer().getId();
    }

    @Test
    public void group_keepsSavedWithinLimit_thenRemembered_thenWeightedFreePick() {
        SessionInfo.setTargetId(7);
        ServerInfo limited = server(3, 1, 500);
        ServerSelector.setCurrent(limited);
        // One below 500 MB, server 3 is still within its limit, so the saved server is kept
        // although server 2 carries more weight.
        SessionInfo.setTimestamp(500 * MB - 1);
        assertEquals(3, select(server(1, 0, 0), server(2, 4, 0), limited));

        // Past its limit the saved server gives way to the one remembered for the group.
        SessionInfo.setTimestamp(500 * MB);
        // Group 7 remembers server 1, which is listed, so it is chosen even though its weight is
        // 0.
        UsageCounts.setCount(7, 1);
        assertEquals(1, select(server(1, 0, 0), server(2, 4, 0), limited));

        // Nothing usable remembered: the weighted pick skips zero weights and limited servers,
        // and is remembered for the group.
        ServerSelector.setCurrent(limited);
        // The remembered server 3 is over its limit, so nothing usable is remembered and selection
        // falls to the weighted pick: server 1 has weight 0, server 3 is limited, so only server 2
        // qualifies.
        UsageCounts.setCount(7, 3);
        assertEquals(2, select(server(1, 0, 0), server(2, 4, 0), limited));
        assertEquals(2, UsageCounts.getCount(7));
        // Group 8 was never touched, so the pick is stored for group 7 alone.
        assertEquals(0, UsageCounts.getCount(8));
    }

    @Test
    public void noGroup_keepsListedSavedServerWhateverItsLimit_elsePicksFromList() {
        // -1 means no group, so no remembered server is consulted.
        SessionInfo.setTargetId(-1);
        SessionInfo.setTimestamp(600 * MB);
        ServerSelector.setCurrent(server(3, 0, 500));
        // With no group the saved server 3 is kept because it is in the list, even though 600 MB
        // is past its 500 MB limit and its weight is 0.
        assertEquals(3, select(server(1, 1, 0), server(3, 0, 500)));

        ServerSelector.setCurrent(server(9, 1, 0));
        // The saved server 9 is not in the list, so the only listed server, 4, is picked even
        // though its weight is 0 and its limit is exceeded.
        assertEquals(4, select(server(4, 0, 500)));
    }

    @Test
    public void weightedIndex_emptyOrZeroTotalGivesMinusOne() {
        // An empty list and a list whose weights sum to 0 both give -1; with weights 0, 3, 0 the
        // total is 3 and only index 1 can be drawn.
        assertEquals(-1, ServerSelector.pickWeightedIndex(new ArrayList<ServerInfo>()));
        assertEquals(-1, ServerSelector.pickWeightedIndex(
                new ArrayList<>(Arrays.asList(server(1, 0, 0), server(2, 0, 0)))));
        assertEquals(1, ServerSelector.pickWeightedIndex(
                new ArrayList<>(Arrays.asList(server(1, 0, 0), server(2, 3, 0), server(3, 0, 0)))));
    }

    @Test
    public void reorder_keepsListedIdsOnly_dropsUnknownIds_sortedByOrder() {
        SessionInfo.setTargetId(-1);
        ServerSelector.saveServerList(new ArrayList<>(Arrays.asList(
                server(1, 1, 0), server(2, 1, 0), server(3, 1, 0))));
        // Id 9 is not in the stored list and is dropped, and id 2 is absent from the request and
        // is removed. The survivors come back sorted by order, so 1 comes before 3 although 3 was
        // asked for first.
        ServerSelector.reorderServers(Arrays.asList(3L, 9L, 1L));

        ArrayList<ServerInfo> kept = ServerSelector.loadServers();
        assertEquals(2, kept.size());
        assertEquals(1, kept.get(0).getId());
        assertEquals(3, kept.get(1).getId());
        // The saved server must still be one of the kept servers after reordering.
        assertNotNull(ServerSelector.findServerById(kept, ServerSelector.getSavedServer().getId()));
    }
}
