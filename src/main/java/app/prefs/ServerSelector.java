/*
 * Keeps the server list and the current server in preferences and chooses which server becomes
 * current. The list is always saved sorted by each server's order value. The current server sits
 * under a separate key, which getSavedServer parses back with Gson. selectServer combines the
 * saved server, the per-target id kept in UsageCounts, and a device-based weighted pick among
 * servers whose MB limit is 0. reorderServers trims and re-saves the list, then selects again.
 */
package app.prefs;

import com.google.gson.Gson;

import app.openconnect.AppContext;
import app.config2.SessionInfo;
import app.util.CollectionUtils;
import app.util.DeviceInfo;
import app.util.DeviceUtil;
import app.util.PrefsHelper;
import app.format.LongFormatter;
import app.model.ServerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ServerSelector {
    static {
        LongFormatter.format(-2105936539334L);
        LongFormatter.format(-2127411375814L);
    }

    private static PrefsHelper store = null;

    public static void clearServerList() {
        saveServerList(new ArrayList<ServerInfo>());
    }

    /**
     * Maps the hash of DeviceInfo.getMacAddress() into [0, total) and returns the index whose
     * cumulative weight range contains it, so one device gets the same index for the same list.
     * Example: weights 2, 3, 5 give a total of 10. A remainder of 4 skips [0,2) and falls in
     * [2,5), so the result is 1. Returns -1 for a null or empty list, or when the weights sum to 0
     * or less.
     */
    public static int pickWeightedIndex(ArrayList<ServerInfo> list) {
        // Do not proceed if list is empty.
        if (CollectionUtils.isEmpty(list)) {
            return -1;
        }

        int pos = -1;
        long total = 0;
        long cursor = 0;
        for (ServerInfo info : list) {
            total += info.getWeight();
        }

        if (total > 0) {
            long index = DeviceInfo.getMacAddress().hashCode() % total;
            // Java's % keeps the sign of the hash, so a remainder of -3 with a total of 10 becomes
            // 7.
            if (index < 0) {
                index += total;
            }

            for (int i = 0; i < list.size(); i++) {
                long item = list.get(i).getWeight();
                long upperBound = cursor + item;

                if (cursor <= index && index < upperBound) {
                    return i;
                }

                cursor = upperBound;
            }
        }

        return pos;
    }

    /**
     * A limit of 0 marks a server as free. Any other limit excludes it.
     */
    public static ArrayList<ServerInfo> getFreeServers() {
        ArrayList<ServerInfo> servers = loadServers();
        ArrayList<ServerInfo> freeServers = new ArrayList<>();

        for (ServerInfo server : servers) {
            if (server.getLimitMb() != 0) continue;

            freeServers.add(server);
        }

        return freeServers;
    }

    /**
     * Reads the key that setCurrent writes. A parse error or a missing value yields a new
     * ServerInfo, so the result is never null.
     */
    public static ServerInfo getSavedServer() {
        String serverStr = getStore().getString(LongFormatter.format(-2041512029894L));

        ServerInfo server = null;

        try {
            server = new Gson().fromJson(serverStr, ServerInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (server == null) server = new ServerInfo();

        return server;
    }

    public static PrefsHelper getStore() {
        if (store == null) {
            store = new PrefsHelper(AppContext.getInstance());
        }

        return store;
    }

    /**
     * Returns the first server with the given id, or null for a null list or no match.
     */
    public static ServerInfo findServerById(ArrayList<ServerInfo> servers, long serverId) {
        if (servers == null) return null;

        for (ServerInfo server : servers) {
            if (server.getId() == serverId) {
                return server;
            }
        }

        return null;
    }

    public static ArrayList<ServerInfo> loadServers() {
        ArrayList<ServerInfo> result = new ArrayList<>();
        // An absent or empty stored list gives a new empty list, so callers can iterate without a
        // null check.
        ArrayList<Object> list = getStore().getObjectList(LongFormatter.format(-2084461702854L), ServerInfo.class);
        if (list == null || list.size() == 0) {
            return result;
        }

        for (ServerInfo obj : (ArrayList<ServerInfo>) (ArrayList) list) {
            result.add(obj);
        }

        return result;
    }

    /**
     * Any stored server with the same id is removed before the new one is added, so ids stay
     * unique. Its saved position comes from the order sort, not from insertion.
     */
    public static void saveItem(ServerInfo server) {
        ArrayList<ServerInfo> servers = loadServers();
        ServerInfo seekServer = findServerById(servers, (int) server.getId());

        if (seekServer != null) servers.remove(seekServer);

        servers.add(server);
        saveServerList(servers);
    }

    public static void setCurrent(ServerInfo server) {
        getStore().putObject(LongFormatter.format(-2041512029894L), server);
    }

    public static void saveServerList(ArrayList<ServerInfo> servers) {
        // Sorts the caller's list in place. Collections.sort is stable, so servers with equal
        // order keep their relative positions. Example: orders 3 and 1 compare as 2, which puts
        // the order-1 server first.
        Collections.sort(servers, new Comparator<ServerInfo>() {
            @Override
            public int compare(ServerInfo s1, ServerInfo s2) {
                return (int) s1.getOrder() - (int) s2.getOrder();
            }
        });

        ArrayList<Object> list = new ArrayList<>(servers);
        getStore().putObjectList(LongFormatter.format(-2084461702854L), list);
    }

    /**
     * Does nothing when no servers are stored. When getTargetId() is -1, it keeps the saved server
     * if it is still listed, else picks at random. Otherwise it tries the saved server, then the
     * server remembered in UsageCounts, then a weighted pick among free servers.
     */
    public static void selectServer() {
        ServerInfo savedServer = getSavedServer();
        ArrayList<ServerInfo> servers = ServerSelector.loadServers();

        // With no stored servers, the current server is left untouched.
        if (CollectionUtils.isEmpty(servers)) return;

        if (SessionInfo.getTargetId() == -1) {
            // Keep the saved server if it is still in the list.
            if (savedServer.getId() != 0) {
                ServerInfo selectedServer = ServerSelector.findServerById(servers, (int) savedServer.getId());

                if (selectedServer != null) {
                    setCurrent(selectedServer);
                    return;
                }
            }

            // Otherwise pick a random server from the list.
            setCurrent(servers.get(DeviceUtil.randomInt(servers.size())));
            return;
        }

        // Keep the saved server, or the one stored for the current value, while within its limit.
        if (savedServer.getId() != 0) {
            ServerInfo selectedServer = ServerSelector.findServerById(servers, (int) savedServer.getId());

            // A server qualifies when its limit is 0 or when SessionInfo.getTimestamp() is below
            // the limit in bytes. Example: a limit of 50 requires a value below 52,428,800.
            if ((selectedServer != null) &&
                    ((selectedServer.getLimitMb() == 0) || (SessionInfo.getTimestamp() < (selectedServer.getLimitMb() * 1024*1024)))) {
                setCurrent(selectedServer);
                return;
            }

            // UsageCounts keeps a server id under the getTargetId() value. A result of 0 means none
            // is stored.
            int previousLocationId = UsageCounts.getCount(SessionInfo.getTargetId());

            if (previousLocationId > 0) {
                selectedServer = ServerSelector.findServerById(servers, previousLocationId);
                if ((selectedServer != null) &&
                        ((selectedServer.getLimitMb() == 0) || (SessionInfo.getTimestamp() < (selectedServer.getLimitMb() * 1024*1024)))) {
                    setCurrent(selectedServer);
                    return;
                }
            }
        }

        // When no free server exists, pickWeightedIndex returns -1 and the current server stays as
        // it was.
        ArrayList<ServerInfo> freeServers = ServerSelector.getFreeServers();
        int randomIndex = ServerSelector.pickWeightedIndex(freeServers);
        if (randomIndex >= 0) {
            ServerInfo randomServer = freeServers.get(randomIndex);
            setCurrent(randomServer);
            // Remember the chosen server for the current value.
            UsageCounts.setCount(SessionInfo.getTargetId(), (int) randomServer.getId());
        }
    }

    /**
     * Keeps only the stored servers whose id appears in ids, but saveServerList then re-sorts them
     * by order value. Stored servers that are not listed are dropped, and an id listed twice adds
     * its server twice. An empty stored list returns before anything is saved or selected.
     */
    public static void reorderServers(List<Long> ids) {
        ArrayList<ServerInfo> stored = ServerSelector.loadServers();
        ArrayList<ServerInfo> kept = new ArrayList<>();

        if (CollectionUtils.isEmpty(stored)) return;

        for (Long item : ids) {
            ServerInfo value = findServerById(stored, item);

            if (value == null) continue;

            kept.add(value);
        }

        saveServerList(kept);

        // Runs after the save, so the choice is made from the trimmed list.
        selectServer();
    }
}
