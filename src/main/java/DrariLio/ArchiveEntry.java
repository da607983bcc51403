package DrariLio;

import java.io.InputStream;

/**
 * One file of an archive that ArchiveWriter writes. size is the byte count to copy from input;
 * Long.MAX_VALUE copies input to its end.
 */
class ArchiveEntry {
	int attributes;
	String name;
	int method;
	boolean hasData;
	long size;
	long modified;
	InputStream input;
	boolean stripSeparator;
}
