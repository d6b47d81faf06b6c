/*
 * Parses a date text against two strict patterns in turn and reformats the first one that matches
 * as dd-MM-yyyy.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the server's "Createdate" text into the date shown on an inquiry row (day-month-year).
 */
public class PriceFormatter {

    /**
     * "2019-01-07T10:20:30" (or "2019-01-07 10:20:30", "2019-01-07") and the app's own "7-1-2019"
     * give "07-01-2019"; a text in neither form is returned unchanged.
     */
    public static String format(String date) {
        String[] patterns = {"yyyy-MM-dd", "d-M-yyyy"};
        for (String pattern : patterns) {
            SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient parsing rejects out-of-range fields. "7-1-2019" fails "yyyy-MM-dd"
            // because its day would be 2019, so it falls through to "d-M-yyyy".
            // DateFormat.parse(String) needs only the leading part to match, which is why a
            // trailing "T10:20:30" is accepted.
            parser.setLenient(false);
            try {
                Date parsed = parser.parse(date.trim());
                return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(parsed);
            } catch (ParseException e) {
                // not this form, try the next one
            }
        }
        return date;
    }
}
