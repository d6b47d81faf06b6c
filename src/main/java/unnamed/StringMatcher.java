package unnamed;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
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
        return text.toLowerCase(Locale.getDefault()).contains(query);
    }

    /** A new empty list. */
    public static <T> ArrayList<T> newList(Context context) {
        return new ArrayList<>();
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** Appends the value and logs the whole text under the tag. */
    public static void logField(StringBuilder builder, String value, String tag) {
        builder.append(value);
        Log.e(tag, builder.toString());
    }

    /** Appends the three texts in order. */
    public static StringBuilder appendField(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder;
    }
}
