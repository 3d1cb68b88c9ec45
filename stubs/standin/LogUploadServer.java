// Stand-in for the log centre at log.example that FileUpload posts log files to, on Backend's
// port-80 server: it keeps each posted body as <dir>/<app>/<version>/<image> and answers 200.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class LogUploadServer {
    /** Where the received files go. */
    public static final File DIR = new File(System.getProperty("java.io.tmpdir"), "log.example");

    private LogUploadServer() {
    }

    public static void start() throws IOException {
        Backend.start();
        LocalServers.serve(80, "/app/android/", LogUploadServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // /app/android/<app>/<version>?type=asrsdk&uid=&token=&image=<file name>
        String[] path = exchange.getRequestURI().getPath().split("/");
        String image = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("image=")) {
                image = new File(pair.substring("image=".length())).getName();
            }
        }
        int status = 400;
        if ("POST".equals(exchange.getRequestMethod()) && path.length == 5 && image != null && !image.isEmpty()) {
            File target = new File(DIR, path[3] + File.separator + path[4] + File.separator + image);
            target.getParentFile().mkdirs();
            try (InputStream body = exchange.getRequestBody()) {
                Files.copy(body, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            status = 200;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
