/*
 * Installs seven packages next to the app's own, with different installers, flags and permissions,
 * and checks how SecurityData lists and sorts them. ListAllInstalledApps must return every package
 * with its installer, certificate hash, permissions and risk flags. The official-store list must
 * hold only non-system apps whose installer exactly matches Google Play, the Amazon Appstore or
 * Galaxy Apps, and the unofficial list must hold the remaining non-system apps.
 */
package com.zenvalix.securitylib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.zenvalix.securitylib.models.AppsInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppsTest {
    /**
     * Colon-separated upper-case hex of the SHA-1 of the release certificate, in the format
     * FunctionsHelper.sha1FromByte produces.
     */
    private static final String RELEASE_SHA1 = "84:34:2C:27:6F:B6:9E:5B:D9:04:56:18:78:B5:DA:05:99:EB:6C:16";

    private Application app;
    private SecurityData securityData;

    @Before
    public void installPackages() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestDevice.signOwnPackage(app, TestDevice.RELEASE_CERT);
        // CAMERA is in the dangerous list and INTERNET is in neither list, so this app should set
        // only the dangerous flag.
        TestDevice.install(app, "com.example.play", "com.android.vending", 0, "android.permission.CAMERA", "android.permission.INTERNET");
        TestDevice.install(app, "com.example.amazon", "com.amazon.venezia", 0);
        TestDevice.install(app, "com.example.galaxy", "com.sec.android.app.samsungapps", 0, "android.permission.SYSTEM_ALERT_WINDOW");
        TestDevice.install(app, "com.example.sideloaded", "com.example.browser", 0);
        TestDevice.install(app, "com.example.noinstaller", null, 0);
        // An installer whose name only starts with a store's name is not that store.
        TestDevice.install(app, "com.example.lookalike", "com.android.vending.lookalike", 0);
        // A system app installed by Google Play, which must appear in the full listing but in
        // neither store listing.
        TestDevice.install(app, "com.example.system", "com.android.vending", ApplicationInfo.FLAG_SYSTEM, "android.permission.READ_SMS");
        securityData = new SecurityData(app);
    }

    /**
     * Gathers the package names into a TreeSet, so comparisons ignore list order and repeated
     * entries.
     */
    private static Set<String> packages(List<AppsInfo> apps) {
        Set<String> names = new TreeSet<>();
        for (AppsInfo info : apps)
            names.add(info.getPackageName());
        return names;
    }

    /**
     * Returns the first app with that package name, or fails the test if none is listed.
     */
    private static AppsInfo find(List<AppsInfo> apps, String packageName) {
        for (AppsInfo info : apps)
            if (info.getPackageName().equals(packageName))
                return info;
        throw new AssertionError(packageName + " not listed");
    }

    @Test
    public void listAllInstalledAppsListsEveryPackageWithItsFlags() {
        List<AppsInfo> apps = securityData.ListAllInstalledApps();

        // All eight packages are expected, including the system app and the app's own package.
        assertEquals(new TreeSet<>(List.of(app.getPackageName(), "com.example.play", "com.example.amazon", "com.example.galaxy",
                "com.example.sideloaded", "com.example.noinstaller", "com.example.lookalike", "com.example.system")), packages(apps));

        AppsInfo play = find(apps, "com.example.play");
        assertEquals("com.android.vending", play.getInstallerPackageName());
        assertEquals(RELEASE_SHA1, play.getSha1());
        assertArrayEquals(new String[]{"android.permission.CAMERA", "android.permission.INTERNET"}, play.getPermissions());
        assertTrue(play.isHaveDangerousPermission());
        assertFalse(play.isHaveExtraDangerousPermission());
        assertFalse(play.isSystemApp());

        AppsInfo galaxy = find(apps, "com.example.galaxy");
        assertFalse(galaxy.isHaveDangerousPermission());
        assertTrue(galaxy.isHaveExtraDangerousPermission());

        AppsInfo amazon = find(apps, "com.example.amazon");
        // The Amazon app declares no permissions, so both of its flags must be clear.
        assertFalse(amazon.isHaveDangerousPermission() || amazon.isHaveExtraDangerousPermission());

        assertTrue(find(apps, "com.example.system").isSystemApp());
    }

    @Test
    public void officialStoreListsNonSystemAppsFromTheThreeStores() {
        // The lookalike installer is left out because it only starts with Play's name. The system
        // app is left out even though Play installed it.
        assertEquals(new TreeSet<>(List.of("com.example.play", "com.example.amazon", "com.example.galaxy")),
                packages(securityData.AppsInstalledUsingOfficialStore()));
    }

    @Test
    public void unofficialStoreListsNonSystemAppsFromElsewhereOrNoInstaller() {
        // The app's own package, the app with no installer and the lookalike are all expected here
        // next to the sideloaded app, while the system app is still left out.
        assertEquals(new TreeSet<>(List.of(app.getPackageName(), "com.example.sideloaded", "com.example.noinstaller", "com.example.lookalike")),
                packages(securityData.AppsInstalledUsingUnofficialStore()));
    }
}
