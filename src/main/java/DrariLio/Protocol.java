package DrariLio;

/**
 * The protocols whose accounts RefCountCache shares.
 */
enum Protocol {
	HTTP, FTP, SFTP
}
