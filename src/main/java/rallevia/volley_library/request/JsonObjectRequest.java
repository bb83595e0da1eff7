package rallevia.volley_library.request;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Volley's JSON request with the JSON body only, so a null body needs no cast.
 */
public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {

    public JsonObjectRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}
