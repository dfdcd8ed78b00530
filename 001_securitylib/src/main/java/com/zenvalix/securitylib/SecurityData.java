/*
 * Gathers device and app security signals for one Android device: installed packages and who
 * installed them, root and emulator checks, tunnel interfaces, proxy properties, CA store
 * certificates, Wi-Fi and DHCP details, running services, overlay ability, debug signing and
 * developer settings. The constructor keeps the context and reads the ANDROID_ID once, and that ID
 * is stamped into the AppsInfo, CertInfo and CXNInfo records. ListAllInstalledApps caches its scan
 * in appList, and both store filters reuse it, scanning first only if no scan has run yet.
 * ServiceOnDevice fills listServiceInfo the same way for ScreenOverLay. A cached list changes only
 * when its producer method is called again, so the filters see the result of the latest scan.
 */
package com.zenvalix.securitylib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.zenvalix.securitylib.helpers.ConstantsHelper;
import com.zenvalix.securitylib.helpers.FunctionsHelper;
import com.zenvalix.securitylib.models.AppsInfo;
import com.zenvalix.securitylib.models.CXNInfo;
import com.zenvalix.securitylib.models.CertInfo;
import com.zenvalix.securitylib.models.ServiceInfo;
import com.zenvalix.securitylib.sync.ResponseInterface;
import com.scottyab.rootbeer.RootBeer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.security.auth.x500.X500Principal;

import static com.zenvalix.securitylib.helpers.FunctionsHelper.convertDateToString;
import static com.zenvalix.securitylib.helpers.FunctionsHelper.convertLongToDate;
import static com.zenvalix.securitylib.helpers.FunctionsHelper.formmatIP;
import static com.zenvalix.securitylib.helpers.FunctionsHelper.sha1FromByte;

@SuppressWarnings({"ResultOfMethodCallIgnored", "UnusedReturnValue", "unused", "WeakerAccess"})
public class SecurityData {
    // Read once in the constructor and copied into each app, certificate and connection record, so
    // all records from this instance carry the same device ID.
    private final String androidId;
    private Context context;
    // Null means no scan has run yet, which is different from a scan that found no packages (an
    // empty list); the store filters test for null to decide whether to scan.
    private List<AppsInfo> appList = null;
    // Null until ServiceOnDevice builds a list; ScreenOverLay tests it to decide whether to run
    // that scan.
    private List<ServiceInfo> listServiceInfo = null;

    @SuppressLint("HardwareIds")
    public SecurityData(Context context) {
        this.context = context;
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    // Replaces the cached appList with a fresh scan on each call. GET_PERMISSIONS and
    // GET_SIGNATURES are requested so that requestedPermissions and signatures are filled in. A
    // package can be flagged as both dangerous and extra dangerous when it requests permissions
    // from both constant lists.
    @SuppressLint("PackageManagerGetSignatures")
    public List<AppsInfo> ListAllInstalledApps() {
        appList = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
        for (int i = 0; i < packs.size(); i++) {
            Drawable icon = null;
            boolean systemApp = false;
            boolean haveDangerousPermission = false;
            boolean haveExtraDangerousPermission = false;
            // Bit test of FLAG_SYSTEM; other bits in flags do not affect it.
            if ((packs.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                systemApp = true;
            }
            try {
                // If the icon lookup fails, icon stays null and the package is still listed.
                icon = context.getPackageManager().getApplicationIcon(packs.get(i).packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // requestedPermissions is null for a package that requests no permissions; both
            // permission flags then stay false.
            if (packs.get(i).requestedPermissions != null) {
                for (int permissionIndex = 0; permissionIndex < packs.get(i).requestedPermissions.length; permissionIndex++) {
                    // Membership is a linear search of the constant array. One matching permission
                    // is enough to set the flag, and later matches keep it true.
                    if (Arrays.asList(ConstantsHelper.DangerousPermission).contains(packs.get(i).requestedPermissions[permissionIndex])) {
                        haveDangerousPermission = true;
                    }
                    if (Arrays.asList(ConstantsHelper.ExtraDangerousPermission).contains(packs.get(i).requestedPermissions[permissionIndex])) {
                        haveExtraDangerousPermission = true;
                    }
                }
            }
            // The signer hash is SHA-1 over the first signature's bytes, and the raw bytes are
            // stored as well. Install and update times go through convertLongToDate, and the
            // installer name may be null for packages with no recorded installer.
            appList.add(new AppsInfo(androidId, pm.getApplicationLabel(packs.get(i).applicationInfo).toString(), packs.get(i).packageName, packs.get(i).versionCode, packs.get(i).versionName, packs.get(i).applicationInfo.dataDir, packs.get(i).applicationInfo.publicSourceDir, packs.get(i).applicationInfo.sourceDir, convertLongToDate(packs.get(i).firstInstallTime), convertLongToDate(packs.get(i).lastUpdateTime), sha1FromByte(packs.get(i).signatures[0].toByteArray()), packs.get(i).signatures[0].toByteArray(), pm.getInstallerPackageName(packs.get(i).packageName), icon, systemApp, packs.get(i).requestedPermissions, haveDangerousPermission, haveExtraDangerousPermission));
        }
        return appList;
    }

    // Returns copies of non-system apps whose installer is null or is none of the three store
    // constants, and runs a scan first if none has run. For example, a user app installed by
    // "com.example.market" is included, one with no installer is included, and a system app is
    // excluded whatever its installer.
    public List<AppsInfo> AppsInstalledUsingUnofficialStore() {
        if (appList == null) {
            ListAllInstalledApps();
        }
        // Stays null when the scan found no packages, so callers get null rather than an empty
        // list in that case.
        List<AppsInfo> appListInstalledUnofficialStore = null;
        if (appList.size() > 0) {
            appListInstalledUnofficialStore = new ArrayList<>(appList.size());
            for (AppsInfo app : appList) {
                // Apps without a known installer also count as unofficial
                if (app.getInstallerPackageName() == null || !(app.getInstallerPackageName().equals(ConstantsHelper.GOOGLE_PLAY) || app.getInstallerPackageName().equals(ConstantsHelper.AMAZON_APP_STORE) || app.getInstallerPackageName().equals(ConstantsHelper.GALAXY_APPS))) {
                    if (!app.isSystemApp()) {
                        try {
                            // Adds a clone rather than the cached object; an entry whose clone
                            // throws is left out.
                            appListInstalledUnofficialStore.add((AppsInfo) app.clone());
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
        return appListInstalledUnofficialStore;
    }

    // An installer counts as official when its package name is one of the three store
    // constants. Apps with no installer never appear here.
    public List<AppsInfo> AppsInstalledUsingOfficialStore() {
        // As in the unofficial filter, a scan runs only if none has run yet, and the result is
        // null when the scan found no packages.
        if (appList == null) {
            ListAllInstalledApps();
        }
        List<AppsInfo> appListInstalledOfficialStore = null;
        if (appList.size() > 0) {
            appListInstalledOfficialStore = new ArrayList<>(appList.size());
            for (AppsInfo app : appList) {
                if (app.getInstallerPackageName() != null) {
                    if ((app.getInstallerPackageName().equals(ConstantsHelper.GOOGLE_PLAY) || app.getInstallerPackageName().equals(ConstantsHelper.AMAZON_APP_STORE) || app.getInstallerPackageName().equals(ConstantsHelper.GALAXY_APPS))) {
                        if (!app.isSystemApp()) {
                            try {
                                appListInstalledOfficialStore.add((AppsInfo) app.clone());
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        }
        return appListInstalledOfficialStore;
    }

    // Builds a new RootBeer checker on each call and returns its isRooted verdict.
    public boolean IsRoot() {
        RootBeer rootBeer = new RootBeer(context);
        return rootBeer.isRooted();
    }

    // Returns true at the first interface that is up and named exactly "tun0" or "ppp0", so a name
    // such as "tun1" does not match. If the interface list cannot be read, the result is false.
    public boolean CheckSniffer() {
        try {
            // An active tunnel interface suggests traffic is being routed through a VPN or capture tool
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp()) {
                    if (networkInterface.getName().equals("tun0") || networkInterface.getName().equals("ppp0")) {
                        return true;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return false;
    }

    // True if any one build property matches. contains and startsWith match substrings and
    // prefixes, while equals needs the whole value. For example, a PRODUCT of "sdk_gphone_x86"
    // contains "sdk" and returns true. A "generic" BRAND counts only when DEVICE also starts with
    // "generic".
    public boolean IsRunningEmulator() {
        return Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("sdk_x86") || Build.PRODUCT.contains("sdk_google") || Build.PRODUCT.contains("Andy") || Build.PRODUCT.contains("Droid4X") || Build.PRODUCT.contains("nox") || Build.PRODUCT.contains("vbox86p") || Build.PRODUCT.equals("google_sdk") || Build.MANUFACTURER.equals("Genymotion") || Build.MANUFACTURER.contains("Andy") || Build.MANUFACTURER.contains("nox") || Build.MANUFACTURER.contains("TiantianVM") || Build.BRAND.contains("Andy") || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) || Build.DEVICE.contains("Andy") || Build.DEVICE.contains("Droid4X") || Build.DEVICE.contains("nox") || Build.DEVICE.contains("vbox86p") || Build.MODEL.contains("Emulator") || Build.MODEL.equals("google_sdk") || Build.MODEL.contains("Droid4X") || Build.MODEL.contains("TiantianVM") || Build.MODEL.contains("Andy") || Build.MODEL.equals("Android SDK built for x86_64") || Build.MODEL.equals("Android SDK built for x86") || Build.HARDWARE.equals("vbox86") || Build.HARDWARE.contains("nox") || Build.HARDWARE.contains("ttVM_x86") || Build.HARDWARE.contains("goldfish") || Build.FINGERPRINT.contains("generic/sdk/generic") || Build.FINGERPRINT.contains("generic_x86/sdk_x86/generic_x86") || Build.FINGERPRINT.contains("Andy") || Build.FINGERPRINT.contains("ttVM_Hdragon") || Build.FINGERPRINT.contains("generic/google_sdk/generic") || Build.FINGERPRINT.contains("vbox86p") || Build.FINGERPRINT.contains("generic/vbox86p/vbox86p") || Build.FINGERPRINT.startsWith("unknown");
    }

    // Reads only the JVM system properties, and both host and port must be set; if only one of
    // them is set, the result is false.
    public boolean IsUsingProxy() {
        return System.getProperty("http.proxyPort") != null && System.getProperty("http.proxyHost") != null;
    }

    // Lists every entry of the AndroidCAStore key store, system and user alike. Returns null if
    // the store cannot be obtained or loaded. An exception while walking the aliases ends the walk
    // and returns the entries collected before it.
    public List<CertInfo> InstalledCertificates() {
        List<CertInfo> listCertInfo = null;
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("AndroidCAStore");
            if (null != keyStore) {
                listCertInfo = new ArrayList<>();
                keyStore.load(null, null);
                Enumeration<String> aliases = keyStore.aliases();
                StringBuilder sb;
                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
                    // The fingerprint is a SHA-1 over the certificate's signature bytes, not over
                    // the whole encoded certificate.
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
                    byte[] bytes = cert.getSignature();
                    messageDigest.update(bytes);
                    byte[] hash = messageDigest.digest();
                    sb = new StringBuilder();
                    // Masking with 255 turns a signed byte such as -1 into 255, so toHexString
                    // gives "ff" instead of "ffffffff". Bytes are not zero-padded, so 0x0A is
                    // written as "a", and the 20 digest bytes become 20 colon-separated groups of
                    // one or two characters.
                    sb.append(Integer.toHexString(hash[0] & 255));
                    for (int index = 1; index < hash.length; index++) {
                        sb.append(":").append(Integer.toHexString(hash[index] & 255));
                    }
                    boolean isSystemCert = false;
                    // The store's alias tells a system certificate ("system:...") from one that the
                    // user added ("user:...").
                    if (alias.startsWith("system:")) {
                        isSystemCert = true;
                    }
                    boolean isUserCert = false;
                    // An alias with neither prefix leaves both flags false.
                    if (alias.startsWith("user:")) {
                        isUserCert = true;
                    }
                    // The name recorded is the issuer's, not the subject's, and the public key is
                    // stored in its toString form.
                    listCertInfo.add(new CertInfo(androidId, cert.getIssuerX500Principal().getName(), cert.getVersion(), cert.getType(), cert.getSigAlgName(), cert.getSigAlgOID(), convertDateToString(cert.getNotBefore()), convertDateToString(cert.getNotAfter()), cert.getSerialNumber().toString(), sb.toString(), cert.getPublicKey().getAlgorithm(), cert.getPublicKey().getFormat(), cert.getPublicKey().toString(), isSystemCert, isUserCert));
                }
            }
        } catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
            e.printStackTrace();
        }
        return listCertInfo;
    }

    // Looks only at the Wi-Fi network, not whichever network is active. Returns null when there is
    // no ConnectivityManager, no Wi-Fi NetworkInfo, no connected Wi-Fi or no WifiManager.
    @SuppressLint({"HardwareIds", "InlinedApi"})
    public CXNInfo DNSDevice() {
        CXNInfo cnxInfo = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        if (null != activeNetwork) {
            if (activeNetwork.isConnected()) {
                // The WifiManager is taken from the application context rather than the caller's
                // context.
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                    // Integer addresses from WifiInfo and DhcpInfo go through formmatIP. The radio
                    // values get their units appended, so a frequency of 2412 becomes "2412 MHz"
                    // and an RSSI of -60 becomes "-60 dBm".
                    cnxInfo = new CXNInfo(androidId, wifiInfo.getSSID(), formmatIP(wifiInfo.getIpAddress()), wifiInfo.getMacAddress(), formmatIP(dhcpInfo.dns1), formmatIP(dhcpInfo.dns2), formmatIP(dhcpInfo.gateway), formmatIP(dhcpInfo.netmask), formmatIP(dhcpInfo.serverAddress), wifiInfo.getBSSID(), String.format("%s %s", wifiInfo.getFrequency(), "MHz"), String.format("%s %s", wifiInfo.getLinkSpeed(), "Mbps"), String.format("%s %s", wifiInfo.getRssi(), "dBm"));
                }
            }

        }
        return cnxInfo;
    }

    // Rebuilds listServiceInfo from at most 100 running services, keeping only services of
    // non-system packages. A package with several running services gives one entry per service. If
    // there is no ActivityManager, the previous list (or null) is returned unchanged.
    public List<ServiceInfo> ServiceOnDevice() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            listServiceInfo = new ArrayList<>();
            List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(100);
            PackageInfo packageInfo;
            for (int i = 0; i < runningService.size(); i++) {
                try {
                    // A service whose package cannot be looked up is skipped, and the loop moves
                    // on to the next one.
                    packageInfo = context.getPackageManager().getPackageInfo(runningService.get(i).service.getPackageName(), PackageManager.GET_PERMISSIONS);
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                        boolean haveDangerousPermission = false;
                        boolean haveExtraDangerousPermission = false;
                        if (packageInfo.requestedPermissions != null) {
                            for (int permissionIndex = 0; permissionIndex < packageInfo.requestedPermissions.length; permissionIndex++) {
                                if (Arrays.asList(ConstantsHelper.DangerousPermission).contains(packageInfo.requestedPermissions[permissionIndex])) {
                                    haveDangerousPermission = true;
                                }
                                if (Arrays.asList(ConstantsHelper.ExtraDangerousPermission).contains(packageInfo.requestedPermissions[permissionIndex])) {
                                    haveExtraDangerousPermission = true;
                                }
                            }
                        }
                        listServiceInfo.add(new ServiceInfo(runningService.get(i).process, runningService.get(i).service.getPackageName(), runningService.get(i).service.getClassName(), convertLongToDate(runningService.get(i).activeSince), convertLongToDate(runningService.get(i).lastActivityTime), runningService.get(i).foreground, runningService.get(i).started, haveDangerousPermission, haveExtraDangerousPermission));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return listServiceInfo;
    }

    // On Android M and later, returns true at once if this app may draw overlays. Otherwise it
    // returns true if any non-system service is started, in the foreground and requests an
    // extra-dangerous permission. It reuses the cached service list, so services started after the
    // last ServiceOnDevice call are not seen.
    public boolean ScreenOverLay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                return true;
            }
        }
        if (listServiceInfo == null) {
            ServiceOnDevice();
        }
        for (ServiceInfo serviceInfo : listServiceInfo) {
            if (serviceInfo.getServiceHaveExtraDangerousPermission()) {
                if (serviceInfo.getServiceStarted()) {
                    if (serviceInfo.getServiceForeground()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Splits the subject of the first signing certificate on commas and requires each of its first
    // three parts to appear in the debug-key subject string. A subject with fewer parts, or any
    // certificate parse failure, yields false.
    public boolean IsDebuggable() {
        // The subject used by the standard Android debug signing key; its toString form is the
        // text that each certificate part is searched in.
        X500Principal debugKey = new X500Principal("CN=Android Debug,O=Android,C=US");
        boolean debuggable = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is compared against the debug key subject
            if (packageInfo.signatures.length > 0) {
                Signature signature = packageInfo.signatures[0];
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                // Example: a subject of "CN=Android Debug, O=Android, C=US" splits into three
                // parts. Trimming turns " O=Android" into "O=Android", and each part is found in
                // the debug subject text, so the app counts as debuggable. This is a substring
                // test, so parts that are only fragments of the debug subject also match.
                String[] certSeparated = cert.getSubjectX500Principal().toString().split(",");
                if (certSeparated.length < 3)
                    return false;
                boolean check0 = debugKey.toString().contains(certSeparated[0].trim());
                boolean check1 = debugKey.toString().contains(certSeparated[1].trim());
                boolean check2 = debugKey.toString().contains(certSeparated[2].trim());
                if (check0 && check1 && check2) {
                    debuggable = true;
                }
            }
        } catch (PackageManager.NameNotFoundException | CertificateException ignored) {
        }
        return debuggable;
    }

    // The context passed to the constructor must be an Activity, or the cast throws. Setting
    // FLAG_SECURE on its window blocks screenshots of that window.
    public void DisableScreenShot() {
        Activity activity = (Activity) context;
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    public boolean UsbDebuggingEnabled() {
        // A missing setting reads as 0, so this returns false when ADB_ENABLED is absent.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    public boolean DeveloperOptionEnabled() {
        // As with USB debugging, an absent setting reads as 0 and returns false.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
    }

    // The active network must report connected before the IsConnected task runs. get() waits for
    // its result at most three seconds, and interruption, task failure or timeout yields false.
    public boolean HaveInternetConnection() {
        // Stays false unless the task runs and returns true.
        boolean connection = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivityManager) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                try {
                    // get blocks the calling thread until the task ends or three seconds pass.
                    connection = new FunctionsHelper.IsConnected().execute().get(3, TimeUnit.SECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    e.printStackTrace();
                }
            }
        }
        return connection;
    }

    public boolean CheckSignature(String check) {
        return false;
    }

    public void InfoAppThreat(ResponseInterface responseInterface) {

    }

    public boolean DangerOfHooking() {
        return false;
    }

    public static String descriptCode() {
        return "";
    }

    public boolean EnableKeyloggerAndReaders() {
        return false;
    }
}
