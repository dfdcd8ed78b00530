/*
 * Helpers that shape the Robolectric device for tests: they read test resources, sign the app's
 * own package, add other packages to the shadow package manager, and build Wi-Fi NetworkInfo
 * values.
 */
package com.zenvalix.securitylib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.InputStream;

/** Sets up the packages of the device that a test runs on. */
final class TestDevice {
    /**
     * Both paths point into the castore folder that the certificate tests load, so the certificate
     * used to sign packages is also one of the store's system certificates.
     */
    static final String RELEASE_CERT = "castore/system/release.der";
    static final String DEBUG_CERT = "castore/user/debug.der";

    private TestDevice() {
    }

    static byte[] resource(String path) throws IOException {
        try (InputStream in = TestDevice.class.getClassLoader().getResourceAsStream(path)) {
            // getResourceAsStream returns null for a missing resource, which makes readAllBytes
            // throw a NullPointerException.
            return in.readAllBytes();
        }
    }

    /** Signs the test's own package, which Robolectric leaves without signatures. */
    static void signOwnPackage(Context context, String cert) throws IOException {
        // Sets the signatures on the package entry that Robolectric's package manager keeps for
        // the app's own package.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(resource(cert))};
    }

    /**
     * Every package added here is signed with the release certificate. Flags go into
     * ApplicationInfo.flags, for example ApplicationInfo.FLAG_SYSTEM. The permissions are only
     * listed as requested.
     */
    static void install(Context context, String packageName, String installer, int flags, String... permissions) throws IOException {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.requestedPermissions = permissions;
        info.signatures = new Signature[]{new Signature(resource(RELEASE_CERT))};
        shadowOf(pm).installPackage(info);
        // Gives the package an icon, so an icon lookup for it returns a drawable.
        shadowOf(pm).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
        // With a null installer, no installer package is recorded.
        if (installer != null)
            pm.setInstallerPackageName(packageName, installer);
    }

    /** A Wi-Fi network, connected or not. */
    static NetworkInfo wifi(boolean connected) {
        // The arguments are the detailed state, network type, subtype 0, available set to true,
        // and the coarse state.
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }
}
