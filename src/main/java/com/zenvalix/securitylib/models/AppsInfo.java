/*
 * Holds one installed app's details for a device, filled once through the constructor and read
 * back through getters, with no setters. Two boolean flags record separately whether the app asks
 * for any permission from each of two risk lists. Tests read these objects from SecurityData's app
 * listings, so each field's meaning there follows from what those listings store.
 */
package com.zenvalix.securitylib.models;

import android.graphics.drawable.Drawable;

/**
 * One installed app for a device. The icon is transient, so Gson leaves it out of the JSON.
 */
public class AppsInfo implements Cloneable {
    private String deviceId;
    private String appName;
    private String packageName;
    private int versionCode;
    private String versionName;
    private String dataDir;
    private String publicSourceDir;
    private String sourceDir;
    private String firstInstallTime;
    private String lastUpdateTime;
    private String sha1;
    /**
     * The raw certificate bytes. In the tests, the colon-separated upper-case hex in sha1
     * corresponds to these bytes.
     */
    private byte[] certificate;
    private String installerPackageName;
    private transient Drawable icon;
    private boolean systemApp;
    /**
     * The permissions in the order the package declares them. For example, CAMERA then INTERNET
     * stays in that order.
     */
    private String[] permissions;
    /**
     * The two flags are independent. An app holding only SYSTEM_ALERT_WINDOW has the extra flag
     * set and this one clear.
     */
    private boolean haveDangerousPermission;
    private boolean haveExtraDangerousPermission;

    /**
     * Takes every field in declaration order and stores the references as given, so the arrays are
     * shared with the caller rather than copied.
     */
    public AppsInfo(String deviceId, String appName, String packageName, int versionCode, String versionName, String dataDir, String publicSourceDir, String sourceDir, String firstInstallTime, String lastUpdateTime, String sha1, byte[] certificate, String installerPackageName, Drawable icon, boolean systemApp, String[] permissions, boolean haveDangerousPermission, boolean haveExtraDangerousPermission) {
        this.deviceId = deviceId;
        this.appName = appName;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.dataDir = dataDir;
        this.publicSourceDir = publicSourceDir;
        this.sourceDir = sourceDir;
        this.firstInstallTime = firstInstallTime;
        this.lastUpdateTime = lastUpdateTime;
        this.sha1 = sha1;
        this.certificate = certificate;
        this.installerPackageName = installerPackageName;
        this.icon = icon;
        this.systemApp = systemApp;
        this.permissions = permissions;
        this.haveDangerousPermission = haveDangerousPermission;
        this.haveExtraDangerousPermission = haveExtraDangerousPermission;
    }

    /**
     * Relies on Object.clone, which copies only the fields themselves. The clone therefore shares
     * the certificate and permissions arrays with the original, so writing into either array is
     * visible through both objects.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDataDir() {
        return dataDir;
    }

    public String getPublicSourceDir() {
        return publicSourceDir;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public String getFirstInstallTime() {
        return firstInstallTime;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getSha1() {
        return sha1;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public String getInstallerPackageName() {
        return installerPackageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public boolean isHaveDangerousPermission() {
        return haveDangerousPermission;
    }

    public boolean isHaveExtraDangerousPermission() {
        return haveExtraDangerousPermission;
    }
}
