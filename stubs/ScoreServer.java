// A stand-in for the game's score server, which can't be had: a plain HTTP server on loopback
// that keeps the submitted names, scores and level tags in memory and answers the global
// scorecard from them, best first. Start it with: java stubs/ScoreServer.java 18080
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer
{
    public static void main(String[] args) throws IOException
    {
        List<String[]> entries = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        // POST /submit: the name, the score and the level tag, one a line.
        server.createContext("/submit", exchange -> {
            String[] entry = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n", 3);
            if(entry.length < 3 || !entry[1].matches("\\d{1,9}"))
            {
                reply(exchange, 400, "name, score and tag, one a line\n");
                return;
            }
            synchronized(entries)
            {
                entries.add(entry);
            }
            reply(exchange, 200, "OK\n");
        });
        // GET /scores: one "score name" a line, best first.
        server.createContext("/scores", exchange -> {
            StringBuilder answer = new StringBuilder();
            synchronized(entries)
            {
                entries.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
                for(String[] entry : entries)
                    answer.append(entry[1]).append(' ').append(entry[0]).append('\n');
            }
            reply(exchange, 200, answer.toString());
        });
        server.start();
        System.out.println("Score server on http://127.0.0.1:" + args[0]);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try(OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
