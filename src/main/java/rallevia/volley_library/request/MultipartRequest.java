/*
 * Builds a multipart/form-data POST from the list of file parts and turns the reply body into a
 * JSONObject for a JsonCallback. Volley reads getHeaders, getBodyContentType and getBody when it
 * sends the request, then runs parseNetworkResponse on its worker thread. A parsed object goes to
 * deliverResponse and onSuccess; any VolleyError, a ParseError included, goes to onFailure through
 * the listener made in the constructor. send only queues the request, so RequestManager.init must
 * have run first.
 */
package rallevia.volley_library.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POSTs the file parts as multipart/form-data and hands the JSON reply to the callback.
 */
public class MultipartRequest extends Request<JSONObject> {

    /**
     * The same string goes into the Content-Type header and frames every part, and the server
     * splits the body on it, so the two uses must match.
     */
    private static final String BOUNDARY = "----volley-multipart-boundary";
    private final List<FilePart> parts;
    private final JsonCallback callback;
    private final Map<String, String> headers = new HashMap<>();

    public MultipartRequest(String url, List<FilePart> parts, final JsonCallback callback) {
        // The listener uses the constructor's parameter because the field cannot be read before
        // super returns; onFailure receives error.toString(), the error's class name and message.
        super(Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(error.toString());
            }
        });
        this.parts = parts;
        this.callback = callback;
    }

    public void addHeader(String name, String value) {
        // A null value leaves the header out rather than putting null in the map, and a repeated
        // name replaces the earlier value.
        if (value != null) {
            headers.put(name, value);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (FilePart part : parts) {
                // Take a part named "file" with file name "a.jpg" and type "image/jpeg": it is
                // written as the boundary line, its two header lines, a blank line, the raw bytes
                // and a CRLF; an empty list yields only the closing delimiter.
                body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + part.name
                        + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.contentType
                        + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                body.write(part.getData());
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // getBody may throw only AuthFailureError, a VolleyError, so a part that cannot be
            // read fails the request through onFailure.
            throw new AuthFailureError("文件读取失败", e);
        }
        return body.toByteArray();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the reply's Content-Type, or UTF-8 if it names none; an
            // unknown charset name throws an IOException, which the catch below handles.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        callback.onSuccess(response);
    }

    public void send() {
        RequestManager.getInstance().addRequest(this);
    }
}
