/*
 * Tests the data update against files served by the JDK's HttpServer on 127.0.0.1. Each test
 * points the system properties update.mirror1 and update.mirror2 at one or two servers and starts
 * the app. It waits through settle until UpdateChecker's OkHttp calls finish, then checks the
 * static state UpdateChecker leaves: the offered and installed versions, the chosen base URL and
 * the stored config values. pressUpdate accepts the offer and expects the app to call
 * System.exit(0), which a temporary security manager turns into an exception. Servers and mirror
 * properties are undone after each test, and every request path lands in one shared log.
 */
package com.jalvovia.metromanbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.jalvovia.metromanbj.arrival.ArrivalInfo;
import com.jalvovia.metromanbj.data.AppSettings;
import com.jalvovia.metromanbj.data.DataFiles;
import com.jalvovia.metromanbj.data.UpdateChecker;
import com.jalvovia.metromanbj.ui.fragment.SearchFragment;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The data update against stubs/update-server served on 127.0.0.1, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * A relative path, so it is resolved against the working directory the tests run in.
     */
    private static final File SERVER = new File("stubs/update-server");
    private static final String ZIP = "/v202005/bj/20200601.zip";
    private static final String CONFIG = "/v202005/config202006google.json";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<HttpServer> servers = new ArrayList<>();
    /**
     * Synchronized because the server handlers add to it on the server's own thread while the test
     * thread reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        // Static, so it is set before each test rather than carried over from whatever an earlier
        // test left.
        UpdateChecker.firstRun = true;
    }

    @After
    public void tearDown() {
        // Clearing the mirrors and stopping servers at once keeps one test's endpoints from
        // leaking into the next.
        System.clearProperty("update.mirror1");
        System.clearProperty("update.mirror2");
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    @Test
    public void offersNewerDataDownloadsItAndUsesItAfterRestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String server = serve(SERVER);
        mirrors(server, server);
        MainActivity activity = TestHost.start();
        settle();
        ArrivalInfo update = UpdateChecker.pendingUpdate;
        assertEquals(20200601, (int) update.offeredVersion);
        assertEquals(20200501, (int) update.installedVersion);
        assertTrue(update.isUpdateAvailable());
        assertEquals(server, UpdateChecker.currentBaseUrl());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // These values come from the served config file and are stored under the preferences keys
        // checked here.
        assertEquals(1, prefs.getInt("KEY_CONFIG_MM_202005", 0));
        assertEquals(10, prefs.getInt("KEY_CONFIG_TRATIO_202005", 0));

        pressUpdate(activity);
        assertTrue(requests.contains(server + ZIP));
        // Accepting the update fetched the zip and queued MainActivity to start again.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // A second launch in the same test stands for the restart. It must now load data from the
        // unpacked 20200601 folder under the app's files directory.
        TestHost.start();
        settle();
        assertEquals(new File(app.getFilesDir(), "v202005/bj/20200601").getAbsolutePath(), DataFiles.dataPath);
        assertEquals(10, AppSettings.transferRatio);
        assertEquals(20200601, (int) UpdateChecker.pendingUpdate.installedVersion);
        assertFalse(UpdateChecker.pendingUpdate.isUpdateAvailable());
        // 20200601's fare table charges 5 from Fuxingmen to Jianguomen (4 in the bundled 20200501).
        assertEquals("5", TestHost.plan("BJS0001", "BJS0004", "202006010800", 1, 0).get(0).fare);
    }

    @Test
    public void fallsBackToSecondMirrorWhenFirstFails() throws Exception {
        String server = serve(SERVER);
        // The first mirror serves the empty temporary folder, so every request to it gets a 404
        // and the app must use the second mirror.
        mirrors(serve(folder.getRoot()), server);
        TestHost.start();
        settle();
        assertEquals(server, UpdateChecker.currentBaseUrl());
        assertEquals(20200601, (int) UpdateChecker.pendingUpdate.offeredVersion);

        int closed;
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // there. The first mirror then fails by refused connection rather than by a 404.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        mirrors("http://127.0.0.1:" + closed, server);
        MainActivity activity = TestHost.start();
        settle();
        assertEquals(server, UpdateChecker.currentBaseUrl());
        pressUpdate(activity);
        assertTrue(requests.contains(server + ZIP));
        // Across both launches the config file is never requested from the second mirror, even
        // though the offer and the zip come from it.
        assertFalse(requests.contains(server + CONFIG));
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "v202005/bj/20200601/station.csv").isFile());
    }

    @Test
    public void ignoresTenLineVersionFileAndBadConfig() throws Exception {
        List<String> lines = Files.readAllLines(new File(SERVER, "v202005/version.txt").toPath());
        File dir = folder.newFolder("v202005");
        // Keeps only the first ten lines of the real version file. The config holds just app and
        // mm, and with these no update is offered. The mm key then reads 0: it is neither the
        // missing-key default of -1 nor the file's 1.
        Files.write(new File(dir, "version.txt").toPath(), lines.subList(0, 10));
        Files.write(new File(dir, "config202006google.json").toPath(), "[{\"app\": \"bj\", \"mm\": 1}]".getBytes());
        String server = serve(folder.getRoot());
        mirrors(server, server);
        TestHost.start();
        settle();
        assertEquals(server, UpdateChecker.currentBaseUrl());
        assertNull(UpdateChecker.pendingUpdate);
        assertTrue(requests.contains(server + CONFIG));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals(0, prefs.getInt("KEY_CONFIG_MM_202005", -1));
    }

    /** Serves the folder's files on 127.0.0.1 (404 when missing) and logs each request as base + path. */
    private String serve(File root) throws Exception {
        // Port 0 lets the system pick a free port. A backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(base + path);
            File file = new File(root, path);
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 tells HttpServer there is no body. This covers a missing file, sent
            // as 404, and also an empty file that exists, sent as 200.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        servers.add(server);
        return base;
    }

    private static void mirrors(String first, String second) {
        System.setProperty("update.mirror1", first);
        System.setProperty("update.mirror2", second);
    }

    /** Waits until UpdateChecker's calls, and the calls they start, are done; then runs what they posted. */
    private static void settle() throws Exception {
        Field field = UpdateChecker.class.getDeclaredField("httpClient");
        field.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) field.get(null)).dispatcher();
        // Polls the private client's dispatcher every 50 ms for up to 200 rounds, about 10
        // seconds, until nothing is running or queued. It then idles the main looper so the
        // callbacks those calls posted run. Calls started by those callbacks need another settle.
        for (int wait = 0; wait < 200 && calls.runningCallsCount() + calls.queuedCallsCount() > 0; wait++) {
            Thread.sleep(50);
        }
        TestHost.idle();
    }

    /** Takes the Search tab's offer as the user does; the restart's System.exit is stopped. */
    private static void pressUpdate(MainActivity activity) throws Exception {
        // When needUpdate is set, the offer appears through the Search fragment's onVisible, which
        // is called directly here.
        if (UpdateChecker.needUpdate) {
            TestHost.shown(activity, SearchFragment.class).onVisible();
            TestHost.idle();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Permits every permission check but exit, which becomes a SecurityException carrying the
        // status. The exit then ends only the click chain inside the try.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestHost.idle();
            settle();
            // fail throws an AssertionError, not a SecurityException, so the catch below does not
            // absorb it.
            fail("the update did not restart the app");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removed in finally so later tests, and the JVM's own exit, are no longer blocked.
            System.setSecurityManager(null);
        }
    }
}
