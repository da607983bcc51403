package DrariLio;

/**
 * Settings of a zip archive that ArchiveWriter writes: the version needed to extract, the general
 * purpose flags and the compression level.
 */
class WriterOptions {
	private final int version;
	private final int flags;
	private final int level;

	/**
	 * @param version version needed to extract (20; 45 writes Zip64 records)
	 * @param flags general purpose flags (0x0800: names in UTF-8)
	 * @param level deflate level 0-9, or -1 for the default
	 */
	WriterOptions(int version, int flags, int level) {
		this.version = version;
		this.flags = flags;
		this.level = level;
	}

	int getVersion() {
		return version;
	}

	int getFlags() {
		return flags;
	}

	/** The compression level, or defaultLevel when none was set (-1). */
	int getLevel(int defaultLevel) {
		return level == -1 ? defaultLevel : level;
	}
}
