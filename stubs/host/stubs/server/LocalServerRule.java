package stubs.server;

import org.junit.rules.ExternalResource;

/**
 * A JUnit rule that starts the local stand-in server (LocalServer) with its routing before each
 * test and stops it after: {@code @Rule public LocalServerRule server = new LocalServerRule();}.
 * A test goes offline with {@code server.stop()} and back with {@code server.start()}.
 */
public class LocalServerRule extends ExternalResource {
    @Override
    protected void before() throws Throwable {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    public void start() throws Exception {
        LocalServer.start();
    }

    public void stop() {
        LocalServer.stop();
    }
}
