/*
 * Holds the one Volley RequestQueue, built on the application context so it holds no activity.
 * Every request queued through addRequest shares its threads and cache. getInstance returns null
 * until init runs, and a second init is ignored.
 */
package rallevia.volley_library.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue; init must run before getInstance.
 */
public class RequestManager {

    private static RequestManager instance;
    private final RequestQueue queue;

    private RequestManager(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
    }

    public static RequestManager getInstance() {
        return instance;
    }

    public <T> Request<T> addRequest(Request<T> request) {
        return queue.add(request);
    }
}
