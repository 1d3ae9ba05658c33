/*
 * Keeps one shared offset between device time and server time, so now() follows the server even
 * when the device clock is off. Until setServerTime is called the offset is zero and now() is
 * plain device time.
 */
package clock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The time as the server counts it: the device clock plus the difference seen at the last
 * server answer. Timestamps in server data are "yyyy-MM-dd HH:mm:ss" in the device's time zone.
 */
public class ServerClock {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final ServerClock instance = new ServerClock();

    /**
     * volatile, so an offset written on one thread is seen by readers on others. For example, a
     * server 1000 ms ahead of the device gives an offset of 1000.
     */
    private volatile long offset = 0;

    public static ServerClock getInstance() {
        return instance;
    }

    /**
     * Milliseconds since 1970 by the server's clock.
     */
    public long now() {
        return System.currentTimeMillis() + offset;
    }

    /**
     * Takes the server's current time (milliseconds since 1970), e.g. from an API answer.
     */
    public void setServerTime(long serverTime) {
        offset = serverTime - System.currentTimeMillis();
    }

    public String format(long time) {
        // A new SimpleDateFormat per call, since that class is not thread-safe. It formats in the
        // device's default time zone.
        return new SimpleDateFormat(FORMAT, Locale.ENGLISH).format(new Date(time));
    }

    /**
     * Milliseconds for a "yyyy-MM-dd HH:mm:ss" text, or 0 when it cannot be read.
     */
    public long parseTimestamp(String text) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.ENGLISH).parse(text.trim()).getTime();
        } catch (Exception e) {
            // Null, blank and malformed texts all end here, so a result of 0 also means the text
            // was unreadable.
            return 0;
        }
    }
}
