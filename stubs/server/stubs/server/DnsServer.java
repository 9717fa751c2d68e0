// Stand-in for the public DNS: a UDP server on 127.0.0.1 that answers NAPTR queries for
// "_https._nsp._apps.<domain>" of the stand-in server's domains with the regexp "!^.*$!<base url>!"
// (the service URL the login looks up) and NXDOMAIN for any other name. dnsjava is pointed at it
// by the "dns.server" system property.
package stubs.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.NAPTRRecord;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

/**
 * Serves UDP only, unlike a public DNS server, which also answers over TCP.
 */
public class DnsServer {

    private static final String PREFIX = "_https._nsp._apps.";

    private final HostingState mState;
    private DatagramSocket mSocket;

    public DnsServer(HostingState state) {
        mState = state;
    }

    /** Binds 127.0.0.1 on a free port and answers on a daemon thread. */
    public void start() throws IOException {
        mSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        Thread thread = new Thread(this::serve, "stand-in-dns");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return mSocket.getLocalPort();
    }

    public void stop() {
        mSocket.close();
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (!mSocket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                mSocket.receive(packet);
                byte[] query = new byte[packet.getLength()];
                System.arraycopy(buffer, 0, query, 0, query.length);
                byte[] answer = answer(new Message(query)).toWire(512);
                mSocket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // a closed socket ends the loop; an unreadable query is dropped
            }
        }
    }

    private Message answer(Message query) throws IOException {
        Message reply = new Message(query.getHeader().getID());
        reply.getHeader().setFlag(Flags.QR);
        reply.getHeader().setFlag(Flags.AA);
        if (query.getHeader().getFlag(Flags.RD)) {
            reply.getHeader().setFlag(Flags.RD);
        }
        Record question = query.getQuestion();
        if (question == null) {
            reply.getHeader().setRcode(Rcode.FORMERR);
            return reply;
        }
        reply.addRecord(question, Section.QUESTION);
        Name name = question.getName();
        boolean known = false;
        for (String domain : mState.dnsNames()) {
            known |= name.equals(Name.fromString(PREFIX + domain, Name.root));
        }
        // Every name but the listed ones gets NXDOMAIN, and recursion is never offered (no RA
        // flag). A public resolver would look other names up.
        if (!known) {
            reply.getHeader().setRcode(Rcode.NXDOMAIN);
        } else if (question.getType() == Type.NAPTR || question.getType() == Type.ANY) {
            reply.addRecord(new NAPTRRecord(name, DClass.IN, 60, 100, 10, "u", "E2U+https",
                    "!^.*$!" + mState.baseUrl + "!", Name.root), Section.ANSWER);
        }
        return reply;
    }
}
