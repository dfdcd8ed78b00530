/*
 * Checks that InfoAppThreat posts one JSON document per installed app to the server and reports
 * each response through ResponseInterface. A MockWebServer answers the requests, and BASE_URL is
 * pointed at it before each test. The callback appends "ok <code>" or "error <code>" to a list
 * that the assertions compare. The callbacks arrive on the main looper, so the test pumps that
 * looper while it waits.
 */
package com.zenvalix.securitylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zenvalix.securitylib.helpers.ConstantsHelper;
import com.zenvalix.securitylib.sync.ResponseInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class InfoAppThreatTest {
    /**
     * A response body whose result field is "created", which is the only value reported as
     * success.
     */
    private static final String CREATED = "{\"_index\":\"aplicacion\",\"_type\":\"doc\",\"result\":\"created\",\"_shards\":{\"total\":2,\"successful\":1,\"failed\":0}}";

    private final MockWebServer server = new MockWebServer();
    private final List<String> callbacks = new ArrayList<>();
    private final ResponseInterface callback = new ResponseInterface() {
        @Override
        public void returnResponseService(int serviceResponse) {
            callbacks.add("ok " + serviceResponse);
        }

        @Override
        public void errorResponseService(int serviceResponse) {
            callbacks.add("error " + serviceResponse);
        }
    };
    private Application app;

    @Before
    public void startServer() throws Exception {
        server.start();
        // The static BASE_URL must be set before SecurityData sends anything. url("/") ends with a
        // slash, as the constant requires.
        ConstantsHelper.BASE_URL = server.url("/").toString();
        app = RuntimeEnvironment.getApplication();
        TestDevice.signOwnPackage(app, TestDevice.RELEASE_CERT);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Runs the main looper and waits 25 ms per round, for up to 400 rounds, which is about 10 s.
     * It returns without failing when time runs out, so the assertions that follow report any
     * missing callbacks.
     */
    private void awaitCallbacks(int count) throws InterruptedException {
        for (int i = 0; i < 400 && callbacks.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void postsEveryAppAndReportsEachCreatedDocument() throws Exception {
        TestDevice.install(app, "com.example.one", null, 0);
        // Together with the app's own package this makes three apps, so three responses are
        // queued, one for each POST.
        TestDevice.install(app, "com.example.two", "com.android.vending", 0);
        for (int i = 0; i < 3; i++)
            server.enqueue(new MockResponse().setResponseCode(201).setBody(CREATED));

        new SecurityData(app).InfoAppThreat(callback);
        awaitCallbacks(3);

        assertEquals(List.of("ok 900", "ok 900", "ok 900"), callbacks);
        Set<String> posted = new TreeSet<>();
        for (int i = 0; i < 3; i++) {
            RecordedRequest request = server.takeRequest();
            assertEquals("POST /aplicacion/doc/ HTTP/1.1", request.getRequestLine());
            String body = request.getBody().readUtf8();
            // The icon field is transient, so Gson leaves it out and the body must not mention it.
            assertFalse(body.contains("icon"));
            // Takes the value of packageName from each body. The names are compared as a set, so
            // the order in which requests arrive does not matter.
            posted.add(body.replaceAll(".*\"packageName\":\"([^\"]+)\".*", "$1"));
        }
        assertEquals(new TreeSet<>(List.of(app.getPackageName(), "com.example.one", "com.example.two")), posted);
    }

    @Test
    public void reportsAnErrorForAnotherResultAndForAFailedRequest() throws Exception {
        SecurityData securityData = new SecurityData(app);
        // Only the app's own package is installed here, so each call posts once. A result of
        // "updated" with status 200 must still be reported as an error.
        server.enqueue(new MockResponse().setBody("{\"result\":\"updated\"}"));
        securityData.InfoAppThreat(callback);
        awaitCallbacks(1);
        assertEquals(List.of("error 900"), callbacks);

        // Status 500 fails the request itself, so the error callback runs through the failure
        // path, again with code 900.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        securityData.InfoAppThreat(callback);
        awaitCallbacks(2);
        assertEquals(List.of("error 900", "error 900"), callbacks);
    }
}
