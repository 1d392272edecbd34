/*
 * Sends one HTTP request to a URL with a parameter map and returns the answer's body as bytes.
 * asPost only encodes the parameters into a form body. getResponseBytes then opens the connection,
 * writes that body if there is one, checks for status 200 and reads the whole answer. Without a
 * call to asPost before it, no body is written and the parameters are never sent.
 */
package com.fr.general.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends one HTTP request with the given parameters and returns the body of the answer.
 */
public class HttpClient {
    private String url;
    private Map params;
    private byte[] body;

    public HttpClient(String url, Map params) {
        this.url = url;
        this.params = params;
    }

    /**
     * Sends the parameters, URL-encoded as UTF-8, as a form in the body of a POST.
     */
    public void asPost() throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            form.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            // The separator goes only between pairs, so two entries give a=1&b=2 with no trailing
            // &.
            if (it.hasNext()) {
                form.append('&');
            }
        }
        body = form.toString().getBytes("UTF-8");
    }

    /**
     * Throws IOException when the server answers other than 200.
     */
    public byte[] getResponseBytes() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (body != null) {
                // Enabling output before getOutputStream is needed to write a body;
                // HttpURLConnection then sends the request as a POST.
                connection.setDoOutput(true);
                connection.getOutputStream().write(body);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Runs on every path, including the IOException thrown for a status other than 200.
            connection.disconnect();
        }
    }
}
