/*
 * Stand-in for the crash-reporter start `qp.a(this, new pf())` in AppController.onCreate: there
 * qp is an obfuscated crash-reporting SDK (Fabric.with(context, kits...) in shape),
 * which no registry serves. Starting crash reporting needs nothing for the app to run, so this
 * stand-in does nothing.
 */
package unnamed;

import android.content.Context;

public final class qp {

    private qp() {
    }

    /** Would start the crash reporter with the given kits; here it does nothing. */
    public static void a(Context context, Object... kits) {
    }
}
