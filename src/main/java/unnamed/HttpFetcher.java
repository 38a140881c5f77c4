/*
 * Runs HTTP GET requests on background threads through the shared RequestQueue and posts the
 * results to a Handler. fetch stores the URL and enqueues this fetcher, starting the next queued
 * one when fewer than five are running. When run finishes, it removes itself from the running list
 * and starts the next waiting fetcher.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

// Reports to the handler: what 0 when started, 1 with the exception on failure, 2 with the response body.
public final class HttpFetcher implements Runnable {
    private Handler handler;
    private String url;
    private HttpClient client;

    public HttpFetcher() {
        // new Handler() binds to the calling thread's Looper, so this constructor must run on a
        // thread that has one.
        this(new Handler());
    }

    public HttpFetcher(final Handler handler) {
        this.handler = handler;
    }

    public final void fetch(final String url) {
        this.url = url;
        final RequestQueue instance = RequestQueue.getInstance();
        instance.queued.add(this);
        if (instance.running.size() < 5) {
            instance.startNext();
        }
    }

    private void handleResponse(final HttpEntity httpEntity) throws IOException {
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
        String line;
        String body = "";
        while ((line = bufferedReader.readLine()) != null) {
            // Line breaks are dropped: a body made of the lines "a" and "b" arrives as "ab".
            body = body + line;
        }
        bufferedReader.close();
        handler.sendMessage(Message.obtain(handler, 2, body));
    }

    @Override
    public final void run() {
        handler.sendMessage(Message.obtain(handler, 0));
        client = new DefaultHttpClient();
        // Sets a 25-second socket read timeout on this request's client.
        HttpConnectionParams.setSoTimeout(client.getParams(), 25000);
        try {
            handleResponse(client.execute(new HttpGet(url)).getEntity());
        } catch (Exception ex) {
            handler.sendMessage(Message.obtain(handler, 1, ex));
        }
        client.getConnectionManager().shutdown();
        final RequestQueue instance = RequestQueue.getInstance();
        instance.running.remove(this);
        instance.startNext();
    }
}
