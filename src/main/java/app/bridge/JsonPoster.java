/*
 * Sends one JSON POST on a new thread and reports the outcome through a StringCallback exactly
 * once. post turns the JSON into bytes in the given charset before the thread starts, so an
 * unsupported charset throws to the caller and no request is made. run writes those bytes,
 * requires HTTP 200 and reads the body back in the same charset. The callback runs on the worker
 * thread, not the UI thread.
 */
package app.bridge;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts a JSON body off the UI thread and hands the response body, or the failure, to the callback.
 */
class JsonPoster implements Runnable {
    final String url;
    final byte[] body;
    final String charset;
    final IconLoader.StringCallback callback;

    JsonPoster(String url, byte[] body, String charset, IconLoader.StringCallback callback) {
        this.url = url;
        this.body = body;
        this.charset = charset;
        this.callback = callback;
    }

    static void post(String url, JSONObject body, String charset, IconLoader.StringCallback callback) throws Exception {
        new Thread(new JsonPoster(url, body.toString().getBytes(charset), charset, callback)).start();
    }

    @Override
    public void run() {
        String result;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=" + charset);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200, including other 2xx codes, goes to onError; a 404, for
            // example, arrives as the text "java.lang.Exception: HTTP 404".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // Trimmed, so a trailing newline from the server doesn't change the result text.
            result = bytes.toString(charset).trim();
        } catch (Exception e) {
            callback.onError(e.toString());
            return;
        }
        // onResult is called outside the try, so an exception it throws is not caught and turned
        // into a second, onError answer.
        callback.onResult(result);
    }
}
