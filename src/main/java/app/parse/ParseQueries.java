/*
 * Runs background Parse queries for records newer than a timestamp and hands the results to a
 * ResultCallback. Both query methods share makeCallback. It wraps each returned ParseObject in a
 * RemoteRecord together with one of its string fields, or reports a fixed error message.
 */
package app.parse;

import app.format.LongFormatter;
import app.keys.ServerKeys;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class ParseQueries {

    private static FindCallback<ParseObject> makeCallback(final ResultCallback callback) {
        return new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> queryResult, ParseException e) {
                if (e == null) {
                    List<RemoteRecord> remoteRecords = new ArrayList<RemoteRecord>();
                    for (ParseObject result : queryResult) {
                        remoteRecords.add(new RemoteRecord(result.getString(LongFormatter.format(-74742423449286L)), result));
                    }
                    callback.onItems(remoteRecords);
                } else {
                    // The ParseException itself is not passed on, so callers only get this fixed
                    // message.
                    callback.onError(LongFormatter.format(-74751013383878L));
                }
            }
        };
    }

    public static void findCreatedAfter(long timestamp, ResultCallback callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(ServerKeys.getPrKey());
        query.whereGreaterThan(ServerKeys.getP1Key(), timestamp);
        query.findInBackground(makeCallback(callback));
    }

    public static void findCreatedAfterForUser(long timestamp, long userId, ResultCallback callback) {
        ParseQuery<ParseObject> query1 = ParseQuery.getQuery(ServerKeys.getPdKey());
        ParseQuery<ParseObject> query2 = ParseQuery.getQuery(ServerKeys.getPdKey());

        query1.whereEqualTo(ServerKeys.getP0Key(), 0);
        query2.whereEqualTo(ServerKeys.getP0Key(), userId);

        List<ParseQuery<ParseObject>> queries = new ArrayList<>();
        queries.add(query1);
        queries.add(query2);

        // The two queries are combined with OR, so rows whose P0 field is 0 or equals this user id
        // both qualify. The timestamp filter then applies to the combined query.
        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);
        mainQuery.whereGreaterThan(ServerKeys.getP1Key(), timestamp);

        mainQuery.findInBackground(makeCallback(callback));
    }


	public static void init() {

	}

}
