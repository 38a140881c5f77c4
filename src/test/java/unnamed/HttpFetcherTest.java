/*
 * Checks that HttpFetcher reports each fetch to a Handler as messages: what 0 on start, then
 * either 2 with the body or 1 with an IOException. A local HttpServer serves a fixed two-line
 * body, but each response must first take a permit from gate, so a test can hold replies back. The
 * handler's thread records each message's what and obj in got, and next() reads them from there.
 */
package unnamed;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.HandlerThread;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpFetcherTest {
    /**
     * The handler's looper thread fills this and the test thread drains it, so a blocking queue
     * carries messages between the two threads.
     */
    private final BlockingQueue<Object[]> got = new LinkedBlockingQueue<>();
    /**
     * With 100 permits, ordinary tests get replies without waiting. Draining the permits stalls
     * every response until one is released.
     */
    private final Semaphore gate = new Semaphore(100);
    private HttpServer server;
    private Handler handler;

    @Before
    public void setUp() throws IOException {
        // RequestQueue is one shared instance, so entries left by an earlier test would skew the
        // counts checked below.
        RequestQueue.getInstance().queued.clear();
        RequestQueue.getInstance().running.clear();
        HandlerThread thread = new HandlerThread("fetch");
        thread.start();
        handler = new Handler(thread.getLooper(), m -> got.add(new Object[] {m.what, m.obj}));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            gate.acquireUninterruptibly();
            byte[] body = "hello\nworld".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        handler.getLooper().quit();
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private Object[] next() throws InterruptedException {
        // The 20-second bound makes a missing message fail the test instead of hanging it.
        Object[] m = got.poll(20, TimeUnit.SECONDS);
        assertNotNull("no message", m);
        return m;
    }

    @Test
    public void fetchGivesStartThenBody() throws Exception {
        new HttpFetcher(handler).fetch(url());
        assertEquals(0, next()[0]);
        Object[] done = next();
        assertEquals(2, done[0]);
        // The served newline is absent, so the lines come back joined.
        assertEquals("helloworld", done[1]);
    }

    @Test
    public void closedPortGivesStartThenException() throws Exception {
        // Binding a port and then closing it gives a port with no listener, so the connection
        // fails.
        ServerSocket socket = new ServerSocket(0, 0, java.net.InetAddress.getLoopbackAddress());
        int port = socket.getLocalPort();
        socket.close();
        new HttpFetcher(handler).fetch("http://127.0.0.1:" + port + "/");
        assertEquals(0, next()[0]);
        Object[] failed = next();
        assertEquals(1, failed[0]);
        assertTrue(failed[1] instanceof IOException);
    }

    @Test
    public void sixthFetchWaitsForAFreeSlot() throws Exception {
        gate.drainPermits();
        for (int i = 0; i < 6; i++) {
            new HttpFetcher(handler).fetch(url());
        }
        assertEquals(5, RequestQueue.getInstance().running.size());
        assertEquals(1, RequestQueue.getInstance().queued.size());
        gate.release();
        int starts = 0, bodies = 0;
        while (bodies < 6) {
            Object[] m = next();
            // Releasing one response frees a slot, which lets the sixth fetch start. Only after
            // that are the other five responses let through.
            if ((Integer) m[0] == 0 && ++starts == 6) {
                gate.release(5);
            } else if ((Integer) m[0] == 2) {
                assertEquals("helloworld", m[1]);
                bodies++;
            }
        }
        assertEquals(6, starts);
        assertTrue(RequestQueue.getInstance().queued.isEmpty());
    }
}
