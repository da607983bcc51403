/*
 * Checks that a namespace declaration is written with its prefix as given but read back
 * lowercased, and that a bad or empty prefix yields nothing.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NamespaceDeclarationTest {
    @Test
    void declarationWrittenAndParsedBack() {
        NamespaceDeclaration written = new NamespaceDeclaration();
        String text = written.declare("Ab", "urn:x12");
        assertEquals("xmlns:Ab=\"urn:x12\"", text);

        NamespaceDeclaration read = new NamespaceDeclaration(text);
        // Parsing lowercases the prefix "Ab" to "ab", and the rebuilt declaration uses that
        // lowercased form.
        assertEquals("ab", read.prefix);
        assertEquals("urn:x12", read.uri);
        assertEquals("xmlns:ab=\"urn:x12\"", read.declaration);
    }

    @Test
    void badPrefixOrEmptyPartsLeaveNothing() {
        // A hyphen in the prefix makes parsing fail as a whole, so both prefix and URI stay null.
        NamespaceDeclaration d = new NamespaceDeclaration("xmlns:a-b=\"u\"");
        assertNull(d.prefix);
        assertNull(d.uri);
        assertNull(new NamespaceDeclaration().declare("", "u"));
    }
}
