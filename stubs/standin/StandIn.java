/*
 * Stand-in servers: one JDK process that answers, on 127.0.0.1:80 and :443 (TLS), for every
 * host that the app names, routing by the Host header. Not the real services: it reads its data
 * from stubs/standin/data.json and keeps what the app sends in memory for the run.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIn {
    /** What one host answers. */
    public interface Host {
        void handle(Exchange exchange) throws IOException;
    }

    public static final String PASSWORD = "standin";
    /** The loopback address the stand-in answers on; the run's hosts file points every host at it. */
    public static final String IP = System.getProperty("standin.ip", "127.0.0.1");
    static final String[] HTTPS_HOSTS = {"media-api.example", "account.provider.example", "ws.service.example",
            "main.store.example", "api.adnetwork.example", "mediaportal.example", "play.google.com", "cafebazaar.ir",
            "settings.crashlytics.example"};
    static final Map<String, Host> HOSTS = new HashMap<>();
    /** Hosts that a test has taken down: they answer 503 until it brings them back. */
    static final java.util.Set<String> DOWN = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** The data file, read once at start. */
    public static JsonObject data;
    private static Process process;

    private static void register() {
        HOSTS.put("dl.media.example", new Placeholders());
        HOSTS.put("media-api.example", new MarketApi());
        HOSTS.put("settings.crashlytics.example", new CrashSettings());
        HOSTS.put("api.adnetwork.example", new AdNetwork());
        HOSTS.put("main.store.example", new Store());
        HOSTS.put("ws.service.example", new Analytics());
        HOSTS.put("account.provider.example", new AccountServer());
        HOSTS.put("service.example", new ServiceApi());
        HOSTS.put("tvportal.example", new Portal());
    }

    /** Starts the stand-in as its own process, once per JVM, and stops it when the JVM ends. */
    public static synchronized void launch() {
        // Each Robolectric sandbox loads this class anew, so the JVM-wide mark is a system property.
        if (process != null || System.getProperty("standin.launched") != null) {
            return;
        }
        System.setProperty("standin.launched", "true");
        try {
            File dir = new File("target/standin");
            File ready = new File(dir, "ready");
            ready.delete();
            dir.mkdirs();
            Files.write(new File(dir, "hosts").toPath(), new String(Files.readAllBytes(new File("stubs/standin/hosts")
                    .toPath()), StandardCharsets.UTF_8).replace("127.0.0.1", IP).getBytes(StandardCharsets.UTF_8));
            process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                    System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), "-Dstandin.ip=" + IP, StandIn.class.getName(), dir.getPath())
                    .inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
            for (int i = 0; i < 600 && !ready.exists(); i++) {
                if (!process.isAlive()) {
                    throw new IllegalStateException("stand-in exited: " + process.exitValue());
                }
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "target/standin");
        dir.mkdirs();
        data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/standin/data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        register();
        StoreDns.start();
        SSLContext ssl = makeKeys(dir);
        HttpServer http = HttpServer.create(new InetSocketAddress(IP, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(IP, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StandIn::route);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        Files.write(new File(dir, "ready").toPath(), new byte[0]);
        System.out.println("stand-in: listening on " + IP + ":80 and :443");
    }

    /** A key pair for every HTTPS host, made with the JDK's keytool, and a trust store for the app's JVM. */
    private static SSLContext makeKeys(File dir) throws Exception {
        File keys = new File(dir, "server.jks");
        File cert = new File(dir, "server.cer");
        File trust = new File(dir, "truststore.jks");
        keys.delete();
        cert.delete();
        trust.delete();
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HTTPS_HOSTS) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        // The certificate is self-signed and lasts thirty days, so for the public hosts it differs
        // from theirs, which come from public certificate authorities; a client accepts it only
        // through the trust store made below.
        run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=standin", "-ext", san.toString(), "-keystore", keys.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD, "-storetype", "JKS");
        run(keytool, "-exportcert", "-alias", "standin", "-keystore", keys.getPath(), "-storepass", PASSWORD,
                "-file", cert.getPath());
        run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(),
                "-keystore", trust.getPath(), "-storepass", PASSWORD, "-storetype", "JKS");
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", command));
        }
    }

    private static void route(HttpExchange raw) throws IOException {
        Exchange exchange = new Exchange(raw);
        try {
            String host = raw.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            Host handler = HOSTS.get(host);
            if (exchange.path.equals("/standin/down")) {
                // A test's own switch: /standin/down?on=true|false takes this host down or back up.
                if (Boolean.parseBoolean(exchange.param("on"))) DOWN.add(host); else DOWN.remove(host);
                exchange.send(204, "text/plain", new byte[0]);
            } else if (DOWN.contains(host)) {
                exchange.send(503, "text/plain", new byte[0]);
            } else if (handler == null) {
                exchange.send(404, "text/plain", ("no stand-in for " + host).getBytes(StandardCharsets.UTF_8));
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            raw.close();
        }
    }

    /** One request: its path, its form or query parameters, and the answer. */
    public static final class Exchange {
        public final HttpExchange raw;
        public final String path;
        public final byte[] body;
        public final Map<String, String> params = new HashMap<>();

        Exchange(HttpExchange raw) throws IOException {
            this.raw = raw;
            this.path = raw.getRequestURI().getPath();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            raw.getRequestBody().transferTo(out);
            this.body = out.toByteArray();
            parse(raw.getRequestURI().getRawQuery());
            String type = raw.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(bodyText());
            }
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonElement bodyJson() {
            return JsonParser.parseString(bodyText());
        }

        public String param(String key) {
            return params.get(key);
        }

        public void json(JsonElement answer) throws IOException {
            send(200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }

        public void send(int code, String type, byte[] bytes) throws IOException {
            raw.getResponseHeaders().set("Content-Type", type);
            raw.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = raw.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
