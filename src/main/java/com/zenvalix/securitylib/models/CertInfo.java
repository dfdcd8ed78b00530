/*
 * Describes a single certificate found on a device, tied to it by deviceId. The field types are
 * mixed. The version is a boxed Integer that may be null. The two flags are primitive booleans
 * that start out false. The dates, serial, SHA1 and public key are plain strings whose format
 * comes from the caller. The two flags are independent, so both may be true or both false.
 */
package com.zenvalix.securitylib.models;

public class CertInfo {
    private String deviceId;
    private String CertName;
    /**
     * Because the version is boxed, it can be null. A caller that unboxes it to int without
     * checking will throw a NullPointerException.
     */
    private Integer CertVersion;
    private String CertType;
    private String CertSigAlgName;
    private String CertSigAlgOID;
    /**
     * Both date fields are strings, so this class never compares them. Any ordering or expiry
     * check belongs to the caller.
     */
    private String CertNoBefore;
    private String CertNoAfter;
    private String CertSerial;
    private String CertSHA1;
    private String CertPublicKeyAlg;
    private String CertPublicKeyFormat;
    private String CertPublicKey;
    /**
     * With the no-argument constructor, both flags stay false until set.
     */
    private boolean CertSystem;
    private boolean CertUser;

    public CertInfo(){

    }

    /**
     * The signature takes twelve Strings, one Integer and two booleans. The trailing booleans,
     * like most of the Strings, can be swapped without a compile error.
     */
    public CertInfo(String deviceId, String certName, Integer certVersion, String certType, String certSigAlgName, String certSigAlgOID, String certNoBefore, String certNoAfter, String certSerial, String certSHA1, String certPublicKeyAlg, String certPublicKeyFormat, String certPublicKey, boolean certSystem, boolean certUser) {
        this.deviceId = deviceId;
        // The fields start with a capital letter and the parameters do not, so assignment works
        // without `this`. If a parameter were renamed to exactly match its field, the line would
        // assign the parameter to itself and leave the field unset.
        CertName = certName;
        CertVersion = certVersion;
        CertType = certType;
        CertSigAlgName = certSigAlgName;
        CertSigAlgOID = certSigAlgOID;
        CertNoBefore = certNoBefore;
        CertNoAfter = certNoAfter;
        CertSerial = certSerial;
        CertSHA1 = certSHA1;
        CertPublicKeyAlg = certPublicKeyAlg;
        CertPublicKeyFormat = certPublicKeyFormat;
        CertPublicKey = certPublicKey;
        CertSystem = certSystem;
        CertUser = certUser;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCertName() {
        return CertName;
    }

    public void setCertName(String certName) {
        CertName = certName;
    }

    /**
     * Returns null whenever no version was supplied.
     */
    public Integer getCertVersion() {
        return CertVersion;
    }

    public void setCertVersion(Integer certVersion) {
        CertVersion = certVersion;
    }

    public String getCertType() {
        return CertType;
    }

    public void setCertType(String certType) {
        CertType = certType;
    }

    public String getCertSigAlgName() {
        return CertSigAlgName;
    }

    public void setCertSigAlgName(String certSigAlgName) {
        CertSigAlgName = certSigAlgName;
    }

    public String getCertSigAlgOID() {
        return CertSigAlgOID;
    }

    public void setCertSigAlgOID(String certSigAlgOID) {
        CertSigAlgOID = certSigAlgOID;
    }

    public String getCertNoBefore() {
        return CertNoBefore;
    }

    public void setCertNoBefore(String certNoBefore) {
        CertNoBefore = certNoBefore;
    }

    public String getCertNoAfter() {
        return CertNoAfter;
    }

    public void setCertNoAfter(String certNoAfter) {
        CertNoAfter = certNoAfter;
    }

    public String getCertSerial() {
        return CertSerial;
    }

    public void setCertSerial(String certSerial) {
        CertSerial = certSerial;
    }

    public String getCertSHA1() {
        return CertSHA1;
    }

    public void setCertSHA1(String certSHA1) {
        CertSHA1 = certSHA1;
    }

    public String getCertPublicKeyAlg() {
        return CertPublicKeyAlg;
    }

    public void setCertPublicKeyAlg(String certPublicKeyAlg) {
        CertPublicKeyAlg = certPublicKeyAlg;
    }

    public String getCertPublicKeyFormat() {
        return CertPublicKeyFormat;
    }

    public void setCertPublicKeyFormat(String certPublicKeyFormat) {
        CertPublicKeyFormat = certPublicKeyFormat;
    }

    public String getCertPublicKey() {
        return CertPublicKey;
    }

    public void setCertPublicKey(String certPublicKey) {
        CertPublicKey = certPublicKey;
    }

    /**
     * The boolean accessors here use the is prefix, whereas ServiceInfo uses get for its flags.
     */
    public boolean isCertSystem() {
        return CertSystem;
    }

    public void setCertSystem(boolean certSystem) {
        CertSystem = certSystem;
    }

    public boolean isCertUser() {
        return CertUser;
    }

    public void setCertUser(boolean certUser) {
        CertUser = certUser;
    }
}
