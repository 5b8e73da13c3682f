// Stand-in for the app's content servers, which cannot be reached here: serves the song and singer
// lists, song files and singer pictures from stubs/contentserver/root/<host>/<path> over HTTP (80)
// and HTTPS (443), answers the *.php report endpoints, and records every request it receives in
// target/contentserver/requests.log. The JVM setting jdk.net.hosts.file=stubs/contentserver/hosts
// maps the code's host names to this machine; javax.net.ssl.trustStore names the trust store that
// start() writes for its self-signed certificate.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ContentServer implements HttpHandler {
    public static final String[] HOSTS = {"content.example", "raw.githubusercontent.com",
            "requests.example", "www.errors.example", "www.songs-feedback.example"};
    private static final String PASS = "changeit";
    private static final Path ROOT = Paths.get("stubs", "contentserver", "root").toAbsolutePath();
    private static final Path DIR = Paths.get("target", "contentserver").toAbsolutePath();
    private static final Path LOG = DIR.resolve("requests.log");

    /**
     * Starts the server once per JVM (the property is seen from every class loader). Call it once
     * the security providers are in place: it takes Conscrypt's TLS when that is registered.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("contentserver.started") != null) {
            return;
        }
        Files.createDirectories(DIR);
        Path keyStore = DIR.resolve("server.p12");
        makeKeyStore(keyStore, Paths.get(System.getProperty("javax.net.ssl.trustStore", DIR.resolve("trust.p12").toString())));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASS.toCharArray());
        // With Conscrypt registered first, the JDK's own TLS fails in its static set-up, so the
        // server uses Conscrypt's when it is there, and forces the JDK's set-up now otherwise.
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext ctx = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        ctx.createSSLEngine();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        for (HttpServer server : Arrays.asList(http, https)) {
            server.createContext("/", new ContentServer());
            server.start();
        }
        System.setProperty("contentserver.started", "true");
    }

    /**
     * Every request received so far, one "host/path?query" each, in order.
     */
    public static List<String> requests() throws IOException {
        return Files.exists(LOG) ? Files.readAllLines(LOG, StandardCharsets.UTF_8) : new ArrayList<String>();
    }

    private static void makeKeyStore(Path keyStore, Path trustStore) throws Exception {
        Files.deleteIfExists(keyStore);
        Files.deleteIfExists(trustStore);
        Path cer = DIR.resolve("server.cer");
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) {
            san.append(san.length() > 4 ? ",dns:" : "dns:").append(host);
        }
        keytool("-genkeypair", "-alias", "contentserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=content.example", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keyStore.toString(), "-storepass", PASS, "-keypass", PASS);
        keytool("-exportcert", "-alias", "contentserver", "-keystore", keyStore.toString(), "-storepass", PASS,
                "-file", cer.toString());
        keytool("-importcert", "-noprompt", "-alias", "contentserver", "-file", cer.toString(), "-storetype", "PKCS12",
                "-keystore", trustStore.toString(), "-storepass", PASS);
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(Arrays.asList(args));
        Path output = DIR.resolve("keytool.log");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output.toFile()).start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(Files.readAllBytes(output), StandardCharsets.UTF_8));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        synchronized (ContentServer.class) {
            Files.write(LOG, (host + path + (query == null ? "" : "?" + query) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        int code = 200;
        byte[] body;
        if (path.endsWith(".php")) {
            body = "OK".getBytes(StandardCharsets.UTF_8);
        } else {
            Path file = ROOT.resolve(host).resolve(path.substring(1)).normalize();
            if (file.startsWith(ROOT) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            } else {
                code = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
