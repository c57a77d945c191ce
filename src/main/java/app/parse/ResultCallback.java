/*
 * Result interface for ParseQueries: a list of records on success, otherwise a message.
 */
package app.parse;

import java.util.List;

/**
 * ParseQueries calls exactly one of these per query; onError receives only a fixed message.
 */
public interface ResultCallback {
    void onItems(List<RemoteRecord> items);
    void onError(String error);
}
