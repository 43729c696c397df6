package brabevik.recharge.app;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Keeps a static reference to the running application, creates one Volley request queue for the
 * process on first use, and stores the activity that AppCompatParent reports as current. Requests
 * enter that queue through the addToRequestQueue overloads, each tagged so requests can be grouped
 * by tag.
 */
public class BrabevikApplication extends MultiDexApplication {

    private static final String TAG = "BrabevikApplication";
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private Activity mcurrentActivity = null;
    private Fragment mcurrentFragment = null;

    private static BrabevikApplication brabevikApplication;

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static synchronized BrabevikApplication getInstance() {
        return brabevikApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        brabevikApplication = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }


    /**
     * Built on first use from the application context so the queue is not tied to any activity.
     * The check is not synchronized, so only one thread should make the first call.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;

    }

    public Activity getCurrentActivity() {
        return mcurrentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.mcurrentActivity = currentActivity;
    }

    public Fragment getCurrentFragment() {
        return mcurrentFragment;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, the same tag the single-argument overload always
        // uses.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

}
