/*
 * Fills FlagListAdapter with ServerInfo rows: the server's name is used as the flag address and
 * its country as the text. A row is selected when its id matches the saved server's id.
 */
package app.adapter;

import android.content.Context;

import java.util.List;

import app.model.ServerInfo;
import app.prefs.ServerSelector;

/**
 * Rows of servers: flag and country; the saved server's row is shown selected.
 */
public class ServerAdapter extends FlagListAdapter<ServerInfo> {
    public ServerAdapter(Context context, List<ServerInfo> items) {
        super(context, items);
    }

    @Override
    protected String flagOf(ServerInfo server) {
        return server.getName();
    }

    @Override
    protected String nameOf(ServerInfo server) {
        return server.getCountry();
    }

    @Override
    protected boolean isChosen(ServerInfo server) {
        // isSameAs compares ids only and gives false when no server is saved.
        return server.isSameAs(ServerSelector.getSavedServer());
    }
}
