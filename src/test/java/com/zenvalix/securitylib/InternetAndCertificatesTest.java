/*
 * Robolectric tests for SecurityData's internet check and its listing of installed CA
 * certificates. The internet test aims the check at a loopback server through the static
 * ConstantsHelper settings and switches the active network of the shadowed ConnectivityManager on
 * and off. The certificate tests register AndroidCAStoreProvider so that an "AndroidCAStore"
 * KeyStore exists, reading the certificate files under the castore test resources. setUp fixes the
 * default time zone to UTC, and tearDown restores it and removes the provider so later tests start
 * without either.
 */
package com.zenvalix.securitylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.zenvalix.securitylib.helpers.ConstantsHelper;
import com.zenvalix.securitylib.models.CertInfo;
import com.zenvalix.securitylib.stubs.AndroidCAStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Security;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InternetAndCertificatesTest {
    /**
     * Read when the instance is built, before setUp changes the zone; JUnit builds a new instance
     * for each test.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private Application app;
    private ConnectivityManager connectivityManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        connectivityManager = app.getSystemService(ConnectivityManager.class);
        // The NotBefore and NotAfter strings expected in the certificate test are UTC times and
        // only match under this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
        // Security.removeProvider does nothing when the provider was never added. Removing it
        // keeps the store from appearing in installedCertificatesIsNullWithoutTheStore when that
        // test runs later.
        Security.removeProvider("AndroidCAStoreStub");
    }

    private void setNetwork(boolean connected) {
        // Passing null leaves the device with no active network.
        shadowOf(connectivityManager).setActiveNetworkInfo(connected ? TestDevice.wifi(true) : null);
    }

    @Test
    public void haveInternetConnectionConnectsToTheConfiguredHostAndPort() throws Exception {
        // Port 0 lets the system choose a free port. The socket is bound to loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ConstantsHelper.INTERNET_CHECK_HOST = "127.0.0.1";
            ConstantsHelper.INTERNET_CHECK_PORT = server.getLocalPort();
            setNetwork(true);
            assertTrue(new SecurityData(app).HaveInternetConnection());

            // Without a connected network the check gives false, though the server is listening.
            setNetwork(false);
            assertFalse(new SecurityData(app).HaveInternetConnection());

            // While another task of the app holds AsyncTask's executor, the caller does not wait on it.
            setNetwork(true);
            // The latch holds a task on AsyncTask's serial executor for up to 10 seconds.
            CountDownLatch busy = new CountDownLatch(1);
            AsyncTask.execute(() -> {
                try {
                    busy.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            });
            long start = System.nanoTime();
            assertFalse(new SecurityData(app).HaveInternetConnection());
            // The 5 second bound is half of the 10 seconds the blocked task may hold the executor,
            // so a check queued behind that task would fail here.
            assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));
            // Releases the blocked task so it does not keep the executor busy into later tests.
            busy.countDown();
        }
        // Nothing listens on the port any more.
        setNetwork(true);
        // The try-with-resources block has closed the server, so the connection attempt is
        // refused.
        assertFalse(new SecurityData(app).HaveInternetConnection());
    }

    @Test
    public void installedCertificatesListsTheCAStoreOnceEach() throws Exception {
        // Converting the resource URL through toURI turns escaped characters, such as spaces, back
        // into a plain file path.
        System.setProperty(AndroidCAStoreProvider.DIR_PROPERTY,
                new File(getClass().getClassLoader().getResource("castore").toURI()).getPath());
        Security.addProvider(new AndroidCAStoreProvider());

        List<CertInfo> certificates = new SecurityData(app).InstalledCertificates();

        // The provider keeps aliases in a TreeMap, so "system:release.der" sorts before
        // "user:debug.der" and the release certificate comes first.
        assertEquals(2, certificates.size());
        CertInfo release = certificates.get(0);
        assertEquals("CN=Zenvalix Release,O=Zenvalix,C=US", release.getCertName());
        assertEquals("4660", release.getCertSerial());
        assertEquals("2026-12-17 16:42:05", release.getCertNoBefore());
        assertEquals("2056-12-09 16:42:05", release.getCertNoAfter());
        // Each byte is written in hex without a leading zero, so a byte of value 15 appears as "f"
        // between "be" and "8d".
        assertEquals("7d:1d:fe:a5:54:11:b0:6d:eb:8c:38:29:2c:9d:57:be:f:8d:36:41", release.getCertSHA1());
        // release.der lies under castore/system and debug.der under castore/user, which sets the
        // system and user flags expected here.
        assertTrue(release.isCertSystem() && !release.isCertUser());
        CertInfo debug = certificates.get(1);
        assertEquals("CN=Android Debug,O=Android,C=US", debug.getCertName());
        assertEquals("1", debug.getCertSerial());
        assertEquals("c6:cf:86:98:78:20:77:c6:40:48:98:ac:d:f6:f:8d:e0:3d:69:1a", debug.getCertSHA1());
        assertTrue(debug.isCertUser() && !debug.isCertSystem());
    }

    @Test
    public void installedCertificatesIsNullWithoutTheStore() {
        // Without the provider there is no AndroidCAStore KeyStore, and the expected result is
        // null rather than an empty list.
        assertNull(new SecurityData(app).InstalledCertificates());
    }
}
