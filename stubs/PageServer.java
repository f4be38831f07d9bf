/*
 * Stand-in for the web servers of the pages that the org.util.xml windows load, which can't be
 * reached here. Serves the files of a folder over HTTP on localhost, and answers a request sent to
 * it as an HTTP proxy by the request's path alone, so that a fixed address such as
 * http://www.google.com/index.html reaches it with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
 *
 * java stubs/PageServer.java PORT FOLDER
 */
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public class PageServer
{
    public static void main(String[] args) throws Exception
    {
        Path folder = Path.of(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange ->
        {
            // A proxied request names the whole URI; only its path is served.
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (Files.isDirectory(file))
            {
                file = file.resolve("index.html");
            }
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            if (body == null)
            {
                exchange.sendResponseHeaders(404, -1);
            }
            else
            {
                exchange.getResponseHeaders().set("Content-Type", file.toString().endsWith(".html") ? "text/html" : "application/octet-stream");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.out.println("serving " + folder + " on http://localhost:" + server.getAddress().getPort() + "/");
    }
}
