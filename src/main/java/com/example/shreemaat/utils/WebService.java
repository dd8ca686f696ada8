/*
 * Holds one callback, and per getService call runs a one-off AsyncTask that builds the GET url,
 * reads the whole response and hands either a JSONObject or an error text to onPostExecute, which
 * picks the callback method.
 */
package com.example.shreemaat.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends the params to a url as an HTTP GET off the main thread, then hands the answer's body,
 * parsed as JSON, to the callback on the main thread; any failure goes to onError. The request
 * code passed to the callback is the HTTP status, or 0 where none came.
 */
public class WebService {

    public interface Callback {
        void onSuccess(int requestCode, JSONObject rootjson);

        void onError(int requestCode, String error);
    }

    private final Callback callback;

    public WebService(Callback callback) {
        this.callback = callback;
    }

    public void getService(Context context, final String url, final List<NameValuePair> params) {
        new AsyncTask<Void, Void, Object>() {
            // Written on the background thread and read in onPostExecute; it stays 0 if the
            // request fails before a response code arrives.
            int status;

            @Override
            protected Object doInBackground(Void... arg) {
                try {
                    StringBuilder query = new StringBuilder(url);
                    for (NameValuePair param : params) {
                        // The first parameter gets '?' because nothing has been appended yet; e.g.
                        // base with a=1 and b=x y gives base?a=1&b=x+y.
                        query.append(query.length() == url.length() ? '?' : '&')
                                .append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
                    status = connection.getResponseCode();
                    // At 400 and above the body comes from the error stream, which can be null,
                    // hence the null check in the read loop.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    connection.disconnect();
                    if (status >= 400) {
                        return "HTTP " + status + " " + body.toString("UTF-8");
                    }
                    // A body that is not a JSON object throws here and, through the catch, reaches
                    // onError with the real status, e.g. 200.
                    return new JSONObject(body.toString("UTF-8"));
                } catch (Exception e) {
                    // Any failure, including a null parameter name or value, is passed on as the
                    // exception's text.
                    return e.toString();
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof JSONObject) {
                    callback.onSuccess(status, (JSONObject) result);
                } else {
                    callback.onError(status, (String) result);
                }
            }
        }.execute();
    }
}
