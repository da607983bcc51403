/*
 * Tests address-list and server-list parsing. NameListParser.replaceEntries fills a shared Vector
 * with entries of one type, and joinValues writes that type back out. ServerListParser splits
 * host[:port] entries and applies a default port.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class AddressListTest {
    @Test
    void addressListsByTypeParsedAndJoined() {
        Vector<EmailAddress> list = new Vector<>();
        // Both ',' and ';' separate entries outside quotes, and a comma inside a quoted display
        // name stays part of it.
        NameListParser.replaceEntries(list, "\"Doe, John\" <j@x.org>, a@b.org; Bob <c@d.org>", 1);
        NameListParser.replaceEntries(list, "<cc@x.org>", 2);
        assertEquals("\"Doe, John\" <j@x.org>, a@b.org, \"Bob\" <c@d.org>", NameListParser.joinValues(list, 1));
        // Replacing type 1 again drops the earlier type 1 entries but keeps the type 2 entry; a
        // ';' inside quotes is not a separator.
        NameListParser.replaceEntries(list, "\"Smith; Ann\" <ann@x.org>", 1);
        assertEquals("\"Smith; Ann\" <ann@x.org>", NameListParser.joinValues(list, 1));
        assertEquals("cc@x.org", NameListParser.joinValues(list, 2));
    }

    @Test
    void equalAddressesAreOneSetMember() {
        Vector<EmailAddress> list = new Vector<>();
        NameListParser.replaceEntries(list, "a@b.org, \"A\" <a@b.org>", 1);
        // One address, with and without a display name, counts as a single set member.
        assertEquals(1, new HashSet<>(list).size());
    }

    @Test
    void serverListWithDefaultPortAndABadPort() throws Exception {
        // A bracketed IPv6 host keeps its port, and an entry without a port takes 8080.
        ServerListParser parser = new ServerListParser("h1:1,[::1]:2200,mail.test", 8080);
        parser.parseServers();
        StringBuilder got = new StringBuilder();
        for (ServerEndpoint e : parser.getServers())
            got.append(e.getHost()).append('/').append(e.getPort()).append(' ');
        assertEquals("h1/1 ::1/2200 mail.test/8080 ", got.toString());
        Exception bad = assertThrows(Exception.class, () -> new ServerListParser("h1:8x", 1).parseServers());
        // The error message quotes the whole bad entry.
        assertTrue(bad.getMessage().contains("'h1:8x'"), bad.getMessage());
    }
}
