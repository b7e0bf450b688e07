/*
 * Sends a map of string pairs to one fixed URL as a form-encoded POST body, and parses the reply
 * text back into a map of string pairs. The constructor parses the URL and fixes the timeout once.
 * After that, send can be called again and again, and each call opens its own connection. Any
 * failure while encoding, sending or reading is logged and rethrown as an unchecked
 * RuntimeException, so a caller gets either a map or an exception.
 */
package com.solridor.devreg.remote;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpPostHelper {
    /**
     * Used as both the connect timeout and the read timeout, in milliseconds.
     */
    private final int _connectionTimeoutMs;
    private final URL _url;

    public HttpPostHelper(String destinationUrlString, int connectionTimeoutMs)  {
        try {
            _url = new URL(destinationUrlString);
            _connectionTimeoutMs = connectionTimeoutMs;
        } catch (MalformedURLException e) {
            // A malformed URL string fails here, when the helper is built, not later when send is
            // called.
            throw new RuntimeException("Unable to parse the given URL", e);
        }
    }

    /**
     * Example: {a=1, b=x y} is sent as a body such as "a=1&b=x+y". The pair order follows the
     * map's own iteration order.
     */
    public Map<String, String> send(Map<String, String> dataToSend) {
        Map<String, String> responseParams;
        HttpURLConnection conn = null;

        try {
            String data = "";

            for (Map.Entry<String, String> nextParam : dataToSend.entrySet()) {
                // The "&" goes only between pairs, so an empty map sends an empty body.
                if (!data.equals("")) {
                    data += "&";
                }

                data += URLEncoder.encode(nextParam.getKey(), "UTF-8") + "=" + URLEncoder.encode(nextParam.getValue(), "UTF-8");
            }

            // Send data
            conn = (HttpURLConnection)_url.openConnection();
            
            conn.setConnectTimeout(_connectionTimeoutMs);
            conn.setReadTimeout(_connectionTimeoutMs);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setRequestMethod("POST");

            // The body must be written before getInputStream is called, because that call
            // completes the request and waits for the reply.
            final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
            wr.flush();

            // Get the response
            final BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            String response = "";
            // readLine drops line endings, so a reply of "a=1" and "b=2" on two lines is joined as
            // "a=1b=2".
            while ((line = rd.readLine()) != null) {
                response += line;
            }

            wr.close();
            rd.close();

            responseParams = new HashMap<String, String>();
            String[] params = response.split("&");

            for (String nextParam : params) {
                String[] keyAndValue = nextParam.split("=");

                // A piece with no "=" or with more than one is skipped. "k=" is skipped too,
                // because split drops trailing empty strings and leaves only ["k"].
                if (keyAndValue.length == 2) {
                    // Each part is decoded after the split, so an encoded & or = stays in its value.
                    responseParams.put(URLDecoder.decode(keyAndValue[0], "UTF-8"), URLDecoder.decode(keyAndValue[1], "UTF-8"));
                }
            }
        } catch (Exception e) {
            Log.e("HttpPostHelper", "Unable to send an HTTP post!", e);
            throw new RuntimeException("Unable to send an HTTP post!", e);
        } finally {
            // Closes the connection's streams and socket on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return responseParams;
    }
}
