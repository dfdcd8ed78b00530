/*
 * Robolectric tests for SecurityData's device checks. Each test sets up shadowed Android state,
 * such as installed packages, running services and processes, Build fields, global settings,
 * system properties or network info, and then asserts what one check returns. Many tests reuse the
 * same SecurityData instance after changing that state, which shows the checks read it on each
 * call. The sniffer test also runs the real ip command, so it needs a Linux host that allows the
 * test to add and delete network links.
 */
package com.zenvalix.securitylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.zenvalix.securitylib.models.CXNInfo;
import com.zenvalix.securitylib.models.ServiceInfo;

import de.robv.android.xposed.XposedBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceChecksTest {
    /**
     * Permission strings given to fake packages so the checks have something to match.
     */
    private static final String SUPERUSER = "android.permission.ACCESS_SUPERUSER";
    private static final String OVERLAY = "android.permission.SYSTEM_ALERT_WINDOW";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test starts by signing the app's own package with the release certificate. Checks
        // that read the app's signature therefore start from a known key unless a test signs it
        // again.
        app = RuntimeEnvironment.getApplication();
        TestDevice.signOwnPackage(app, TestDevice.RELEASE_CERT);
    }

    /**
     * Prepends "ip" to the arguments and runs the command with inherited IO, so its output appears
     * in the test log. Any nonzero exit code fails the test right away. For example, ip("link",
     * "set", "tun0", "up") runs "ip link set tun0 up".
     */
    private static void ip(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "ip";
        System.arraycopy(args, 0, command, 1, args.length);
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /**
     * Builds a running-service record whose class is the package name plus ".WatchService" and
     * whose process is named after the package. For example, "com.example.overlay" becomes the
     * component com.example.overlay/com.example.overlay.WatchService, which the service test reads
     * back.
     */
    private static ActivityManager.RunningServiceInfo service(String packageName, boolean started, boolean foreground) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(packageName, packageName + ".WatchService");
        info.process = packageName;
        info.started = started;
        info.foreground = foreground;
        return info;
    }

    /**
     * Replaces the whole list of running services. Calling it with no arguments leaves no running
     * services.
     */
    private void setServices(ActivityManager.RunningServiceInfo... services) {
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(services));
    }

    /**
     * Gives the processes pids 100, 101 and so on. The prefix match treats names such as
     * "<package>:remote" as the app's own processes.
     */
    private void setProcesses(String... names) {
        ActivityManager.RunningAppProcessInfo[] processes = new ActivityManager.RunningAppProcessInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            processes[i] = new ActivityManager.RunningAppProcessInfo(names[i], 100 + i, null);
            // The app's own processes run under its uid, whatever their names.
            processes[i].uid = names[i].startsWith(app.getPackageName()) ? Process.myUid() : Process.myUid() + 1;
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(processes));
    }

    /**
     * SuperSU's package, declaring the superuser permission, is enough on its own for IsRoot to
     * report root.
     */
    @Test
    public void isRootWhenARootManagerIsInstalled() throws Exception {
        TestDevice.install(app, "eu.chainfire.supersu", null, 0, SUPERUSER);
        assertTrue(new SecurityData(app).IsRoot());
    }

    @Test
    public void checkSnifferSeesAnUpTunnel() throws Exception {
        // A veth pair stands in for a VPN's tunnel: only the name and the up state count.
        ip("link", "add", "tun0", "type", "veth", "peer", "name", "tunpeer0");
        // The finally block deletes tun0 even when an assertion fails. Deleting one end of a veth
        // pair also removes its peer, so no link is left behind for later runs.
        try {
            ip("link", "set", "tunpeer0", "up");
            ip("link", "set", "tun0", "up");
            SecurityData securityData = new SecurityData(app);
            boolean seen = false;
            // Polls for up to 50 rounds, 100 ms apart, which is about 5 s. A link that was just
            // raised may not show as up at once.
            for (int i = 0; i < 50 && !seen; i++) {
                seen = securityData.CheckSniffer();
                Thread.sleep(100);
            }
            assertTrue(seen);
            ip("link", "set", "tun0", "down");
            // Once tun0 is taken down, a single check must already report no sniffer.
            assertFalse(securityData.CheckSniffer());
        } finally {
            ip("link", "del", "tun0");
        }
    }

    /**
     * The expected outcomes are a real Pixel 6 build, then a generic brand alone (still not an
     * emulator), then a generic brand with a generic_x86 device (an emulator). Finally the real
     * brand and device are restored while the product alone is set to an sdk_gphone name, and that
     * alone must still count as an emulator.
     */
    @Test
    public void isRunningEmulatorByBuildMarkers() {
        ShadowBuild.setProduct("oriole");
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("google");
        ShadowBuild.setDevice("oriole");
        ShadowBuild.setModel("Pixel 6");
        ShadowBuild.setHardware("oriole");
        ShadowBuild.setFingerprint("google/oriole/oriole:15/AP3A.241005.015/12366759:user/release-keys");
        SecurityData securityData = new SecurityData(app);
        assertFalse(securityData.IsRunningEmulator());

        ShadowBuild.setBrand("generic");
        assertFalse(securityData.IsRunningEmulator());
        ShadowBuild.setDevice("generic_x86");
        assertTrue(securityData.IsRunningEmulator());

        ShadowBuild.setBrand("google");
        ShadowBuild.setDevice("oriole");
        ShadowBuild.setProduct("sdk_gphone64_x86_64");
        assertTrue(securityData.IsRunningEmulator());
    }

    /**
     * The test expects a proxy only when both the host and the port properties are set. The
     * finally block clears both properties so that later tests in the same JVM do not see a proxy.
     */
    @Test
    public void isUsingProxyNeedsHostAndPort() {
        SecurityData securityData = new SecurityData(app);
        try {
            System.setProperty("http.proxyHost", "proxy.example.com");
            assertFalse(securityData.IsUsingProxy());
            System.setProperty("http.proxyPort", "8080");
            assertTrue(securityData.IsUsingProxy());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void dnsDeviceDescribesTheConnectedWifi() throws Exception {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        ShadowWifiInfo wifi = shadowOf(wifiInfo);
        wifi.setSSID("HomeNet");
        wifi.setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 23}));
        wifi.setBSSID("02:11:22:33:44:55");
        wifi.setFrequency(2437);
        wifi.setLinkSpeed(72);
        wifi.setRssi(-55);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.dns1 = 0x0101A8C0;
        dhcpInfo.dns2 = 0x08080808;
        dhcpInfo.gateway = 0x0101A8C0;
        dhcpInfo.netmask = 0x00FFFFFF;
        dhcpInfo.serverAddress = 0xFE01A8C0;
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        ConnectivityManager connectivityManager = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, TestDevice.wifi(true));

        CXNInfo cxn = new SecurityData(app).DNSDevice();

        // The SSID is expected with its surrounding quotes, and frequency, speed and signal
        // strength are expected with their units appended.
        assertEquals("\"HomeNet\"", cxn.getCXNName());
        assertEquals("192.168.1.23", cxn.getCXNIp());
        assertEquals("192.168.1.1", cxn.getCXNDNS1());
        assertEquals("8.8.8.8", cxn.getCXNDNS2());
        assertEquals("192.168.1.1", cxn.getCXNGateway());
        assertEquals("255.255.255.0", cxn.getCXNNetMask());
        assertEquals("192.168.1.254", cxn.getCXNServerAddress());
        assertEquals("02:11:22:33:44:55", cxn.getCXNBSSID());
        assertEquals("2437 MHz", cxn.getCXNFrequency());
        assertEquals("72 Mbps", cxn.getCXNSpeed());
        assertEquals("-55 dBm", cxn.getCXNRSI());

        // Once Wi-Fi is reported as disconnected, the check returns null instead of a half-filled
        // result.
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, TestDevice.wifi(false));
        assertNull(new SecurityData(app).DNSDevice());
    }

    @Test
    public void serviceOnDeviceListsServicesOfNonSystemApps() throws Exception {
        TestDevice.install(app, "com.example.overlay", null, 0, OVERLAY);
        TestDevice.install(app, "com.example.contacts", null, 0, "android.permission.READ_CONTACTS");
        TestDevice.install(app, "com.android.systemui", null, ApplicationInfo.FLAG_SYSTEM, OVERLAY);
        // Of the four services, systemui is excluded because it is flagged as a system app, and
        // com.example.uninstalled because no package with that name is installed. The two that
        // remain are expected in the order they were given.
        setServices(service("com.example.overlay", true, true), service("com.android.systemui", true, true),
                service("com.example.contacts", true, false), service("com.example.uninstalled", true, true));

        List<ServiceInfo> services = new SecurityData(app).ServiceOnDevice();

        assertEquals(2, services.size());
        ServiceInfo overlay = services.get(0);
        assertEquals("com.example.overlay", overlay.getServicePackage());
        assertEquals("com.example.overlay.WatchService", overlay.getServiceClassName());
        assertTrue(overlay.getServiceStarted() && overlay.getServiceForeground());
        assertTrue(overlay.getServiceHaveExtraDangerousPermission());
        assertFalse(overlay.getServiceHaveDangerousPermission());
        ServiceInfo contacts = services.get(1);
        assertTrue(contacts.getServiceHaveDangerousPermission());
        assertFalse(contacts.getServiceForeground());
    }

    @Test
    public void screenOverLayByOwnPermissionOrAForegroundOverlayService() throws Exception {
        // With no overlay permission of its own and no services running, the app reports no
        // overlay.
        assertFalse(new SecurityData(app).ScreenOverLay());

        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(new SecurityData(app).ScreenOverLay());
        // The own-permission flag is reset so that the next cases depend only on the running
        // services.
        ShadowSettings.setCanDrawOverlays(false);

        TestDevice.install(app, "com.example.overlay", null, 0, OVERLAY);
        setServices(service("com.example.overlay", true, false));
        // A started but background service of an app that holds the overlay permission does not
        // count. Only a foreground service does.
        assertFalse(new SecurityData(app).ScreenOverLay());
        setServices(service("com.example.overlay", true, true));
        assertTrue(new SecurityData(app).ScreenOverLay());
    }

    @Test
    public void isDebuggableOnlyWithTheDebugCertificate() throws Exception {
        assertFalse(new SecurityData(app).IsDebuggable());
        TestDevice.signOwnPackage(app, TestDevice.DEBUG_CERT);
        assertTrue(new SecurityData(app).IsDebuggable());
        // A release key whose subject has fewer than three parts.
        TestDevice.signOwnPackage(app, "short-subject.der");
        assertFalse(new SecurityData(app).IsDebuggable());
    }

    @Test
    public void disableScreenShotSetsFlagSecure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SecurityData(activity).DisableScreenShot();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    /**
     * The expected value is the Base64 text of the SHA-1 of the certificate bytes, not the colon
     * hex form. Both a one-character change and a string missing its first character must fail, so
     * the comparison has to match the whole text exactly.
     */
    @Test
    public void checkSignatureComparesTheBase64Sha1() throws Exception {
        String expected = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-1").digest(TestDevice.resource(TestDevice.RELEASE_CERT)));
        SecurityData securityData = new SecurityData(app);
        assertTrue(securityData.CheckSignature(expected));
        assertFalse(securityData.CheckSignature((expected.charAt(0) == 'A' ? "B" : "A") + expected.substring(1)));
        assertFalse(securityData.CheckSignature(expected.substring(1)));
    }

    @Test
    public void usbDebuggingAndDeveloperOptionsFollowGlobalSettings() {
        SecurityData securityData = new SecurityData(app);
        // ADB_ENABLED turns on USB debugging without turning on developer options, and each flag
        // follows its own global setting.
        assertFalse(securityData.UsbDebuggingEnabled());
        assertFalse(securityData.DeveloperOptionEnabled());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertTrue(securityData.UsbDebuggingEnabled());
        assertFalse(securityData.DeveloperOptionEnabled());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        assertTrue(securityData.DeveloperOptionEnabled());
    }

    @Test
    public void dangerOfHookingByUsbDebuggingOrXposedInstaller() throws Exception {
        SecurityData securityData = new SecurityData(app);
        // USB debugging alone is enough. It is switched off again so that the installed Xposed
        // installer package is tested on its own.
        assertFalse(securityData.DangerOfHooking());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertTrue(securityData.DangerOfHooking());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        TestDevice.install(app, "de.robv.android.xposed.installer", null, 0);
        assertTrue(securityData.DangerOfHooking());
    }

    @Test
    public void descriptCodeFinishesTheActivityUnderAHook() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SecurityData object is created only for its side effect. The static descriptCode
        // then acts on this activity, as the assertions show: a direct call leaves the activity
        // running, while the same method run through XposedBridge.handleHookedMethod finishes it.
        new SecurityData(activity);
        SecurityData.descriptCode();
        assertFalse(activity.isFinishing());

        XposedBridge.handleHookedMethod(SecurityData::descriptCode);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enableKeyloggerAndReaders() throws Exception {
        setProcesses(app.getPackageName());
        InputMethodInfo gboard = new InputMethodInfo("com.google.android.inputmethod.latin", "LatinIME", "Gboard", null);
        InputMethodManager imm = app.getSystemService(InputMethodManager.class);
        shadowOf(imm).setEnabledInputMethodInfoList(List.of(gboard));
        // Only the app's own process is running and only Gboard is enabled, so the check reports
        // nothing.
        assertFalse(new SecurityData(app).EnableKeyloggerAndReaders());

        // Another app's running process.
        setProcesses(app.getPackageName(), "com.example.spy");
        assertTrue(new SecurityData(app).EnableKeyloggerAndReaders());
        // A second process of the app itself is no keylogger.
        setProcesses(app.getPackageName(), app.getPackageName() + ":remote");
        assertFalse(new SecurityData(app).EnableKeyloggerAndReaders());

        // A running service of an app that may read the logs.
        TestDevice.install(app, "com.example.logreader", null, 0, "android.permission.READ_LOGS");
        setServices(service("com.example.logreader", true, false));
        assertTrue(new SecurityData(app).EnableKeyloggerAndReaders());
        // Clears the services so that the last case depends only on the enabled keyboards.
        setServices();

        // An enabled keyboard other than Google's.
        InputMethodInfo other = new InputMethodInfo("com.example.keys", "KeysIME", "Fancy Keys", null);
        shadowOf(imm).setEnabledInputMethodInfoList(List.of(gboard, other));
        assertTrue(new SecurityData(app).EnableKeyloggerAndReaders());
    }
}
