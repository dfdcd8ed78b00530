/*
 * Stand-in for the Android platform's "AndroidCAStore" KeyStore, which Robolectric does not have.
 * Its load(null, null) reads the X.509 certificate files under the folder named by the system
 * property "androidcastore.dir": those in system/ get the alias "system:<file name>", those in
 * user/ the alias "user:<file name>". Only the members that InstalledCertificates calls do work.
 */
package com.zenvalix.securitylib.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

public final class AndroidCAStoreProvider extends Provider {

    public static final String DIR_PROPERTY = "androidcastore.dir";

    public AndroidCAStoreProvider() {
        super("AndroidCAStoreStub", "1.0", "Stand-in for Android's AndroidCAStore KeyStore");
        put("KeyStore.AndroidCAStore", CAStore.class.getName());
    }

    public static final class CAStore extends KeyStoreSpi {
        private final Map<String, Certificate> certificates = new TreeMap<>();

        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException, CertificateException {
            certificates.clear();
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (String kind : new String[]{"system", "user"}) {
                File[] files = new File(System.getProperty(DIR_PROPERTY), kind).listFiles();
                if (files == null)
                    continue;
                for (File file : files) {
                    try (InputStream in = new FileInputStream(file)) {
                        certificates.put(kind + ":" + file.getName(), factory.generateCertificate(in));
                    }
                }
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(certificates.keySet());
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return certificates.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return certificates.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return certificates.size();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return certificates.containsKey(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return false;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // This always returns null here. Android's AndroidCAStore returns the creation date of
            // the certificate file.
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            // This always returns null here. Android's store returns the alias of a stored
            // certificate that matches the argument.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }
}
