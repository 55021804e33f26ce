/*
 * Stores the running application in a static field when onCreate runs, and getInstance returns it
 * so code without a Context can reach it. addToRequestQueue builds the Volley queue on its first
 * call and adds every request to that same queue.
 */
package technology.dubaileading.maccess2;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley queue that ServiceUtils sends every request through.
 */
public class TACloudProApplication extends Application {
    private static TACloudProApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized TACloudProApplication getInstance() {
        return instance;
    }

    public synchronized <T> void addToRequestQueue(Request<T> request) {
        // The queue is built lazily, and the method is synchronized, so two threads arriving
        // together can't each build a separate queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }
}
