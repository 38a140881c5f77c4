package unnamed;

import java.util.ArrayList;

/**
 * Shared queue; requests wait in queued and move to running when started. Lists and the lazy
 * singleton are not synchronized.
 */
public final class RequestQueue {
    private static RequestQueue instance;
    ArrayList queued = new ArrayList();
    ArrayList running = new ArrayList();

    // Moves the first waiting request to the running list and starts it on its own thread.
    final void startNext() {
        // An empty queue is a no-op; items must be Runnable or the cast throws.
        if (!queued.isEmpty()) {
            final Runnable runnable = (Runnable) queued.get(0);
            queued.remove(0);
            running.add(runnable);
            new Thread(runnable).start();
        }
    }

    public static RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }
}
