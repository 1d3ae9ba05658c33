package util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names a request for the server's "reference" field and the logs, e.g. "login#3 MainActivity
 * fastLogin".
 */
public class RequestReference {
    private static final AtomicInteger counter = new AtomicInteger();

    public static String create(String category, String description) {
        return category + "#" + counter.incrementAndGet() + " " + description;
    }
}
