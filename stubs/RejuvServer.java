/*
 * RejuvServer.java: a small stand-in for the Rejuv server that pingpongping posts its ping to.
 * It is not the real server: it answers only AKTAUTHUSER with a PING, as the other side of the
 * ping-pong-ping exchange, and keeps no state.
 *
 * Start it after the build:  java -cp target/classes stubs/RejuvServer.java [port]   (8080 by default)
 */

import AKT.CryptoModule.PPP.pingpongping;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

public class RejuvServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/Rejuv", RejuvServer::handle);
        server.start();
        System.out.println("RejuvServer listening on port " + port);
    }

    static void handle(HttpExchange exchange) throws java.io.IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
        System.out.println("RejuvServer request=" + request);

        // the body is NAME=VALUE pairs joined by '&', not URL-encoded: a Base64 value keeps its '+' and '='
        String action = null, ping = null;
        for (String pair : request.split("&")) {
            int index = pair.indexOf('=');
            if (index < 0) continue;
            String name = pair.substring(0, index);
            if (name.equals("AKTRequestID")) action = pair.substring(index + 1);
            if (name.equals("PING")) ping = pair.substring(index + 1).trim();
        }

        int status = 400;
        String reply = "";
        if ("AKTAUTHUSER".equals(action) && ping != null && ping.length() > 0) {
            String pong = new pingpongping().ClientPong(ping);
            // ACTION#LEN#PREFIX| then |NAME=VALUE, LEN counting the bytes after the second '#'
            String data = "||PONG=" + pong;
            reply = action + "#" + data.length() + "#" + data;
            status = 200;
        }
        System.out.println("RejuvServer reply=" + reply);

        byte[] body = reply.getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
