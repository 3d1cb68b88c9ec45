// Stand-in for the log centre at log.example that FileUpload posts log files to, on Backend's
// port-80 server: it keeps the file part of each multipart/form-data post as
// <dir>/<app>/<version>/<image> and answers 200; a body that is no such part is answered 400.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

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
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if ("POST".equals(exchange.getRequestMethod()) && path.length == 5 && image != null && !image.isEmpty()
                && type.startsWith("multipart/form-data;boundary=")) {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            // --boundary CRLF, the part's headers, a blank line, the file, CRLF --boundary-- CRLF
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring("multipart/form-data;boundary=".length());
            int start = text.indexOf("\r\n\r\n") + 4;
            int end = text.lastIndexOf("\r\n" + boundary + "--");
            if (text.startsWith(boundary + "\r\n") && text.contains("name=\"file\"") && start >= 4 && end >= start) {
                File target = new File(DIR, path[3] + File.separator + path[4] + File.separator + image);
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), Arrays.copyOfRange(body, start, end));
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
