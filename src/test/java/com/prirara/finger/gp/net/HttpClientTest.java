/*
 * Starts a local HTTP server that echoes each request back as "METHOD content-type body" and
 * points the saved server URL at it. The tests then check three things: which content type
 * HttpClient sends for each kind of body, that failures come back as null, and what server URL is
 * used when none is saved. The server is rebuilt before each test and stopped after it, so no test
 * sees another's server.
 */
package com.prirara.finger.gp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.utils.UserPrefs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/** Requests as the request classes make them: on the app executor, to the configured server. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the URL is saved, so
        // parallel runs never fight over a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes "METHOD content-type body"; /missing answers 404.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The whole request body is drained until read() gives -1 before the answer is
                // built.
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    body.write(b);
                }
                // A GET carries no Content-Type, so getFirst gives null and the echo reads "GET
                // null " (note the trailing space, because the body is empty).
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                byte[] answer = (exchange.getRequestMethod() + " " + type + " " + body.toString("UTF-8")).getBytes("UTF-8");
                // Any path ending in "missing" answers 404, which lets failuresAnswerNull test an
                // HTTP error without a dead server.
                int code = exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200;
                exchange.sendResponseHeaders(code, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        context = RuntimeEnvironment.getApplication();
        // commit() rather than apply() writes the URL synchronously, so getServerUrl already sees
        // it when a test starts.
        context.getSharedPreferences(UserPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(UserPrefs.KEY_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Runs the call on the application's executor and blocks on get(), so the assertion sees the
     * result; an exception in the call surfaces as ExecutionException.
     */
    private String onExecutor(Callable<String> call) throws Exception {
        return MagicApplication.getInstance().executor.submit(call).get();
    }

    @Test
    public void postsJsonOrFormByBodyAndGets() throws Exception {
        final String base = UserPrefs.getServerUrl(context);
        // The non-ASCII nick checks the UTF-8 round trip, since the server decodes the body as
        // UTF-8 before echoing it.
        assertEquals("POST application/json {\"nick\":\"名字\"}", onExecutor(new Callable<String>() {
            @Override
            public String call() {
                return HttpClient.post(base + "magic/praise", "{\"nick\":\"名字\"}");
            }
        }));
        assertEquals("POST application/x-www-form-urlencoded &token=t1", onExecutor(new Callable<String>() {
            @Override
            public String call() {
                return HttpClient.post(base + "magic/praise", "&token=t1");
            }
        }));
        // These calls run on the test thread itself, not on the executor.
        assertEquals("POST application/json [1]", HttpClient.postJson(base + "x", "[1]"));
        assertEquals("POST application/x-www-form-urlencoded a=1", HttpClient.postForm(base + "x", "a=1"));
        assertEquals("GET null ", HttpClient.get(base + "magic/top?page=0"));
    }

    @Test
    public void failuresAnswerNull() {
        String base = UserPrefs.getServerUrl(context);
        // A 404 answer gives null.
        assertNull(HttpClient.get(base + "missing"));
        // Once the server is stopped the connection fails, and post gives null too.
        server.stop(0);
        assertNull(HttpClient.post(base + "magic/praise", "{}"));
    }

    @Test
    public void serverUrlDefaultsToResource() {
        // With the preferences cleared no URL is stored, so getServerUrl falls back to its
        // built-in default.
        context.getSharedPreferences(UserPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("http://127.0.0.1:8080/", UserPrefs.getServerUrl(context));
    }
}
