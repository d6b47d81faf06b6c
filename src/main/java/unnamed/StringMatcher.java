/*
 * Static text helpers: one reads a TextView's text, the other matches a substring in the default
 * locale.
 */
package unnamed;

import android.widget.TextView;

import java.util.Locale;

/**
 * Small text helpers shared by the screens.
 */
public class StringMatcher {

    /** The text shown in a view. */
    public static String readText(TextView view) {
        return view.getText().toString();
    }

    /** Case-insensitive "contains"; the query is already lower case. */
    public static boolean matches(String text, String query) {
        // Only the text is lowered here, so callers must lower the query themselves before
        // calling.
        return text.toLowerCase(Locale.getDefault()).contains(query);
    }
}
