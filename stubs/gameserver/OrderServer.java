package gameserver;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;

import org.json.JSONObject;

/**
 * Stand-in for the game's order server that a purchase is reported to (ext.notifyUrl): it answers
 * "1" when the report's Sign is a valid SHA1withRSA signature of its Purchase under the billing
 * stand-in's key, else "0". It listens on 127.0.0.1 only.
 */
public class OrderServer {
    private final HttpServer server;

    public OrderServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notify", this::handle);
        server.start();
    }

    public String notifyUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/notify";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String answer = "0";
        try {
            JSONObject report = new JSONObject(body.toString("UTF-8"));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(BillingClient.publicKey());
            signature.update(report.getString("Purchase").getBytes(StandardCharsets.UTF_8));
            if (signature.verify(Base64.getDecoder().decode(report.getString("Sign")))) {
                answer = "1";
            }
        } catch (Exception e) {
            answer = "0";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
