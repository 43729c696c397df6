package brabevik.recharge.webservice;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import brabevik.recharge.app.BrabevikApplication;

/**
 * Sends the app's requests through the application's Volley queue and hands each answer to the
 * listener under the tag it was sent with.
 */
public class WebService implements WebserviceConstants {

    private static WebService webService;

    public static synchronized WebService getInstance(Context context) {
        if (webService == null) {
            webService = new WebService();
        }
        return webService;
    }

    /**
     * GET url with the given headers. Spaces in the url are sent encoded, as Android's own HTTP
     * stack sends them. With showProgress a progress dialog stays on the given context until the
     * answer arrives.
     */
    public void doRequestwithGET(Context context, final String tag, String url, final Map<String, String> headers,
                                 final RequestListener listener, boolean showProgress) {
        final ProgressDialog progressDialog = showProgress ? ProgressDialog.show(context, null, "Please wait...", true) : null;
        final int[] statusCode = {0};
        StringRequest request = new StringRequest(Request.Method.GET, url.replace(" ", "%20"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismiss(progressDialog);
                listener.onSuccessResponse(tag, statusCode[0], response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismiss(progressDialog);
                int code = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                listener.onErrorResponse(tag, code, error.getMessage() != null ? error.getMessage() : error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                statusCode[0] = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, REQUEST_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BrabevikApplication.getInstance().addToRequestQueue(request, tag);
    }

    private static void dismiss(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
