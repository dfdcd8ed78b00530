package com.zenvalix.securitylib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.zenvalix.securitylib.helpers.ConstantsHelper;
import com.zenvalix.securitylib.helpers.FunctionsHelper;
import com.zenvalix.securitylib.models.InfoApps;
import com.scottyab.rootbeer.RootBeer;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Collects device security signals and caches the installed-app list on this instance; the store
 * filters read from that cache.
 */
public class SecurityData {
    private List<InfoApps> appList = new ArrayList<>();
    private Context context;

    public SecurityData(Context context) {
        this.context = context;
    }

    /**
     * Get all installed apps on the device including system apps
     *
     * @return List<InfoApps>
     * @see InfoApps
     */
    @SuppressLint("PackageManagerGetSignatures")
    public List<InfoApps> ListAllInstalledApps() {
//        if appList contain elements, we already used this function at some point,
//        then we don't need to check all apps on the device
        if (appList.size() == 0) {
            // The scan runs only while the cache is empty, so later calls return a snapshot and
            // miss apps installed or removed since. A device with no packages is rescanned on
            // every call.
            List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES | PackageManager.GET_PERMISSIONS);
            for (int i = 0; i < packs.size(); i++) {
                Drawable icon = null;
                boolean isSystem = false;
                if ((packs.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) { //application is a system app
                    isSystem = true;
                }

                try {
                    // If the package has vanished since it was listed, the icon stays null and the
                    // app is still added.
                    icon = context.getPackageManager().getApplicationIcon(packs.get(i).packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                boolean containsDangerousPermission = false;
                if (packs.get(i).requestedPermissions != null) {
                    for (int j = 0; j < packs.get(i).requestedPermissions.length; j++) {
                        if (Arrays.asList(ConstantsHelper.DangerousPermission).contains(packs.get(i).requestedPermissions[j])) {
                            containsDangerousPermission = true;
                            // Pushing j to the length ends the loop after the first dangerous
                            // permission is found.
                            j = packs.get(i).requestedPermissions.length;
                        }
                    }
                }
                // getInstallerPackageName can return null (for example for sideloaded apps). The
                // store filters treat null as unofficial.
                appList.add(new InfoApps(context.getPackageManager().getApplicationLabel(packs.get(i).applicationInfo).toString(),
                        packs.get(i).packageName, packs.get(i).versionCode,
                        packs.get(i).versionName, packs.get(i).applicationInfo.dataDir,
                        packs.get(i).applicationInfo.publicSourceDir, packs.get(i).applicationInfo.sourceDir,
                        FunctionsHelper.convertLongToDate(packs.get(i).firstInstallTime),
                        FunctionsHelper.convertLongToDate(packs.get(i).lastUpdateTime),
                        FunctionsHelper.sha1FromApp(packs.get(i).signatures), context.getPackageManager().getInstallerPackageName(packs.get(i).packageName),
                        icon, isSystem, packs.get(i).requestedPermissions, containsDangerousPermission));
            }
        }
        // This is the cached list itself, not a copy, so changes made by a caller alter what later
        // calls see.
        return appList;
    }

    /**
     * Get the list of non-system apps that were not installed from an official store (Google Play, Amazon, Galaxy Apps)
     * @return List<InfoApps> or null
     * @see InfoApps
     */
    public List<InfoApps> AppsInstalledUsingUnofficialStore() {
        // Fills the cache on first use. If it is still empty afterwards, the helper returns null.
        if (appList.size() == 0)
            ListAllInstalledApps();

        return getAppsNotInstalledUsingOfficialStore();
    }

    /**
     * get the list of non-system apps installed using an official store (Google Play, Amazon, Galaxy Apps)
     * @return List<InfoApps> or null
     * @see InfoApps
     */
    public List<InfoApps> AppsInstalledUsingOfficialStore() {
        if (appList.size() == 0)
            ListAllInstalledApps();

        return getAppsInstalledUsingOfficialStore();
    }

    /**
     * Check if the phone is rooted or not
     * Based on the RootBeer library
     * @return true if phone is rooted, else false
     */
    public boolean IsRoot() {
        // A new checker is built on every call; nothing is cached.
        return (new RootBeer(context).isRooted());
    }

    /**
     * Check whether a tunnel (tun0) or PPP (ppp0) network interface is up
     * @return true if such an interface is active, else false
     */
    public boolean CheckSniffer() {
        boolean result = false;
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.isUp()) {
                    // Only these exact names match, so tun1 or ppp1 are not reported.
                    if (intf.getName().equals("tun0") || intf.getName().equals("ppp0")) {
                        result = true;
                    }
                }
            }
        } catch (SocketException e) {
            // An enumeration failure is reported as no tunnel interface.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Check the build properties for values typical of emulators
     * @return true if the device looks like an emulator, else false
     */
    public boolean IsRunningEmulator() {
        // A single match is enough, except BRAND and DEVICE, which must both start with "generic".
        return (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.equals("google_sdk")
                || Build.HARDWARE.contains("goldfish"));
    }

    private List<InfoApps> getAppsInstalledUsingOfficialStore() {
        List<InfoApps> AppListInstalledOfficialStore = null;

        // Returns null for an empty cache; otherwise a list, possibly empty. System apps are never
        // included.
        if (appList.size() > 0) {
            AppListInstalledOfficialStore = new ArrayList<>(appList.size());

            for (InfoApps informationTemp : appList) {
                if (informationTemp.getInstallerPackageName() != null) {
                    // Only an installer named exactly as a store constant counts as that store.
                    if (informationTemp.getInstallerPackageName().equals(ConstantsHelper.GOOGLE_PLAY) ||
                            informationTemp.getInstallerPackageName().equals(ConstantsHelper.AMAZON_APP_STORE) ||
                            informationTemp.getInstallerPackageName().equals(ConstantsHelper.GALAXY_APPS)) {

                        if (!informationTemp.isSystemApp()) {
                            try {
                                // Callers get clones, so editing them leaves the cache unchanged.
                                // An app that fails to clone is left out.
                                AppListInstalledOfficialStore.add((InfoApps) informationTemp.clone());
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        return AppListInstalledOfficialStore;
    }

    private List<InfoApps> getAppsNotInstalledUsingOfficialStore() {
        List<InfoApps> AppListInstalledUnofficialStore = null;

        if (appList != null && appList.size() > 0) {
            AppListInstalledUnofficialStore = new ArrayList<>(appList.size());

            for (InfoApps informationTemp : appList) {
                // The empty branch is the official-store case. A null installer falls through to
                // unofficial.
                if (informationTemp.getInstallerPackageName() != null && (
                        informationTemp.getInstallerPackageName().equals(ConstantsHelper.GOOGLE_PLAY)
                                || informationTemp.getInstallerPackageName().equals(ConstantsHelper.AMAZON_APP_STORE)
                                || informationTemp.getInstallerPackageName().equals(ConstantsHelper.GALAXY_APPS))) {

                } else {
                    if (!informationTemp.isSystemApp()) {
                        try {
                            AppListInstalledUnofficialStore.add((InfoApps) informationTemp.clone());
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return AppListInstalledUnofficialStore;
    }
}
