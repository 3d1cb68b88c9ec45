// Stand-in for the IP city lookup at https://pv.sohu.com/cityjson that com.cmcm.country.info asks:
// it answers the asking address and this machine's country (its default locale) as the script
// line the service sends: var returnCitySN = {"cip": ..., "cid": ..., "cname": ...};
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class CityLookupServer {

    private CityLookupServer() {
    }

    public static void start() throws IOException {
        LocalServers.serve(443, "/cityjson", CityLookupServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Locale locale = Locale.getDefault();
        String body = String.format("var returnCitySN = {\"cip\": \"%s\", \"cid\": \"%s\", \"cname\": \"%s\"};",
                exchange.getRemoteAddress().getAddress().getHostAddress(), locale.getCountry(),
                locale.getDisplayCountry(Locale.ENGLISH).toUpperCase(Locale.ENGLISH));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
