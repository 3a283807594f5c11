/*
 * Test and start harness: routes https URLs on hosts under a given top-level name (the SDK's fixed
 * *.example addresses) to a local stand-in server over http. Any other https host is refused, as this
 * machine has no outside network. The factory is JVM-wide and can be set once, so the routes live in
 * system properties that every Robolectric sandbox shares.
 */
package stubs;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Hosts {

    public static synchronized void route(String topLevel, int port) {
        System.setProperty("stubs.route." + topLevel, String.valueOf(port));
        if (System.getProperty("stubs.route") == null) {
            System.setProperty("stubs.route", "set");
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
        }
    }

    static class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            String host = url.getHost();
            String port = System.getProperty("stubs.route." + host.substring(host.lastIndexOf('.') + 1));
            if (port == null) {
                throw new IOException("No route to " + host);
            }
            return new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile()).openConnection();
        }
    }
}
