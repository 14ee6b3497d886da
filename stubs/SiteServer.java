import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Hashtable;

/**
 * Stand-in for the web site that served the applet, and for its /cgi-bin/mailer, JDK only. It
 * serves a folder on 127.0.0.1 at the port it is given, and answers /cgi-bin/mailer by appending
 * the mail it was asked to send (To, From, Subject and the decoded COMMENTS) to a mailbox file,
 * then answering 200. Usage: SiteServer PORT FOLDER MAILBOX
 */
public class SiteServer {

  public static void main(String args[]) throws IOException {
    start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
  }

  public static HttpServer start(int port, final File folder, final File mailbox) throws IOException {
    HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      File file=new File(folder, exchange.getRequestURI().getPath());
      if (!file.isFile())
        answer(exchange, 404, "text/plain", "Not found".getBytes());
      else
        answer(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    });
    server.createContext("/cgi-bin/mailer", exchange -> {
      Hashtable fields=new Hashtable();
      String query=exchange.getRequestURI().getRawQuery();
      if (query!=null)
        for (String pair : query.split("&")) {
          int i=pair.indexOf('=');
          if (i>0)
            fields.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i+1), "UTF-8"));
        }
      synchronized (SiteServer.class) {
        FileWriter out=new FileWriter(mailbox, true);
        out.write("To: "+fields.get("TO")+"\nFrom: "+fields.get("FROM")+"\nSubject: "+fields.get("SUBJECT")
                  +"\n\n"+fields.get("COMMENTS")+"\n\n");
        out.close();
      }
      answer(exchange, 200, "text/plain", "Mail sent\n".getBytes());
    });
    server.start();
    return server;
  }

  private static String contentType(String name) {
    if (name.endsWith(".html"))
      return "text/html";
    if (name.endsWith(".gif"))
      return "image/gif";
    if (name.endsWith(".au"))
      return "audio/basic";
    return "application/octet-stream";
  }

  private static void answer(HttpExchange exchange, int code, String type, byte body[]) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(code, body.length);
    OutputStream out=exchange.getResponseBody();
    out.write(body);
    out.close();
  }
}
