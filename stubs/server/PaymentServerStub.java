/*
 * Stand-in for the payment server, which can't be had here: an HTTP server on loopback that takes
 * the forms the library posts to BaseUrl.url + "/ecomm/ecomm/DispatcherServlet", recomputes their
 * MAC with the merchant's secret key and redirects (302) to the result URL that the form names,
 * with an outcome signed by the same key. It answers unpaid (a signed KO) unless approve(true) has
 * been called; a form whose MAC doesn't match is never approved.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class PaymentServerStub {

    public static final String PATH = "/ecomm/ecomm/DispatcherServlet";

    private final HttpServer server;
    private final String secretKey;
    private final SecureRandom random = new SecureRandom();
    private volatile boolean approve;

    /** Port 0 takes a free one. */
    public PaymentServerStub(int port, String secretKey) throws IOException {
        this.secretKey = secretKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** Whether payments whose form MAC matches are approved from now on. */
    public void approve(boolean approve) {
        this.approve = approve;
    }

    public void stop() {
        server.stop(0);
    }

    /** Lower-case hex SHA-1 of name=value for each pair in order, then the key. */
    public static String mac(String key, String... namesAndValues) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            text.append(namesAndValues[i]).append('=').append(namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.append(key).toString().getBytes("ISO-8859-15"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        String location;
        if (form.containsKey("codTrans")) {
            location = quickPayment(form);
        } else if (form.containsKey("TRANSACTION_ID")) {
            location = frontOffice(form);
        } else {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private String quickPayment(Map<String, String> form) {
        boolean macOk = mac(secretKey, "codTrans", form.get("codTrans"), "divisa", form.get("divisa"),
                "importo", form.get("importo")).equals(form.get("mac"));
        String esito = approve && macOk ? "OK" : "KO";
        Date now = new Date();
        String data = new SimpleDateFormat("yyyyMMdd").format(now);
        String orario = new SimpleDateFormat("HHmmss").format(now);
        String codAut = "OK".equals(esito) ? String.format("%06d", random.nextInt(1000000)) : "";
        String signature = mac(secretKey, "codTrans", form.get("codTrans"), "esito", esito, "importo", form.get("importo"),
                "divisa", form.get("divisa"), "data", data, "orario", orario, "codAut", codAut);
        return form.get("url") + query("alias", form.get("alias"), "importo", form.get("importo"), "divisa", form.get("divisa"),
                "codTrans", form.get("codTrans"), "esito", esito, "data", data, "orario", orario, "codAut", codAut,
                "mac", signature);
    }

    private String frontOffice(Map<String, String> form) {
        String expected = mac(secretKey, "TRANSACTION_ID", form.get("TRANSACTION_ID"), "CURRENCY", form.get("CURRENCY"),
                "AMOUNT", form.get("AMOUNT"));
        if (!expected.equals(form.get("MAC"))) {
            return form.get("ERROR_URL") + query("codice", "3", "messaggio", "MAC errato per " + form.get("TRANSACTION_ID"));
        }
        String response = approve ? "OK" : "KO";
        Date now = new Date();
        String authCode = approve ? String.format("%06d", random.nextInt(1000000)) : "";
        String signature = mac(secretKey, "TRANSACTION_ID", form.get("TRANSACTION_ID"), "RESPONSE", response,
                "AUTH_CODE", authCode, "CURRENCY", form.get("CURRENCY"), "AMOUNT", form.get("AMOUNT"));
        return form.get("CHROME_RESULT_URL") + query("TRANSACTION_ID", form.get("TRANSACTION_ID"), "RESPONSE", response,
                "AUTH_CODE", authCode, "CURRENCY", form.get("CURRENCY"), "AMOUNT", form.get("AMOUNT"),
                "TRANSACTION_DATE", new SimpleDateFormat("yyyyMMdd").format(now),
                "TRANSACTION_TIME", new SimpleDateFormat("HHmmss").format(now), "MAC", signature);
    }

    private static String query(String... namesAndValues) {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            query.append(i == 0 ? '?' : '&').append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
        }
        return query.toString();
    }

    private static Map<String, String> parseForm(InputStream body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
