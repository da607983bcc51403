package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Needs the dnsmasq that .ci/run starts: NET_DNS_HOST (127.0.0.1) and NET_DNS_PORT (15353). */
class DnsMxLookupTest {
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
        String host = System.getenv().getOrDefault("NET_DNS_HOST", "127.0.0.1");
        return lookup(host, Integer.parseInt(System.getenv().getOrDefault("NET_DNS_PORT", "15353")));
    }

    @Test
    void mxHostsOfAnAddressesDomain() {
        DnsMxLookup lookup = dnsmasq();
        lookup.queryMx("postmaster@mx.test");
        results.sort(null);
        assertEquals(List.of("10 mail1.mx.test 0 OK", "20 mail2.mx.test 0 OK"), results);
        assertEquals("mail1.mx.test", lookup.getMailServer());
    }

    @Test
    void domainWithoutMx() {
        DnsMxLookup lookup = dnsmasq();
        lookup.queryMx("nomx.test");
        assertEquals(List.of("0  100 No mail servers were found."), results);
        assertEquals("", lookup.getMailServer());
    }

    @Test
    void silentServerTimesOut() throws Exception {
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            DnsMxLookup lookup = lookup("127.0.0.1", silent.getLocalPort());
            lookup.setRequestTimeout(1);
            FtpException ex = assertThrows(FtpException.class, () -> lookup.queryMx("mx.test"));
            assertEquals(201, ex.getCode());
            assertTrue(lookup.isIdle());
        }
    }
}
