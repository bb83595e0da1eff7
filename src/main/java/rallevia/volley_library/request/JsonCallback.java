package rallevia.volley_library.request;

import org.json.JSONObject;

/**
 * Receives a request's reply on the main thread: the whole JSON body, or the failure's text.
 */
public interface JsonCallback {

    void onSuccess(JSONObject response);

    void onFailure(String error);
}
