/*
 * The GCVote web service's stand-in: a small HTTPS server on loopback that keeps the votes per
 * waypoint and user and answers getVotes.php and setVote.php as FetchVotesTask and GcVoteTask read
 * them. Its certificate is the self-signed localhost.p12 beside this file; only the start and the
 * tests trust it, through trustCertificate().
 */
package gcvote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class GcVoteServer {

    /** The keystore, relative to the project folder (the working folder of the start and the tests). */
    public static final String KEYSTORE = "stubs/gcvote/localhost.p12";
    private static final char[] KEYSTORE_PASSWORD = "gcvote-stub".toCharArray();

    /** user name -> password */
    private final Map<String, String> accounts;
    /** waypoint -> (user name -> vote) */
    private final Map<String, Map<String, Float>> votes = new HashMap<>();
    private HttpsServer server;

    public GcVoteServer(Map<String, String> accounts) {
        this.accounts = accounts;
    }

    /**
     * Starts on a free loopback port and returns the base URL, the value for the vote service
     * setting.
     */
    public String start() throws IOException, GeneralSecurityException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(true)));
        server.createContext("/getVotes.php", exchange -> reply(exchange, getVotes(readForm(exchange))));
        server.createContext("/setVote.php", exchange -> reply(exchange, setVote(readForm(exchange))));
        server.start();
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes this JVM's HTTPS connections trust the stand-in's certificate and host name. */
    public static void trustCertificate() throws IOException, GeneralSecurityException {
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext(false).getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(
                (host, session) -> host.equals("localhost") || host.equals("127.0.0.1"));
    }

    private static SSLContext sslContext(boolean serverSide) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        SSLContext context = SSLContext.getInstance("TLS");
        if (serverSide) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, KEYSTORE_PASSWORD);
            context.init(kmf.getKeyManagers(), null, null);
        } else {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            context.init(null, tmf.getTrustManagers(), null);
        }
        return context;
    }

    private boolean isValidUser(String userName, String password) {
        return userName != null && password != null && password.equals(accounts.get(userName));
    }

    /** Each asked waypoint's average, count and the asking user's vote (0 when none). */
    private synchronized String getVotes(Map<String, String> form) {
        String userName = form.get("userName");
        boolean validUser = isValidUser(userName, form.get("password"));
        StringBuilder sb = new StringBuilder("<votes>");
        String waypoints = form.get("waypoints");
        for (String waypoint : waypoints == null ? new String[0] : waypoints.split(",")) {
            Map<String, Float> cacheVotes = votes.get(waypoint);
            float sum = 0;
            int count = 0;
            float myVote = 0;
            if (cacheVotes != null) {
                for (float vote : cacheVotes.values()) {
                    sum += vote;
                    count++;
                }
                if (validUser && cacheVotes.containsKey(userName)) {
                    myVote = cacheVotes.get(userName);
                }
            }
            sb.append("<vote waypoint='").append(waypoint)
                    .append("' voteAvg='").append(count == 0 ? 0 : sum / count)
                    .append("' voteUser='").append(myVote)
                    .append("' voteCnt='").append(count).append("'/>");
        }
        return sb.append("</votes>").toString();
    }

    private synchronized String setVote(Map<String, String> form) {
        String cacheId = form.get("cacheId");
        if (cacheId == null || cacheId.isEmpty()) {
            return "ERROR: Received empty cache id.";
        }
        String userName = form.get("userName");
        if (!isValidUser(userName, form.get("password"))) {
            return "ERROR: Wrong password.";
        }
        float vote;
        try {
            vote = Float.parseFloat(form.get("voteUser"));
        } catch (RuntimeException e) {
            return "ERROR: Invalid vote.";
        }
        String waypoint = form.get("waypoint");
        if (!votes.containsKey(waypoint)) {
            votes.put(waypoint, new HashMap<>());
        }
        votes.get(waypoint).put(userName, vote);
        return "OK";
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
