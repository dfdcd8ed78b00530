/*
 * Holds one device's connection readings, keyed by a device id, and is filled either through the
 * no-argument constructor and its setters or through the all-argument constructor. Every value is
 * stored as a String, including frequency and speed, so nothing here parses or converts units.
 * Whoever fills the object decides the format. No field is validated, so null is accepted
 * anywhere.
 */
package com.zenvalix.securitylib.models;

public class CXNInfo {

    /**
     * Links the record to a device. CertInfo carries the same field, but ServiceInfo does not.
     */
    private String deviceId;
    private String CXNName;
    private String CXNIp;
    private String CXNMacAddress;
    /**
     * The two DNS values live in two fixed slots rather than a list, so a third server has nowhere
     * to go.
     */
    private String CXNDNS1;
    private String CXNDNS2;
    private String CXNGateway;
    private String CXNNetMask;
    private String CXNServerAddress;
    private String CXNBSSID;
    private String CXNFrequency;
    private String CXNSpeed;
    /**
     * Like every other reading here, this is kept as raw text with no numeric range enforced.
     */
    private String CXNRSI;

    /**
     * Leaves every field null until a setter assigns it.
     */
    public CXNInfo() {

    }

    /**
     * All thirteen parameters are Strings, so swapping two arguments still compiles and silently
     * stores values in the wrong fields. The argument order follows the field declaration order.
     */
    public CXNInfo(String deviceId, String CXNName, String CXNIp, String CXNMacAddress, String CXNDNS1, String CXNDNS2, String CXNGateway, String CXNNetMask, String CXNServerAddress, String CXNBSSID, String CXNFrequency, String CXNSpeed, String CXNRSI) {
        this.deviceId = deviceId;
        this.CXNName = CXNName;
        this.CXNIp = CXNIp;
        this.CXNMacAddress = CXNMacAddress;
        this.CXNDNS1 = CXNDNS1;
        this.CXNDNS2 = CXNDNS2;
        this.CXNGateway = CXNGateway;
        this.CXNNetMask = CXNNetMask;
        this.CXNServerAddress = CXNServerAddress;
        this.CXNBSSID = CXNBSSID;
        this.CXNFrequency = CXNFrequency;
        this.CXNSpeed = CXNSpeed;
        this.CXNRSI = CXNRSI;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCXNName() {
        return CXNName;
    }

    public void setCXNName(String CXNName) {
        this.CXNName = CXNName;
    }

    public String getCXNIp() {
        return CXNIp;
    }

    /**
     * Setters store whatever they receive, including null or empty strings, without any check.
     */
    public void setCXNIp(String CXNIp) {
        this.CXNIp = CXNIp;
    }

    public String getCXNMacAddress() {
        return CXNMacAddress;
    }

    public void setCXNMacAddress(String CXNMacAddress) {
        this.CXNMacAddress = CXNMacAddress;
    }

    public String getCXNDNS1() {
        return CXNDNS1;
    }

    public void setCXNDNS1(String CXNDNS1) {
        this.CXNDNS1 = CXNDNS1;
    }

    public String getCXNDNS2() {
        return CXNDNS2;
    }

    public void setCXNDNS2(String CXNDNS2) {
        this.CXNDNS2 = CXNDNS2;
    }

    public String getCXNGateway() {
        return CXNGateway;
    }

    public void setCXNGateway(String CXNGateway) {
        this.CXNGateway = CXNGateway;
    }

    public String getCXNNetMask() {
        return CXNNetMask;
    }

    public void setCXNNetMask(String CXNNetMask) {
        this.CXNNetMask = CXNNetMask;
    }

    public String getCXNServerAddress() {
        return CXNServerAddress;
    }

    public void setCXNServerAddress(String CXNServerAddress) {
        this.CXNServerAddress = CXNServerAddress;
    }

    public String getCXNBSSID() {
        return CXNBSSID;
    }

    public void setCXNBSSID(String CXNBSSID) {
        this.CXNBSSID = CXNBSSID;
    }

    public String getCXNFrequency() {
        return CXNFrequency;
    }

    public void setCXNFrequency(String CXNFrequency) {
        this.CXNFrequency = CXNFrequency;
    }

    public String getCXNSpeed() {
        return CXNSpeed;
    }

    public void setCXNSpeed(String CXNSpeed) {
        this.CXNSpeed = CXNSpeed;
    }

    public String getCXNRSI() {
        return CXNRSI;
    }

    public void setCXNRSI(String CXNRSI) {
        this.CXNRSI = CXNRSI;
    }
}
