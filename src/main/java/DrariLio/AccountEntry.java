package DrariLio;

/**
 * A shared entry for one account of a protocol.
 */
class AccountEntry extends SharedEntry {
	final Protocol protocol;
	final String account;
	final String id;

	AccountEntry(Protocol protocol, String account, String id) {
		this.protocol = protocol;
		this.account = account;
		this.id = id;
	}
}
