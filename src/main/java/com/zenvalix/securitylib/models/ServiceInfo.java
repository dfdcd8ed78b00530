/*
 * Records one service's name, package, class name, two timing strings and four flags. Unlike
 * CXNInfo and CertInfo, it has no deviceId, so any link to a device must come from whatever object
 * contains it. The timing values are strings, left unparsed.
 */
package com.zenvalix.securitylib.models;

public class ServiceInfo {
    /**
     * Field names begin with a capital letter, which lets the constructor and setters assign them
     * without `this`.
     */
    private String ServiceName;
    private String ServicePackage;
    private String ServiceClassName;
    private String ServiceActiveSince;
    private String ServiceLastActiveTime;
    private boolean ServiceForeground;
    private boolean ServiceStarted;
    /**
     * The two permission flags are set independently. Nothing makes the extra flag imply the plain
     * one.
     */
    private boolean ServiceHaveDangerousPermission;
    private boolean ServiceHaveExtraDangerousPermission;

    public ServiceInfo(){

    }

    /**
     * Five Strings come first, then four booleans. Passing the booleans in the wrong order still
     * compiles.
     */
    public ServiceInfo(String serviceName, String servicePackage, String serviceClassName, String serviceActiveSince, String serviceLastActiveTime, boolean serviceForeground, boolean serviceStarted, boolean serviceHaveDangerousPermission, boolean serviceHaveExtraDangerousPermission) {
        ServiceName = serviceName;
        ServicePackage = servicePackage;
        ServiceClassName = serviceClassName;
        ServiceActiveSince = serviceActiveSince;
        ServiceLastActiveTime = serviceLastActiveTime;
        ServiceForeground = serviceForeground;
        ServiceStarted = serviceStarted;
        ServiceHaveDangerousPermission = serviceHaveDangerousPermission;
        ServiceHaveExtraDangerousPermission = serviceHaveExtraDangerousPermission;
    }

    public String getServiceName() {
        return ServiceName;
    }

    public void setServiceName(String serviceName) {
        ServiceName = serviceName;
    }

    public String getServicePackage() {
        return ServicePackage;
    }

    public void setServicePackage(String servicePackage) {
        ServicePackage = servicePackage;
    }

    public String getServiceClassName() {
        return ServiceClassName;
    }

    public void setServiceClassName(String serviceClassName) {
        ServiceClassName = serviceClassName;
    }

    public String getServiceActiveSince() {
        return ServiceActiveSince;
    }

    public void setServiceActiveSince(String serviceActiveSince) {
        ServiceActiveSince = serviceActiveSince;
    }

    public String getServiceLastActiveTime() {
        return ServiceLastActiveTime;
    }

    public void setServiceLastActiveTime(String serviceLastActiveTime) {
        ServiceLastActiveTime = serviceLastActiveTime;
    }

    /**
     * Boolean accessors in this class use the get prefix, so callers write getServiceForeground()
     * rather than an is form.
     */
    public boolean getServiceForeground() {
        return ServiceForeground;
    }

    public void setServiceForeground(boolean serviceForeground) {
        ServiceForeground = serviceForeground;
    }

    public boolean getServiceStarted() {
        return ServiceStarted;
    }

    public void setServiceStarted(boolean serviceStarted) {
        ServiceStarted = serviceStarted;
    }

    public boolean getServiceHaveDangerousPermission() {
        return ServiceHaveDangerousPermission;
    }

    public void setServiceHaveDangerousPermission(boolean serviceHaveDangerousPermission) {
        ServiceHaveDangerousPermission = serviceHaveDangerousPermission;
    }

    public boolean getServiceHaveExtraDangerousPermission() {
        return ServiceHaveExtraDangerousPermission;
    }

    public void setServiceHaveExtraDangerousPermission(boolean serviceHaveExtraDangerousPermission) {
        ServiceHaveExtraDangerousPermission = serviceHaveExtraDangerousPermission;
    }
}
