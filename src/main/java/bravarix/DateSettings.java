/*
 * Each getter returns a new SimpleDateFormat, so no two callers share one instance.
 */
package bravarix;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * How dates are shown.
 */
public final class DateSettings {

    public DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    public DateFormat getDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }
}
