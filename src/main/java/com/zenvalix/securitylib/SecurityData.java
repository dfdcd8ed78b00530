/*
 * Gathers device and app security signals for an Android app: installed packages with permission
 * flags and signer hashes, trusted CA certificates, Wi-Fi details, running non-system services,
 * and yes/no checks for root, emulator, proxy, tunnel interfaces, debug signing, developer
 * settings and hooking. The Context given to the constructor sits in a static field, so every
 * instance and the static descriptCode share the most recently supplied one, and DisableScreenShot
 * and descriptCode cast it to Activity. ListAllInstalledApps and ServiceOnDevice fill the cached
 * appList and listServiceInfo. The store filters, InfoAppThreat, ScreenOverLay and
 * EnableKeyloggerAndReaders build those caches on first use and reuse them afterwards, so they
 * reflect the device as it was at that first load. Every AppsInfo and CertInfo, and the CXNInfo,
 * carries the device's ANDROID_ID.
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
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.zenvalix.securitylib.helpers.ConstantsHelper;
import com.zenvalix.securitylib.helpers.FunctionsHelper;
import com.zenvalix.securitylib.models.AppsInfo;
import com.zenvalix.securitylib.models.CXNInfo;
import com.zenvalix.securitylib.models.CertInfo;
import com.zenvalix.securitylib.models.ServiceInfo;
import com.zenvalix.securitylib.sync.CommonService;
import com.zenvalix.securitylib.sync.ResponseInterface;
import com.scottyab.rootbeer.RootBeer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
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

public class SecurityData {
    /**
     * Static, so constructing a second SecurityData replaces the Context seen by all existing
     * instances and by descriptCode.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    /**
     * Read once in the constructor and stamped on every AppsInfo, CertInfo and CXNInfo this
     * instance builds.
     */
    private String androidId = null;
    /**
     * Cache of the last ListAllInstalledApps result. Null means not loaded yet, which the store
     * filters and InfoAppThreat test in order to load it lazily.
     */
    private List<AppsInfo> appList = null;
    /**
     * Cache of the last ServiceOnDevice result. It stays null if ServiceOnDevice finds no
     * ActivityManager.
     */
    private List<ServiceInfo> listServiceInfo = null;

    @SuppressLint("HardwareIds")
    public SecurityData(Context context) {
        SecurityData.context = context;
        // Taken at construction, so every record this object produces uses the same identifier.
        this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Rebuilds appList from every installed package, fetching requested permissions and signing
     * certificates in one PackageManager query. For each package it flags system apps, loads the
     * icon, and marks whether any requested permission appears in
     * ConstantsHelper.DangerousPermission or ExtraDangerousPermission. Only the first signature is
     * used, both as raw bytes and as a SHA-1 from FunctionsHelper. The built list is returned and
     * also kept in the field.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public List<AppsInfo> ListAllInstalledApps() {
        // A fresh list on each call means a repeat call replaces the cache instead of appending
        // duplicates.
        this.appList = new ArrayList<>();
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
        for (int i = 0; i < packs.size(); i++) {
            boolean systemApp = false;
            boolean haveDangerousPermission = false;
            boolean haveExtraDangerousPermission = false;

            // Bitwise test of the system bit. For example, flags 0x81 masked with FLAG_SYSTEM
            // (0x1) gives 0x1, so the app counts as system; flags 0x80 gives 0 and it does not.
            if ((packs.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                systemApp = true;
            }

            Drawable icon = null;
            try {
                // If the package is gone by now the exception is printed and the icon stays null;
                // the app is still added.
                icon = context.getPackageManager().getApplicationIcon(packs.get(i).packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Packages that request no permissions report null here, so the guard keeps both flags
            // false for them.
            if (packs.get(i).requestedPermissions != null) {
                for (int permissionIndex = 0; permissionIndex < packs.get(i).requestedPermissions.length; permissionIndex++) {
                    // Matching is exact string equality against the constant array. The two tests
                    // are independent, so a permission listed in both arrays sets both flags.
                    if (Arrays.asList(ConstantsHelper.DangerousPermission).contains(packs.get(i).requestedPermissions[permissionIndex]))
                        haveDangerousPermission = true;
                    if (Arrays.asList(ConstantsHelper.ExtraDangerousPermission).contains(packs.get(i).requestedPermissions[permissionIndex]))
                        haveExtraDangerousPermission = true;
                }
            }

            // Install and update times go through FunctionsHelper.convertLongToDate, and the
            // installer name comes from a separate PackageManager lookup for each package.
            appList.add(
                    new AppsInfo(
                            this.androidId,
                            context.getPackageManager().getApplicationLabel(packs.get(i).applicationInfo).toString(),
                            packs.get(i).packageName,
                            packs.get(i).versionCode,
                            packs.get(i).versionName,
                            packs.get(i).applicationInfo.dataDir,
                            packs.get(i).applicationInfo.publicSourceDir,
                            packs.get(i).applicationInfo.sourceDir,
                            FunctionsHelper.convertLongToDate(packs.get(i).firstInstallTime),
                            FunctionsHelper.convertLongToDate(packs.get(i).lastUpdateTime),
                            FunctionsHelper.sha1FromByte(packs.get(i).signatures[0].toByteArray()),
                            packs.get(i).signatures[0].toByteArray(),
                            context.getPackageManager().getInstallerPackageName(packs.get(i).packageName),
                            icon,
                            systemApp,
                            packs.get(i).requestedPermissions,
                            haveDangerousPermission,
                            haveExtraDangerousPermission
                    )
            );
        }

        // The same list instance held in the field is returned, so changes a caller makes to it
        // are seen by later calls that reuse the cache.
        return appList;
    }

    /**
     * Keeps non-system apps whose installer is null or matches none of the three store names.
     * Matching is by the whole name. A null installer (for example a sideloaded APK) counts as
     * unofficial.
     */
    public List<AppsInfo> AppsInstalledUsingUnofficialStore() {
        // Loads the cache on first use; later calls reuse it even if apps were installed or
        // removed since.
        if (this.appList == null) {
            ListAllInstalledApps();
        }

        // Stays null when appList is empty, so callers receive null rather than an empty list in
        // that case.
        List<AppsInfo> appListInstalledUnofficialStore = null;
        if (this.appList.size() > 0) {
            appListInstalledUnofficialStore = new ArrayList<>(this.appList.size());
            for (AppsInfo app : this.appList) {
                if ((app.getInstallerPackageName() == null || !(app.getInstallerPackageName().equals(ConstantsHelper.GOOGLE_PLAY) || app.getInstallerPackageName().equals(ConstantsHelper.AMAZON_APP_STORE) || app.getInstallerPackageName().equals(ConstantsHelper.GALAXY_APPS))) && !app.isSystemApp()) {
                    try {
                        // Callers get clones, so edits to them leave the cache untouched. An app
                        // whose clone fails is printed and left out.
                        appListInstalledUnofficialStore.add((AppsInfo) app.clone());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return appListInstalledUnofficialStore;
    }

    /**
     * This is the complement of AppsInstalledUsingUnofficialStore for non-system apps: the
     * installer must be non-null and be one of the three store names. System apps are in
     * neither list.
     */
    public List<AppsInfo> AppsInstalledUsingOfficialStore() {
        // Same lazy load as the unofficial-store filter; both filters read the same cached list.
        if (this.appList == null) {
            ListAllInstalledApps();
        }

        // As with the unofficial filter, an empty app list yields null instead of an empty list.
        List<AppsInfo> appListInstalledOfficialStore = null;
        if (this.appList.size() > 0) {
            appListInstalledOfficialStore = new ArrayList<>(this.appList.size());
            for (AppsInfo app : this.appList) {
                if (app.getInstallerPackageName() != null && (app.getInstallerPackageName().equals(ConstantsHelper.GOOGLE_PLAY) || app.getInstallerPackageName().equals(ConstantsHelper.AMAZON_APP_STORE) || app.getInstallerPackageName().equals(ConstantsHelper.GALAXY_APPS)) && !app.isSystemApp()) {
                    try {
                        // Clones are returned here too; a failed clone just drops that app from
                        // the result.
                        appListInstalledOfficialStore.add((AppsInfo) app.clone());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return appListInstalledOfficialStore;
    }

    /**
     * The decision is left to the RootBeer library; a new checker is made on each call, so nothing
     * is cached between calls.
     */
    public boolean IsRoot() {
        RootBeer rootBeer = new RootBeer(context);
        return rootBeer.isRooted();
    }

    /**
     * Returns true as soon as any interface that is up is named exactly tun0 or ppp0, the usual
     * names for tunnel and point-to-point links. If the interfaces cannot be listed, the exception
     * is printed and the result is false.
     */
    public boolean CheckSniffer() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // An interface with one of these names that is down is ignored.
                if (networkInterface.isUp())
                    if (networkInterface.getName().equals("tun0") || networkInterface.getName().equals("ppp0"))
                        return true;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when any of the Build fields PRODUCT, MANUFACTURER, BRAND, DEVICE, MODEL, HARDWARE or
     * FINGERPRINT matches one of the listed markers. Most tests are case-sensitive substring
     * checks; a few need an exact match or a prefix. Example: BRAND "generic_x86" alone is not
     * enough, since DEVICE must also start with "generic", while a FINGERPRINT that begins with
     * "unknown" is enough by itself.
     */
    public boolean IsRunningEmulator() {
        return Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("sdk_x86") || Build.PRODUCT.contains("sdk_google") || Build.PRODUCT.contains("Andy") || Build.PRODUCT.contains("Droid4X")
                || Build.PRODUCT.contains("nox") || Build.PRODUCT.contains("vbox86p") || Build.PRODUCT.equals("google_sdk")

                || Build.MANUFACTURER.equals("Genymotion") || Build.MANUFACTURER.contains("Andy") || Build.MANUFACTURER.contains("nox") || Build.MANUFACTURER.contains("TiantianVM")

                || Build.BRAND.contains("Andy") || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))

                || Build.DEVICE.contains("Andy") || Build.DEVICE.contains("Droid4X") || Build.DEVICE.contains("nox") || Build.DEVICE.contains("vbox86p")

                || Build.MODEL.contains("Emulator") || Build.MODEL.equals("google_sdk") || Build.MODEL.contains("Droid4X") || Build.MODEL.contains("TiantianVM") || Build.MODEL.contains("Andy")
                || Build.MODEL.equals("Android SDK built for x86_64") || Build.MODEL.equals("Android SDK built for x86")

                || Build.HARDWARE.equals("vbox86") || Build.HARDWARE.contains("nox") || Build.HARDWARE.contains("ttVM_x86") || Build.HARDWARE.contains("goldfish")

                || Build.FINGERPRINT.contains("generic/sdk/generic") || Build.FINGERPRINT.contains("generic_x86/sdk_x86/generic_x86") || Build.FINGERPRINT.contains("Andy") || Build.FINGERPRINT.contains("ttVM_Hdragon")
                || Build.FINGERPRINT.contains("generic/google_sdk/generic") || Build.FINGERPRINT.contains("vbox86p") || Build.FINGERPRINT.contains("generic/vbox86p/vbox86p")
                || Build.FINGERPRINT.startsWith("unknown");
    }

    /**
     * Looks only at the JVM system properties, and both the proxy host and the port must be set;
     * either one alone gives false.
     */
    public boolean IsUsingProxy() {
        return System.getProperty("http.proxyPort") != null && System.getProperty("http.proxyHost") != null;
    }

    /**
     * Opens the platform CA store, loads it with no input stream or password, and builds one
     * CertInfo per alias. If the store cannot be created the result is null. If a later step
     * throws, the exception is printed and the certificates collected so far are returned.
     */
    public List<CertInfo> InstalledCertificates() {
        List<CertInfo> listCertInfo = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            if (keyStore != null) {
                listCertInfo = new ArrayList<>();
                keyStore.load(null, null);
                Enumeration<String> aliases = keyStore.aliases();
                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    X509Certificate x509Certificate = (X509Certificate) keyStore.getCertificate(alias);

                    // The digest covers the certificate's signature bytes rather than the whole
                    // encoded certificate, so it will not equal a fingerprint computed over the
                    // full certificate.
                    MessageDigest md = MessageDigest.getInstance("SHA-1");
                    md.update(x509Certificate.getSignature());
                    byte[] digest = md.digest();

                    StringBuilder sb = new StringBuilder();
                    // Bytes are printed in hex without zero padding, so 0x0A becomes "a" and the
                    // bytes 0x0A, 0xFF give "a:ff". Writing the first byte before the loop keeps a
                    // colon off the front; a SHA-1 digest always has 20 bytes.
                    sb.append(Integer.toHexString(digest[0] & 0xFF));
                    for (int i = 1; i < digest.length; i++) {
                        sb.append(":").append(Integer.toHexString(digest[i] & 0xFF));
                    }

                    boolean system = false;
                    // The store's alias tells a system certificate ("system:...") from one that the
                    // user added ("user:...").
                    if (alias.startsWith("system:")) {
                        system = true;
                    }

                    // An alias with neither prefix leaves both flags false; the two prefixes
                    // cannot both match.
                    boolean user = false;
                    if (alias.startsWith("user:")) {
                        user = true;
                    }

                    // Validity dates go through FunctionsHelper.convertDateToString, and the
                    // serial number is written in decimal.
                    listCertInfo.add(
                            new CertInfo(
                                    this.androidId,
                                    x509Certificate.getIssuerX500Principal().getName(),
                                    x509Certificate.getVersion(),
                                    x509Certificate.getType(),
                                    x509Certificate.getSigAlgName(),
                                    x509Certificate.getSigAlgOID(),
                                    FunctionsHelper.convertDateToString(x509Certificate.getNotBefore()),
                                    FunctionsHelper.convertDateToString(x509Certificate.getNotAfter()),
                                    x509Certificate.getSerialNumber().toString(),
                                    sb.toString(),
                                    x509Certificate.getPublicKey().getAlgorithm(),
                                    x509Certificate.getPublicKey().getFormat(),
                                    x509Certificate.getPublicKey().toString(),
                                    system,
                                    user
                            )
                    );
                }
            }
        } catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
            e.printStackTrace();
        }
        return listCertInfo;
    }

    /**
     * Looks only at Wi-Fi: returns null unless the Wi-Fi network is connected and a WifiManager is
     * available. Otherwise it combines the connection details with the DHCP lease, and each
     * address integer is turned into text by FunctionsHelper.formmatIP.
     */
    @SuppressLint({"HardwareIds", "InlinedApi"})
    public CXNInfo DNSDevice() {
        CXNInfo cnxInfo = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            // A missing ConnectivityManager leaves networkInfo null, so the method returns null.
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        if (networkInfo != null && networkInfo.isConnected()) {
            // The Wi-Fi service is fetched from the application context rather than from the
            // stored context.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                cnxInfo = new CXNInfo(
                        this.androidId,
                        wifiInfo.getSSID(),
                        FunctionsHelper.formmatIP(wifiInfo.getIpAddress()),
                        wifiInfo.getMacAddress(),
                        FunctionsHelper.formmatIP(dhcpInfo.dns1),
                        FunctionsHelper.formmatIP(dhcpInfo.dns2),
                        FunctionsHelper.formmatIP(dhcpInfo.gateway),
                        FunctionsHelper.formmatIP(dhcpInfo.netmask),
                        FunctionsHelper.formmatIP(dhcpInfo.serverAddress),
                        wifiInfo.getBSSID(),
                        String.format("%s %s", wifiInfo.getFrequency(), "MHz"),
                        String.format("%s %s", wifiInfo.getLinkSpeed(), "Mbps"),
                        String.format("%s %s", wifiInfo.getRssi(), "dBm")
                );
            }
        }
        return cnxInfo;
    }

    /**
     * Rebuilds listServiceInfo from at most 100 running services. It keeps only those whose
     * package is not a system app and records the same two permission flags as
     * ListAllInstalledApps. If no ActivityManager is available, the field is left as it was, which
     * may be null.
     */
    public List<ServiceInfo> ServiceOnDevice() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            listServiceInfo = new ArrayList<>();
            // The argument caps how many services the platform reports.
            List<ActivityManager.RunningServiceInfo> runningService = activityManager.getRunningServices(100);

            for (int i = 0; i < runningService.size(); i++) {

                try {
                    // A package that disappears between listing and lookup throws
                    // NameNotFoundException, which skips just that service.
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(runningService.get(i).service.getPackageName(), PackageManager.GET_PERMISSIONS);
                    // Negated system-bit test: services of system packages are dropped here, so
                    // later readers of the cache see only non-system services.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {

                        boolean haveDangerousPermission = false;
                        boolean haveExtraDangerousPermission = false;
                        if (packageInfo.requestedPermissions != null) {
                            for (int permissionIndex = 0; permissionIndex < packageInfo.requestedPermissions.length; permissionIndex++) {
                                // Same exact-match rule as in ListAllInstalledApps; either flag
                                // can be set on its own.
                                if (Arrays.asList(ConstantsHelper.DangerousPermission).contains(packageInfo.requestedPermissions[permissionIndex]))
                                    haveDangerousPermission = true;
                                if (Arrays.asList(ConstantsHelper.ExtraDangerousPermission).contains(packageInfo.requestedPermissions[permissionIndex]))
                                    haveExtraDangerousPermission = true;
                            }
                        }

                        listServiceInfo.add(
                                new ServiceInfo(
                                        runningService.get(i).process,
                                        runningService.get(i).service.getPackageName(),
                                        runningService.get(i).service.getClassName(),
                                        FunctionsHelper.convertLongToDate(runningService.get(i).activeSince),
                                        FunctionsHelper.convertLongToDate(runningService.get(i).lastActivityTime),
                                        runningService.get(i).foreground,
                                        runningService.get(i).started,
                                        haveDangerousPermission,
                                        haveExtraDangerousPermission
                                )
                        );
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return listServiceInfo;
    }

    /**
     * True straight away when this app itself may draw overlays (checked only on Android M and
     * later). Otherwise it is true when any cached non-system service is started, running in the
     * foreground and requests an extra-dangerous permission.
     */
    public boolean ScreenOverLay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                return true;
            }
        }

        // Builds the service cache on first use; later calls reuse it.
        if (this.listServiceInfo == null) {
            ServiceOnDevice();
        }

        for (ServiceInfo serviceInfo : this.listServiceInfo) {
            // All three conditions must hold for the same service.
            if (serviceInfo.getServiceHaveExtraDangerousPermission() && serviceInfo.getServiceStarted() && serviceInfo.getServiceForeground()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes one CommonService.sendApps call per cached app, passing the same callback to each
     * call, in list order.
     */
    public void InfoAppThreat(ResponseInterface responseInterface) {
        if (this.appList == null) {
            ListAllInstalledApps();
        }
        for (int i = 0; i < this.appList.size(); i++) {
            CommonService.sendApps(context, responseInterface, this.appList.get(i));
        }
    }

    /**
     * Tells whether this app's first signing certificate has the subject of the standard debug
     * keystore. Any lookup or parsing failure is ignored and gives false.
     */
    public boolean IsDebuggable() {
        boolean debuggable = false;

        // The debug subject that the certificate's parts are compared against.
        X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signatures[] = pinfo.signatures;

            // Only the first signing certificate is compared with the debug key
            if (signatures.length > 0) {
                Signature signature = signatures[0];
                // The signature bytes are parsed as an X.509 certificate so that its subject can
                // be read.
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

                ByteArrayInputStream stream = new ByteArrayInputStream(signature.toByteArray());

                X509Certificate cert = (X509Certificate) certFactory.generateCertificate(stream);

                // The subject string is split on commas, and its first three parts are each
                // checked as a substring of the debug DN. A subject with fewer parts is not it.
                String certSubjectSeparated[] = cert.getSubjectX500Principal().toString().split(",");
                if (certSubjectSeparated.length < 3)
                    return false;

                // Example: the subject "CN=Android Debug, O=Android, C=US" splits and trims to
                // "CN=Android Debug", "O=Android" and "C=US". Each is found inside DEBUG_DN's
                // string, so debuggable becomes true. Parts after the third are not checked.
                boolean check0 = DEBUG_DN.toString().contains(certSubjectSeparated[0].trim());
                boolean check1 = DEBUG_DN.toString().contains(certSubjectSeparated[1].trim());
                boolean check2 = DEBUG_DN.toString().contains(certSubjectSeparated[2].trim());

                if ((check0 && check1) && check2)
                    debuggable = true;
            }
        } catch (PackageManager.NameNotFoundException | CertificateException ignore) {
        }
        return debuggable;
    }

    /**
     * Sets FLAG_SECURE on the window, which keeps its content out of screenshots and non-secure
     * displays. The stored Context must be an Activity, or the cast throws ClassCastException.
     */
    public void DisableScreenShot() {
        ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Hashes this app's signers with SHA-1, Base64-encodes each digest and compares it with the
     * given string one character at a time. The first signer whose encoded digest has the same
     * length as the argument decides the result. If no signer's length matches, the result is
     * false. A 20-byte digest encodes to 28 characters ending in '=', so the expected value must
     * have 28 characters.
     */
    public boolean CheckSignature(String signature) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signatureAppLoaded : info.signatures) {
                MessageDigest md = null;
                try {
                    md = MessageDigest.getInstance("SHA-1");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                if (md != null) {
                    md.update(signatureAppLoaded.toByteArray());
                    // trim removes the line break that Base64.DEFAULT appends, so the length
                    // comparison is fair.
                    String signActual = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();

                    if (signActual.length() == signature.length()) {
                        char[] charCheck = signature.toCharArray();
                        char[] charSign = signActual.toCharArray();
                        boolean validSign = true;
                        for (int i = 0; i < charCheck.length; i++) {
                            if (charCheck[i] != charSign[i]) {
                                validSign = false;
                                // Setting the index to the length ends the loop at the first
                                // mismatch.
                                i = charCheck.length;
                            }
                        }
                        // Returns at the first signer of equal length, so signers after it are
                        // never tried.
                        return validSign;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package counts as a mismatch.
            return false;
        }
        return false;
    }

    /**
     * Reports true only when an active network exists and the background check then succeeds. The
     * caller waits on get() for that result, at most three seconds.
     */
    public boolean HaveInternetConnection() {
        boolean connection = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            // A background check starts only when the platform reports an active, connected
            // network; otherwise false is returned without it.
            if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected()) {
                try {
                    // get blocks the calling thread for up to three seconds; a timeout, an
                    // interruption or a failure inside the task gives false.
                    connection = new FunctionsHelper.IsConnected().execute().get(3, TimeUnit.SECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    e.printStackTrace();
                    connection = false;
                }
            }
        }
        return connection;
    }

    public boolean UsbDebuggingEnabled() {
        // A setting that is absent reads as the default 0 and therefore counts as disabled.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    public boolean DeveloperOptionEnabled() {
        // Same rule as the USB debugging check: an absent value reads as 0 and gives false.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
    }

    /**
     * True if USB debugging is on, if either of the two listed package names is installed, or if
     * this process's memory map shows a .so or .jar path containing either of the two markers. The
     * map scan sits inside the loop over installed applications, so it runs once for each
     * application examined before a match is found.
     */
    public boolean DangerOfHooking() {
        if (UsbDebuggingEnabled())
            return true;

        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : applicationInfoList) {
            if (applicationInfo.packageName.equals("de.robv.android.xposed.installer") || applicationInfo.packageName.equals("com.saurik.substrate"))
                return true;

            // The maps file of this process lists its mapped files. The reader is closed by
            // try-with-resources, and any read error is logged before the loop moves on.
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/maps"))) {
                String line = reader.readLine();
                while ((line = reader.readLine()) != null) {
                    if (line.endsWith(".so") || line.endsWith(".jar")) {
                        // The path is the text after the last space; for example, "7f00-7f10 r-xp
                        // 00000000 fd:00 1234  /system/lib/libc.so" yields "/system/lib/libc.so".
                        int n = line.lastIndexOf(" ") + 1;
                        String path = line.substring(n);

                        if (path.contains("com.saurik.substrate") || path.contains("XposedBridge.jar"))
                            return true;
                    }

                }
            } catch (Exception e) {
                Log.wtf("HookDetection", e.toString());
            }
        }
        return false;
    }

    /**
     * Throws and catches an exception only to capture the current call stack, then finishes the
     * stored Activity when the stack shows a second ZygoteInit frame or one of three listed
     * framework method frames. It always returns an empty string, and the stored Context must be
     * an Activity.
     */
    public static String descriptCode() {
        try {
            throw new Exception("blah");
        } catch (Exception e) {
            // Finishes the activity when the call stack shows Xposed or Substrate frames
            Activity activity = (Activity) context;
            int zygoteInitCallCount = 0;
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {

                if (stackTraceElement.getClassName().equals("com.android.internal.os.ZygoteInit")) {
                    zygoteInitCallCount++;
                    // finish is called only when the count reaches exactly two; a third or later
                    // ZygoteInit frame does not call it again.
                    if (zygoteInitCallCount == 2)
                        activity.finish();
                }

                // Class and method names must both match exactly; a stack may trigger several of
                // these checks, each calling finish.
                if (stackTraceElement.getClassName().equals("com.saurik.substrate.MS$2")
                        && stackTraceElement.getMethodName().equals("invoked"))
                    activity.finish();

                if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge")
                        && stackTraceElement.getMethodName().equals("main"))
                    activity.finish();

                if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge")
                        && stackTraceElement.getMethodName().equals("handleHookedMethod"))
                    activity.finish();
            }
        }
        return "";
    }

    /**
     * Returns true on the first of three checks that matches, run in order: running processes of
     * other uids, services whose packages request any of three named permissions, then enabled
     * input methods. It returns false only when none matches.
     */
    public boolean EnableKeyloggerAndReaders() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null) {
            // The running-process list comes from the ActivityManager; a missing manager skips
            // this step.
            List<ActivityManager.RunningAppProcessInfo> listRunningProcess = activityManager.getRunningAppProcesses();
            for (int i = 0; i < listRunningProcess.size(); i++) {
                // The first process of another uid whose name differs from this package is sent
                // SIGNAL_KILL, and true is returned straight away without looking at the rest.
                if (!listRunningProcess.get(i).processName.equalsIgnoreCase(context.getApplicationContext().getPackageName())
                        && listRunningProcess.get(i).uid != android.os.Process.myUid()) {
                    android.os.Process.sendSignal(listRunningProcess.get(i).pid, android.os.Process.SIGNAL_KILL);
                    return true;
                }
            }
        }

        // Builds the service cache on first use; later calls reuse it.
        if (this.listServiceInfo == null) {
            ServiceOnDevice();
        }

        // Each cached service's package is looked up again. Packages with the system bit are
        // skipped here too, and a package that cannot be found is printed and passed over.
        for (ServiceInfo serviceInfo : this.listServiceInfo) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(serviceInfo.getServicePackage(), PackageManager.GET_PERMISSIONS);
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                    if (packageInfo.requestedPermissions != null) {
                        for (int permissionIndex = 0; permissionIndex < packageInfo.requestedPermissions.length; permissionIndex++) {
                            // The three permission names are compared case-insensitively, and the
                            // first match ends the method.
                            if (packageInfo.requestedPermissions[permissionIndex].equalsIgnoreCase("android.permission.ACCESS_SUPERUSER")
                                    || packageInfo.requestedPermissions[permissionIndex].equalsIgnoreCase("android.permission.REORDER_TASKS")
                                    || packageInfo.requestedPermissions[permissionIndex].equalsIgnoreCase("android.permission.READ_LOGS"))
                                return true;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The input-method service is taken from the application context, and only enabled methods
        // are listed.
        InputMethodManager imeManager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> listInputMethodInfos = null;
        if (imeManager != null) {
            listInputMethodInfos = imeManager.getEnabledInputMethodList();
            if (listInputMethodInfos != null) {
                for (InputMethodInfo method : listInputMethodInfos) {
                    // Any enabled input method whose label contains neither of the two listed
                    // names makes the result true. Labels are display text that loadLabel may
                    // localize, so the same keyboard can read differently in other languages.
                    if (!method.loadLabel(context.getPackageManager()).toString().contains("Google voice typing") && !method.loadLabel(context.getPackageManager()).toString().contains("Gboard")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
