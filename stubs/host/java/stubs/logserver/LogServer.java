/*
 * Stand-in for the warning-log server (https://logs.example/wa/<length>), which can't be reached
 * from here: a small HTTPS server on this machine's loopback address, port 443, with a
 * certificate made for logs.example by the build (keytool). The test JVM's settings point the
 * address at it: jdk.net.hosts.file maps logs.example to the loopback address and
 * javax.net.ssl.trustStore trusts the certificate (see pom.xml). It takes the form POST, checks
 * that the length in the path is the body's, keeps each uploaded winfo and answers with the
 * wrapper tags that the app looks for. See README.md, "stubs/".
 */
package stubs.logserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LogServer {
    private final HttpsServer server;
    private final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger requests = new AtomicInteger();
    private volatile boolean refusing;

    private LogServer(HttpsServer server) {
        this.server = server;
    }

    public static LogServer start() throws Exception {
        char[] password = System.getProperty("logserver.password").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("logserver.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        LogServer logs = new LogServer(server);
        server.createContext("/wa/", logs::handle);
        server.start();
        return logs;
    }

    public void stop() {
        server.stop(0);
    }

    /** While refusing, it answers every upload with HTTP 503 and keeps nothing. */
    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    /** The winfo of each upload taken, oldest first. */
    public List<String> uploads() {
        return new ArrayList<String>(uploads);
    }

    /** How many uploads were tried, taken or not. */
    public int requestCount() {
        return requests.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String length = exchange.getRequestURI().getPath().substring("/wa/".length());
        int status;
        String answer;
        if (!"POST".equals(exchange.getRequestMethod()) || !length.equals(String.valueOf(body.length))) {
            status = 400;
            answer = "Bad request";
        } else if (refusing) {
            status = 503;
            answer = "Service unavailable";
        } else {
            String winfo = null;
            for (String pair : new String(body, StandardCharsets.US_ASCII).split("&")) {
                if (pair.startsWith("winfo=")) {
                    winfo = URLDecoder.decode(pair.substring("winfo=".length()), StandardCharsets.UTF_8);
                }
            }
            if (winfo == null) {
                status = 400;
                answer = "Bad request";
            } else {
                uploads.add(winfo);
                status = 200;
                answer = "<AUDIOBOO_RESPONSE_START>OK<AUDIOBOO_RESPONSE_END>";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
