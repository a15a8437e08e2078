/*
 * Stand-in (stubs/) for the aircraft's portal server and its licence server, which can't be had
 * here. It listens on this machine only, over HTTP and HTTPS (a certificate that keytool makes
 * for 127.0.0.1 at start), serves what the start or a test gives it for each path, answers any
 * POST with a licence made from the request, and logs each request.
 */
package com.velratro.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PortalServer {
    private static final char[] PASSWORD = "standin".toCharArray();

    private final HttpServer _http;
    private final HttpsServer _https;
    private final KeyStore _keyStore;
    private final Map<String, Object[]> _routes = new ConcurrentHashMap<>();
    /** Each request as "METHOD URI", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public PortalServer() throws Exception {
        _keyStore = makeKeyStore();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(_keyStore, PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        _http = HttpServer.create(loopback, 0);
        _https = HttpsServer.create(loopback, 0);
        _https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        _http.createContext("/", this::handle);
        _https.createContext("/", this::handle);
        _http.start();
        _https.start();
    }

    /** The portal URL, for example "http://127.0.0.1:PORT/". */
    public String httpUrl() {
        return "http://127.0.0.1:" + _http.getAddress().getPort() + "/";
    }

    /** Host and port of the HTTPS side, where the portal's geewv:// links lead. */
    public String httpsAuthority() {
        return "127.0.0.1:" + _https.getAddress().getPort();
    }

    /** Serves body with the status at the path, over HTTP and HTTPS. */
    public PortalServer serve(String path, int status, String body) {
        _routes.put(path, new Object[] {status, body});
        return this;
    }

    /** Makes this JVM's HTTPS connections trust the stand-in's certificate. */
    public void trustOnThisJvm() throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("portal", _keyStore.getCertificate("portal"));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    public void stop() {
        _http.stop(0);
        _https.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        requests.add(request);
        System.out.println("[portal stand-in] " + request);
        byte[] requestBody = readAll(exchange.getRequestBody());
        int status;
        byte[] body;
        if ("POST".equals(exchange.getRequestMethod())) {
            status = 200;
            body = ("licence for " + Base64.getEncoder().encodeToString(requestBody)).getBytes(StandardCharsets.UTF_8);
        } else {
            Object[] route = _routes.get(exchange.getRequestURI().getPath());
            status = route == null ? 404 : (Integer) route[0];
            body = route == null ? new byte[0] : ((String) route[1]).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static KeyStore makeKeyStore() throws Exception {
        File file = File.createTempFile("portal-standin", ".p12");
        file.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "portal", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD);
        }
        Files.delete(file.toPath());
        return keyStore;
    }
}
