// Stand-in for Volley's com.android.volley.toolbox.JsonObjectRequest (obfuscated b.b.b.u.f_2): a b.b.b.m (so
// a real Volley Request) that sends the given JSONObject, if any, as a JSON body and hands the response,
// parsed as a JSONObject, to the o.b_2 listener; a body that is not JSON becomes a ParseError.
package b.b.b.u;

import b.b.b.m;
import b.b.b.o;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class f_2 extends m<JSONObject> {
    private final JSONObject jsonRequest;
    private final o.b_2<JSONObject> listener;

    public f_2(int method, String url, JSONObject jsonRequest, o.b_2<JSONObject> listener, o.a errorListener) {
        super(method, url, errorListener);
        this.jsonRequest = jsonRequest;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return jsonRequest == null ? null : jsonRequest.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (listener != null) {
            listener.a(response);
        }
    }
}
