/*
 * Runs XmlHttpAsynkTask and HttpClient against an in-process JDK HttpServer on the loopback
 * interface. The server answers only /names.xml; any other path gets the JDK server's default 404.
 * runToEnd starts a task and pumps Robolectric's main looper until the task reports FINISHED, so
 * the success or error callbacks that the task posts there get delivered. The tests check a parsed
 * result, repeated non-200 failures followed by a good load, and the plain status dispatch of
 * HttpClient.execute.
 */
package com.mirivan.android.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mirivan.android.common.http.exception.ParseContentException;
import com.mirivan.android.common.http.task.XmlHttpAsynkTask;
import com.mirivan.android.common.http.xml.IXmlHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.client.methods.HttpGet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class XmlHttpAsynkTaskTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the OS pick a free port, so url() must read the real port back from
        // getAddress(). The backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/names.xml", exchange -> {
            // The second name is padded with spaces. The first test expects "two", and
            // NamesHandler stores the value unchanged, so this checks that the text is trimmed
            // before endTag gets it.
            byte[] body = "<names><name>one</name><name> two </name></names>".getBytes("UTF-8");
            // Sends a fixed Content-Length equal to the byte count. The body must then be exactly
            // that long before close() ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once, so the next test's @Before can start its own
        // server on a fresh port.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Collects the trimmed text of each name element. */
    private static class NamesHandler implements IXmlHandler {
        List<String> names = new ArrayList<String>();

        public void startDocument() {
        }

        public void startTag(String localName, XmlPullParser xml) {
        }

        public void endTag(String localName, String value) {
            if ("name".equals(localName)) {
                names.add(value);
            }
        }

        public Object getResult() {
            return names;
        }
    }

    /**
     * Stops after 10 seconds even if the task never finishes. A timeout is not a failure here; the
     * assertions after the call report it instead.
     */
    private void runToEnd(XmlHttpAsynkTask<?> task) throws InterruptedException {
        task.startLoad();
        long until = System.currentTimeMillis() + 10000;
        while (task.getStatus() != android.os.AsyncTask.Status.FINISHED && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            // Each pass runs whatever the background thread has posted to the main looper by then.
            // Without this, success() and onParseContentException() would never run under
            // Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadsAndParsesADocumentFromTheServer() throws Exception {
        final AtomicReference<List<String>> result = new AtomicReference<List<String>>();
        runToEnd(new XmlHttpAsynkTask<List<String>>(url("/names.xml"), new NamesHandler()) {
            public void success(List<String> names) {
                result.set(names);
            }

            public void onParseContentException(ParseContentException ex) {
            }
        });

        assertEquals(List.of("one", "two"), result.get());
    }

    @Test
    public void aStatusOtherThan200IsReportedAsAParseErrorAndLaterLoadsStillWork() throws Exception {
        // Three failing loads in a row. Each one needs fresh holders, so a result left by an
        // earlier round can't satisfy this round's assertions.
        for (int i = 0; i < 3; i++) {
            final AtomicReference<ParseContentException> error = new AtomicReference<ParseContentException>();
            final AtomicReference<Object> success = new AtomicReference<Object>();
            runToEnd(new XmlHttpAsynkTask<List<String>>(url("/missing.xml"), new NamesHandler()) {
                public void success(List<String> names) {
                    success.set(names);
                }

                public void onParseContentException(ParseContentException ex) {
                    error.set(ex);
                }
            });

            assertNotNull(error.get());
            assertNull(success.get());
        }

        // Each failed reply must hand its connection back to the pool, or this load waits forever.
        loadsAndParsesADocumentFromTheServer();
    }

    @Test
    public void executeHandsEveryStatusOtherThan200Or403ToError() throws Throwable {
        final AtomicReference<Integer> error = new AtomicReference<Integer>();
        // Goes straight to HttpClient.execute with no task or looper involved. /missing.xml has no
        // context on the server, so the reply is 404, which must reach error() with that status.
        HttpClient.getInstance().execute(new HttpGet(url("/missing.xml")), new IHttpStatusHandle() {
            public void success(String body, Integer status) {
            }

            public void error(String body, Integer status) {
                error.set(status);
            }
        });

        assertEquals(Integer.valueOf(404), error.get());
    }
}
