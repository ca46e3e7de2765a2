// Stand-in for the IM client SDK (com.owen.im, not served by any registry): its HTTP link to the server's IM relay.
package com.owen.im.internal.connect.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Posts JSON to the relay and gives back the answer's "data"; a non-200 code throws. */
public final class ImHttp {

    private ImHttp() {
    }

    public static JsonElement post(String serverUrl, String path, JsonObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        try {
            connection.setConnectTimeout(10000);
            // Long enough for a pull that waits on the server.
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + path);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
            }
            JsonObject answer = JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
            if (answer.get("code").getAsInt() != 200) {
                throw new IOException(path + ": " + answer.get("message").getAsString());
            }
            return answer.get("data");
        } finally {
            connection.disconnect();
        }
    }
}
