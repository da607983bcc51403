/*
 * Parses one listing row against a header line that names each column; FileTime appears twice, so
 * the date and time tokens join into one value, and the size is read as a long.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FileListingEntryTest {
    @Test
    void rowParsedUnderItsHeaderLine() {
        FileListingEntry entry = new FileListingEntry("FileTime FileTime FileSize FileName");
        entry.parseValues("2026-12-18 10:15 4096 report.csv");
        assertEquals("2026-12-18 10:15", entry.getFileTime());
        assertEquals(4096L, entry.getFileSize());
        assertEquals("report.csv", entry.getFileName());
        assertTrue(entry.isParsed());
    }
}
