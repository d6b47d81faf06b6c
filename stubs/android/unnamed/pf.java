/*
 * Stand-in for the crash-reporter kit passed to qp.a(this, new pf()) in AppController.onCreate
 * (an obfuscated crash-reporting SDK kit, Crashlytics in shape, which no registry serves).
 * It carries nothing: the stand-in qp.a does nothing with it.
 */
package unnamed;

public final class pf {
}
