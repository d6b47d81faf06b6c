/*
 * Shows a Toast from any thread: off the main thread it posts itself to the main looper and
 * returns, so the Toast is always made on the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short message to the user as a Toast; from a worker thread it is posted to the main thread.
 */
public class MessageHelper {

    public MessageHelper(Context context) {
    }

    public static void showMessage(final Context context, final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showMessage(context, message));
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
