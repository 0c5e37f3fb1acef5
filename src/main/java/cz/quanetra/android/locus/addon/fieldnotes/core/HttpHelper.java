/*
 * Sends form-encoded POST requests over HTTPS and reports whether the device has an active
 * network. postForm opens the connection, writes a body that buildQuery makes by joining
 * name=value pairs with "&", with each value passed through urlEncode, and reads the reply only on
 * status 200. The network check goes through the application instance from YApp.getInstance, so
 * that instance must exist before the check is called.
 */
package cz.quanetra.android.locus.addon.fieldnotes.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class HttpHelper {

    /**
     * The address must use https, because the connection is cast to HttpsURLConnection and a plain
     * http URL fails here with ClassCastException.
     */
    public static String postForm(String address, List<Pair> params) throws IOException {
        URL url = new URL(address);
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        // Both timeouts are in milliseconds: 10 s to read and 15 s to connect.
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(buildQuery(params));
        writer.flush();
        writer.close();
        os.close();

        // Any status other than 200 returns an empty string, the same as an empty 200 body, so
        // callers cannot tell a failed request from an empty reply.
        int responseCode = conn.getResponseCode();
        StringBuilder response = new StringBuilder();
        if (responseCode == HttpsURLConnection.HTTP_OK) {
            InputStream ins = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(ins);
            BufferedReader reader = new BufferedReader(isr);

            // readLine drops line breaks, so a reply of several lines comes back joined with no
            // separator.
            String line = reader.readLine();
            while (line != null) {
                response.append(line);
                line = reader.readLine();
            }
            reader.close();
            isr.close();
            ins.close();
        }
        conn.disconnect();
        return response.toString();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager)
                YApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager.getActiveNetworkInfo();
        // Only checks that some active network is reported; whether it is actually connected is
        // not looked at.
        return info != null;
    }

    /**
     * Only values are encoded; keys go in as they are. For [("a","x y"),("b","1")] the result is
     * "a=x%20y&b=1", and an empty list gives "".
     */
    private static String buildQuery(List<Pair> params) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Pair pair : params)  {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(pair.first.toString());
            result.append("=");
            result.append(urlEncode(pair.second.toString()));
        }

        return result.toString();
    }

    /**
     * URLEncoder does form encoding, so the replacements turn "+" into "%20" and put !'()~ back as
     * plain characters. For example "it's (ok)" becomes "it's%20(ok)". If the encoding were
     * rejected, the value would be returned unchanged.
     */
    private static String urlEncode(String value) {
        try {
            value = URLEncoder.encode(value, "UTF-8");
            value = value.replaceAll("\\+", "%20").replaceAll("%21", "!").replaceAll("%27", "'")
                    .replaceAll("%28", "(").replaceAll("%29", ")").replaceAll("%7E", "~");
        } catch (UnsupportedEncodingException ignore) {
        }
        return value;
    }
}
