// Stand-in servers' host: one HTTP server per port on 127.0.0.1, shared by the stand-ins of the
// host names in config/hosts (port 443 speaks TLS with the stand-in key in config/standin.p12). Like
// Backend's, each server is kept in the system properties as "standin.http.<port>", so every class
// loader in the JVM (plain and Robolectric tests) shares the one port while the JVM runs.
package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServers {

    private LocalServers() {
    }

    /** The running server on this port, started on first use. */
    public static synchronized HttpServer on(int port) throws IOException {
        Object shared = System.getProperties().get("standin.http." + port);
        if (shared instanceof HttpServer) {
            return (HttpServer) shared;
        }
        HttpServer server;
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        if (port == 443) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.getProperties().put("standin.http." + port, server);
        return server;
    }

    /** Serves this path on this port with the handler, in place of an earlier one. */
    public static synchronized void serve(int port, String path, HttpHandler handler) throws IOException {
        HttpServer server = on(port);
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException notServedYet) {
        }
        server.createContext(path, handler);
    }

    private static SSLContext tls() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "config/standin.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
