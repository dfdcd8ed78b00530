package de.robv.android.xposed;

/** Puts a frame named like Xposed's hook handler on the call stack. */
public final class XposedBridge {
    private XposedBridge() {
    }

    public static void handleHookedMethod(Runnable hooked) {
        hooked.run();
    }
}
