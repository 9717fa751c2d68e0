// Starts the stand-ins for the hosting service (HostingServer on http://localhost:18181/ and
// https://localhost:18443/) and for the DNS (DnsServer), once per JVM, points dnsjava at the DNS
// stand-in through the "dns.server" system property, and makes the JVM trust the stand-in's https
// key pair through the javax.net.ssl.trustStore properties. Used by the tests and by the start command.
package stubs.server;

import java.io.IOException;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.ResolverConfig;

public final class StandIns {

    private static HostingServer sServer;
    private static DnsServer sDns;

    private StandIns() {
    }

    /** Starts both stand-ins unless they already run, and gives the server's state. */
    public static synchronized HostingState startAll() {
        if (sServer == null) {
            System.setProperty("javax.net.ssl.trustStore", HostingServer.KEY_STORE.getPath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", HostingServer.KEY_STORE_PASSWORD);
            try {
                HostingState state = HostingState.seeded("http://localhost:" + HostingServer.DEFAULT_PORT + "/");
                HostingServer server = new HostingServer(state, HostingServer.DEFAULT_PORT);
                server.start();
                DnsServer dns = new DnsServer(state);
                dns.start();
                sServer = server;
                sDns = dns;
            } catch (IOException e) {
                throw new IllegalStateException("stand-ins could not start", e);
            }
            System.setProperty("dns.server", "127.0.0.1:" + sDns.getPort());
            // dnsjava reads the setting once; a lookup made before this start must not keep the old one.
            ResolverConfig.refresh();
            Lookup.refreshDefault();
        }
        return sServer.getState();
    }

    /** What the stand-in server now holds (null before startAll). */
    public static synchronized HostingState state() {
        return sServer == null ? null : sServer.getState();
    }

    /** Runs both stand-ins until the process is stopped. */
    public static void main(String[] args) {
        startAll();
        System.out.println("stand-in server: " + state().baseUrl + "  dns.server=" + System.getProperty("dns.server"));
    }
}
