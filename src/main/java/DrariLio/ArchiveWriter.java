/*
 * Writes a zip archive through Commons Compress to a RandomAccessFile, an OutputStream or the file
 * named by name. writeHeader sets Zip64 use, name encoding and compression level. addEntry only
 * queues an entry. flush writes the queue, reading each entry's data fully into memory first so
 * that its CRC and size are known before the entry is put. finish flushes, completes the archive
 * and, for a RandomAccessFile, cuts the file at the end of the written data. Each IOException is
 * rethrown unchecked with the archive name in its message.
 */
package DrariLio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * Writes a zip archive to a RandomAccessFile, an OutputStream or the file named by its name.
 * Entries are queued by addEntry and written on flush or finish.
 */
class ArchiveWriter {
	private final ZipArchiveOutputStream out;
	private final RandomAccessFile file;
	private final String name;
	private final List<ArchiveEntry> pending = new ArrayList<ArchiveEntry>();

	ArchiveWriter(RandomAccessFile dest, WriterOptions options, String name) {
		this.file = dest;
		this.name = name;
		try {
			// Writing starts at offset 0, so an existing file is overwritten from its start, and
			// finish trims whatever lies past the new end.
			dest.seek(0);
			this.out = new ZipArchiveOutputStream(dest.getChannel());
		} catch (IOException ex) {
			throw fail(ex);
		}
	}

	ArchiveWriter(OutputStream dest, WriterOptions options, String name) {
		this.file = null;
		this.name = name;
		this.out = new ZipArchiveOutputStream(dest);
	}

	ArchiveWriter(WriterOptions options, String name) {
		this.file = null;
		this.name = name;
		try {
			this.out = new ZipArchiveOutputStream(new File(name));
		} catch (IOException ex) {
			throw fail(ex);
		}
	}

	void writeHeader(int version, int flags, int level) {
		// Version 45 or higher writes Zip64 records for every entry; lower versions add them only
		// when sizes need them.
		out.setUseZip64(version >= 45 ? Zip64Mode.Always : Zip64Mode.AsNeeded);
		// Bit 0x0800 of the flags selects UTF-8 names and sets the language encoding flag; without
		// it, names are encoded as Cp437.
		boolean utf8 = (flags & 0x0800) != 0;
		out.setEncoding(utf8 ? "UTF-8" : "Cp437");
		out.setUseLanguageEncodingFlag(utf8);
		out.setLevel(level);
	}

	void addEntry(ArchiveEntry entry) {
		pending.add(entry);
	}

	void flush() {
		try {
			for (ArchiveEntry entry : pending) {
				write(entry);
			}
			// The queue is cleared only after every entry has been written, so entries stay queued
			// if a write throws.
			pending.clear();
			out.flush();
		} catch (IOException ex) {
			throw fail(ex);
		}
	}

	void finish() {
		flush();
		try {
			out.finish();
			if (file != null) {
				file.setLength(file.getFilePointer());
			}
		} catch (IOException ex) {
			throw fail(ex);
		}
	}

	void close() {
		try {
			out.close();
		} catch (IOException ex) {
			throw fail(ex);
		}
	}

	private void write(ArchiveEntry entry) throws IOException {
		ZipArchiveEntry zip = new ZipArchiveEntry(entry.name);
		zip.setExternalAttributes(entry.attributes & 0xFFFFFFFFL);
		// A modified time of 0 is replaced by the current time.
		zip.setTime(entry.modified == 0 ? System.currentTimeMillis() : entry.modified);
		// An entry without data, or without an input, is written with no bytes.
		byte[] data = entry.hasData && entry.input != null ? read(entry.input, entry.size) : new byte[0];
		// Any method other than STORED is written as DEFLATED.
		zip.setMethod(entry.method == ZipEntry.STORED ? ZipEntry.STORED : ZipEntry.DEFLATED);
		CRC32 crc = new CRC32();
		crc.update(data);
		zip.setCrc(crc.getValue());
		zip.setSize(data.length);
		out.putArchiveEntry(zip);
		out.write(data);
		out.closeArchiveEntry();
	}

	private static byte[] read(InputStream input, long size) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		long left = size;
		int n;
		// Reads at most size bytes, in chunks of up to 8192, and stops early at the end of the
		// input, so Long.MAX_VALUE reads to the end.
		while (left > 0 && (n = input.read(chunk, 0, (int) Math.min(chunk.length, left))) > 0) {
			buf.write(chunk, 0, n);
			left -= n;
		}
		return buf.toByteArray();
	}

	private UncheckedIOException fail(IOException ex) {
		return new UncheckedIOException("Archive " + name + ": " + ex.getMessage(), ex);
	}
}
