/*
 * Holds one log line with the time it was created and renders it with an optional timestamp
 * prefix; because it is Serializable, LogHistory can write and read entries as objects.
 */
package app.openconnect.core;

import android.content.Context;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Simple class to represent a stored log entry
 */
public class LogEntry implements Serializable {
    private long timestamp;
    private String message;

    public LogEntry(int level, String message) {
        timestamp = System.currentTimeMillis();
        this.message = message;
    }

    /**
     * "none" gives the bare message, "long" adds date and time, and any other value adds the time
     * only, e.g. "14:03:07 Connected". The context argument is not read, which is why toString can
     * pass null.
     */
    public String format(Context context, String timeFormat){
        String ts = "";

        if(!timeFormat.equals("none")){
            Date date = new Date(this.timestamp);

            SimpleDateFormat dateFormat;

            if(timeFormat.equals("long")){
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            }else{
                dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            }

            ts = dateFormat.format(date) + " ";
        }

        return ts + message;
    }

    @Override
    public String toString() {
        return format(null,"long");
    }
}
