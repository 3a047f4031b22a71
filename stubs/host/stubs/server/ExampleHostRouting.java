/*
 * Redirects .example hosts to the local server at the URL layer. Unlike a real https connection,
 * an https URL to such a host is sent as plain http, with no TLS handshake.
 */
package stubs.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * The setting of a run that sends the app's servers to the local stand-in server (LocalServer),
 * leaving the URLs in the code as they are: a JVM-wide URLStreamHandlerFactory, installed once,
 * under which an http or https URL whose host ends in ".example" opens a plain-http connection
 * through 127.0.0.1:(system property stubs.server.port) as its proxy, so the request keeps its
 * host (in the Host header and the request line), path and query. Every other URL opens as
 * before. As java.net.URL is the JDK's own class, this holds for app code in Robolectric's
 * sandbox too. An https URL of these hosts gets a plain HttpURLConnection, not an
 * HttpsURLConnection. It is left uninstrumented, as it outlives the sandbox that installs it.
 */
@DoNotInstrument
public final class ExampleHostRouting implements URLStreamHandlerFactory {
    private static final String INSTALLED = "stubs.server.routing";

    /** Made before the factory is set, these keep the JDK's own handlers. */
    private final URL http;
    private final URL https;

    private ExampleHostRouting() throws MalformedURLException {
        http = new URL("http://localhost/");
        https = new URL("https://localhost/");
    }

    /** Installs the routing, once per JVM (Robolectric's sandboxes each load this class anew). */
    public static synchronized void install() throws MalformedURLException {
        if (System.getProperty(INSTALLED) != null) return;
        URL.setURLStreamHandlerFactory(new ExampleHostRouting());
        System.setProperty(INSTALLED, "true");
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if ("http".equals(protocol)) return new Handler(http, http);
        if ("https".equals(protocol)) return new Handler(https, http);
        return null;
    }

    @DoNotInstrument
    private static final class Handler extends URLStreamHandler {
        private final URL own;
        private final URL http;

        Handler(URL own, URL http) {
            this.own = own;
            this.http = http;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return openConnection(url, null);
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            String port = System.getProperty(LocalServer.PORT);
            // Before start() has set the port property, .example URLs open normally, like any
            // other host.
            if (url.getHost().toLowerCase().endsWith(".example") && port != null) {
                URL plain = new URL(http, "http://" + url.getHost() + url.getFile());
                return plain.openConnection(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress("127.0.0.1", Integer.parseInt(port))));
            }
            URL same = new URL(own, url.toExternalForm());
            return proxy == null ? same.openConnection() : same.openConnection(proxy);
        }

        @Override
        protected int getDefaultPort() {
            return own.getDefaultPort();
        }
    }
}
