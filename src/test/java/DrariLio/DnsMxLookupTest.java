/*
 * Runs MX lookups through DnsMxLookup against the dnsmasq named in the class comment, and against
 * two throwaway UDP sockets on loopback: one that answers with a hand-built reply and one that
 * never answers. Every result and every error the lookup reports is added to results as a line of
 * text, and the list is checked right after queryMx returns.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Needs the dnsmasq that .ci/run starts: NET_DNS_HOST (127.0.0.1) and NET_DNS_PORT (15353). */
class DnsMxLookupTest {
    /**
     * One line per callback: preference, mail host, code and status, or "error" followed by the
     * code and message.
     */
    private final List<String> results = new ArrayList<>();

    private DnsMxLookup lookup(String host, int port) {
        DnsMxLookup lookup = new DnsMxLookup(new ResultCallback() {
            public void notifyResult(int id, String domain, String mailHost, int pref, int ttl, int code, String status, boolean cached) {
                results.add(pref + " " + mailHost + " " + code + " " + status);
            }

            public void notifyError(int code, String message) {
                results.add("error " + code + " " + message);
            }
        }, null);
        lookup.setDomain(host);
        lookup.setDnsPort(port);
        lookup.setRequestTimeout(5);
        return lookup;
    }

    private DnsMxLookup dnsmasq() {
        // The environment can point the test at another host and port; otherwise the defaults are
        // used.
        String host = System.getenv().getOrDefault("NET_DNS_HOST", "127.0.0.1");
        return lookup(host, Integer.parseInt(System.getenv().getOrDefault("NET_DNS_PORT", "15353")));
    }

    @Test
    void mxHostsOfAnAddressesDomain() {
        DnsMxLookup lookup = dnsmasq();
        lookup.queryMx("postmaster@mx.test");
        // Sorted so the check does not depend on the order in which the two records are reported.
        results.sort(null);
        assertEquals(List.of("10 mail1.mx.test 0 OK", "20 mail2.mx.test 0 OK"), results);
        // getMailServer gives the host with preference 10.
        assertEquals("mail1.mx.test", lookup.getMailServer());
    }

    @Test
    void domainWithoutMx() {
        DnsMxLookup lookup = dnsmasq();
        lookup.queryMx("nomx.test");
        // No MX gives a single line with preference 0, an empty host (hence the two spaces) and
        // code 100.
        assertEquals(List.of("0  100 No mail servers were found."), results);
        assertEquals("", lookup.getMailServer());
    }

    @Test
    void answerWithoutMxEndsTheQuery() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> { // answers with a CNAME: alias.test is m.alias.test
                try {
                    DatagramPacket p = new DatagramPacket(new byte[512], 512);
                    server.receive(p);
                    // One answer record in wire format: a pointer (c0 0c) to the question name at
                    // offset 12, type 5 (CNAME), class 1, TTL 60, and a four-byte RDATA made of
                    // the label "m" plus a pointer back to that name.
                    byte[] cname = { (byte) 0xc0, 12, 0, 5, 0, 1, 0, 0, 0, 60, 0, 4, 1, 'm', (byte) 0xc0, 12 };
                    byte[] r = Arrays.copyOf(p.getData(), p.getLength() + cname.length);
                    System.arraycopy(cname, 0, r, p.getLength(), cname.length);
                    // Setting the QR bit turns the copied query into a response, and byte 7 sets
                    // the answer count to 1.
                    r[2] |= (byte) 0x80;
                    r[7] = 1;
                    server.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            t.setDaemon(true);
            t.start();
            DnsMxLookup lookup = lookup("127.0.0.1", server.getLocalPort());
            lookup.queryMx("alias.test");
            assertEquals(List.of("0  100 No mail servers were found."), results);
        }
    }

    @Test
    void silentServerTimesOut() throws Exception {
        // The socket is bound but never read, so the query gets no reply; the short timeout gives
        // error 201, and the lookup is idle again after the exception.
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            DnsMxLookup lookup = lookup("127.0.0.1", silent.getLocalPort());
            lookup.setRequestTimeout(1);
            FtpException ex = assertThrows(FtpException.class, () -> lookup.queryMx("mx.test"));
            assertEquals(201, ex.getCode());
            assertTrue(lookup.isIdle());
        }
    }
}
