package com.sydalor.carguarantee.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The app's shared helpers: stored strings, the network check and the server requests.
 * The system property carguarantee.server (for example http://127.0.0.1:8089), when set, replaces
 * the scheme and host of every address requested here; the path and query stay.
 */
public class Function {
    private static final String PREFERENCES = "car_guarantee";
    private static final String POST_ERROR = "Ошибка при выполнении пост запроса";
    private static final String GET_ERROR = "Ошибка при выполнении гет запроса";

    /** A key that was never set reads "false". */
    public String getStringResource(Context context, String key) {
        return preferences(context).getString(key, "false");
    }

    public void setStringResource(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** POSTs the params form-encoded in UTF-8; returns the body, or the POST error text. */
    public String postRequest(String url, ArrayList<Param> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (Param param : params) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(param.name, "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.value, "UTF-8"));
            }
            HttpURLConnection connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            return read(connection);
        } catch (Exception e) {
            e.printStackTrace();
            return POST_ERROR;
        }
    }

    /** GETs the address; returns the body, or the GET error text. */
    public String getRequest(String url) {
        try {
            return read(open(url));
        } catch (Exception e) {
            e.printStackTrace();
            return GET_ERROR;
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static HttpURLConnection open(String address) throws Exception {
        String server = System.getProperty("carguarantee.server");
        if (server != null && !server.isEmpty()) {
            URL original = new URL(address);
            address = server.replaceAll("/+$", "") + original.getFile();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws Exception {
        // getInputStream throws on an error status, which counts as a failed request.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
