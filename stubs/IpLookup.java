/*
 * Stand-in for the public IP lookup web service that NetUtils.getNetIP() asks: an HTTP server on a
 * loopback port. The app's code is not changed to reach it: run the app's JVM with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, and the request goes here as to a proxy. It
 * answers GET /service/getIpInfo2.php?ip=myip with {"code":"0","data":{"ip":"<the caller's address>"}}
 * and any other request with 404.
 *
 * Usage: java stubs/IpLookup.java PORT
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class IpLookup {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", IpLookup::answer);
        server.start();
        System.out.println("IP lookup on 127.0.0.1:" + port);
    }

    static void answer(HttpExchange exchange) throws IOException {
        String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
        boolean lookup = "GET".equals(exchange.getRequestMethod())
                && "/service/getIpInfo2.php".equals(exchange.getRequestURI().getPath())
                && "ip=myip".equals(exchange.getRequestURI().getQuery());
        byte[] body = (lookup ? "{\"code\":\"0\",\"data\":{\"ip\":\"" + caller + "\"}}" : "not found")
                .getBytes(StandardCharsets.UTF_8);
        System.out.println(caller + ": " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + (lookup ? 200 : 404));
        exchange.getResponseHeaders().set("Content-Type", lookup ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(lookup ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
