/*
 * Extends Volley's JsonObjectRequest so headers can be gathered in a map before the request is
 * queued through RequestManager; Volley reads them through getHeaders when it sends.
 */
package rallevia.volley_library.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * POSTs a JSON body with the headers added before send, and hands the JSON reply or the failure
 * to the callback.
 */
public class HeaderJsonRequest extends JsonObjectRequest {

    private final Map<String, String> headers = new HashMap<>();

    public HeaderJsonRequest(String url, JSONObject body, final JsonCallback callback) {
        super(Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The callback gets only the error's text, not the VolleyError itself.
                callback.onFailure(error.toString());
            }
        });
    }

    public void addHeader(String name, String value) {
        // A null value adds no header, so JsonRequest sends no Authorization when the token is
        // null; a repeated name keeps the last value.
        if (value != null) {
            headers.put(name, value);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void send() {
        RequestManager.getInstance().addRequest(this);
    }
}
