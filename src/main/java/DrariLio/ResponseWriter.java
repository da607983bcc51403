/*
 * Wraps an ArchiveWriter that targets a RandomAccessFile, an OutputStream or a destination of its
 * own, and turns file details into ArchiveEntry objects for it. writeHeader takes the version,
 * flags and level from the options. close must come last, because it finishes the archive before
 * closing the writer.
 */
package DrariLio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

class ResponseWriter {
	private WriterOptions options = null;
	private ArchiveWriter writer = null;
	private String path = "";


	public ResponseWriter(RandomAccessFile dest, WriterOptions options,
			String name) {
		this.options = options;
		this.writer = new ArchiveWriter(dest, options, name);
	}

	public ResponseWriter(OutputStream output, WriterOptions options,
			String name) {
		this.options = options;
		this.writer = new ArchiveWriter(output, options, name);
	}

	public ResponseWriter(WriterOptions options, String name) {
		this.options = options;
		this.writer = new ArchiveWriter(options, name);
	}

	public void flush() {
		this.writer.flush();
	}

	public void writeHeader() {
		this.writer.writeHeader(options.getVersion(), options.getFlags(),
				options.getLevel(-1));
	}

	public void close() {
		this.writer.finish();
		this.writer.close();
	}

	public ArchiveEntry addFile(WriterOptions options, boolean stripSeparator, int attributes, String name,
								int method, InputStream input,
								long size, long modified)
			throws IOException {
		return ResponseWriter.createEntry(this.writer, this.path, options, stripSeparator,
				attributes, name, method, input, size, modified);
	}

	public static ArchiveEntry createEntry(ArchiveWriter writer,
			String path, WriterOptions options, boolean stripSeparator, int attributes, String name, int method, InputStream input,
			long size, long modified)
			throws IOException {
		ArchiveEntry entry = new ArchiveEntry();
		entry.attributes = attributes;
		// Only one trailing separator is removed, so "docs/" or "docs\" becomes "docs".
		if (stripSeparator && (name.endsWith("\\") || name.endsWith("/"))) {
			name = name.substring(0, name.length() - 1);
		}
		entry.name = name;
		entry.method = method;
		entry.hasData = true;
		// A non-negative size is used as given. Otherwise the stream's available() count decides,
		// and a null stream gives 0.
		if (size >= 0) {
			entry.size = size;
		} else if (input != null) {
			entry.size = input.available();
			if (entry.size > 0) {
				entry.size = size;
			}
		} else {
			entry.size = 0;
		}
		entry.modified = modified == 0 ? 0 : modified;

		entry.input = input;

		if (entry.size < 0 && entry.input != null) {
			entry.size = Long.MAX_VALUE;
		}

		entry.stripSeparator = stripSeparator;
		// The entry is handed to the writer and also returned to the caller.
		writer.addEntry(entry);
		return entry;
	}
}
