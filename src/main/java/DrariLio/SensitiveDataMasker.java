/*
 * Masks sensitive values in text. maskWithKeys picks a data format from the content type, then
 * runs one filter for each registered key and each extra key passed in the call. After that it
 * applies the literal replacements in the order they were added. getFilter creates filters lazily
 * for each format and key and keeps them in filters, so hasFilter reports only pairs that an
 * earlier mask call has already used.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A central class for masking/filtering sensitive data.
 *
 */
public class SensitiveDataMasker {
	public static final String NONE = null;
	public static final String KEY_VALUE_FORMAT = "key_value";
	public static final String PARAMETER_FORMAT = "parameter";
	public static final String MASK = "******";
	// Sensitive access token keys
	public static final String[] ACCESS_TOKEN_KEYS = { "access_token", "refresh_token" };
	public static final String[] OAUTH_HEADER_KEYS = { "oauth_token", "Authorization" };
	public static final String[] OAUTH_SECRET_KEYS = { "OAuthRefreshToken", "OAuthAccessToken", "OAuthVerifier",
			"PKCEVerifier" };
	private HashMap<String, Replacement> filters = new HashMap<String, Replacement>();
	private ArrayList<String> maskedKeys = new ArrayList<String>();
	private ArrayList<Replacement> replacements = new ArrayList<Replacement>();

	public SensitiveDataMasker() {
	}

	/**
	 * Adds a key that must be masked.
	 *
	 * @param key
	 *            the name of the key.
	 */
	public void addMaskedKey(String key) {
		// Duplicates are ignored, so each key is filtered only once per call.
		if (maskedKeys.contains(key)) {
			return;
		}

		maskedKeys.add(key);
	}

	/**
	 * Adds multiple keys to be masked.
	 *
	 * @param keys
	 *            a list of keys.
	 */
	public void addMaskedKeys(ArrayList<String> keys) {
		for (int i = 0; i < keys.size(); i++) {
			addMaskedKey(keys.get(i));
		}
	}

	/**
	 * Adds a key/value replacement that must be performed.
	 *
	 * @param key
	 *            the key.
	 * @param value
	 *            the value.
	 */
	public void addReplacement(String key, String value) {
		replacements.add(new Replacement(key, value));
	}

	private Replacement getFilter(DataFormat format, String key) {
		String filterKey = Replacement.keyFor(format, key);
		// The cache is keyed by format and key together, so one key used with both JSON and XML
		// gets two separate filters.
		if (!filters.containsKey(filterKey)) {
			Replacement newFilter = new Replacement(format, key);
			filters.put(filterKey, newFilter);
			return newFilter;
		}
		return filters.get(filterKey);
	}

	public String mask(String value, String contentType) {
		return maskWithKeys(value, contentType, null);
	}

	public String maskWithKeys(String value, String contentType, String[] keys) {
		// Empty input returns an empty string without running any filter.
		if (StringUtils.isEmpty(value)) {
			return "";
		}

		DataFormat format = parseFormat(StringUtils.normalize(contentType));
		for (int i = 0; i < maskedKeys.size(); i++) {
			value = getFilter(format, maskedKeys.get(i)).apply(value);
		}

		if (keys != null) {
			for (int j = 0; j < keys.length; j++) {
				value = getFilter(format, keys[j]).apply(value);
			}
		}

		// Replacements run last, over text that has already been masked.
		for (int i = 0; i < replacements.size(); i++) {
			value = replacements.get(i).apply(value);
		}

		return value;
	}

	public boolean hasFilter(String contentType, String key) {
		DataFormat format = parseFormat(contentType);

		String filterKey = Replacement.keyFor(format, key);
		return filters.containsKey(filterKey);
	}

	public static DataFormat parseFormat(String contentType) {
		// Exact format names are checked before substrings, so application/json; charset=utf-8
		// gives JSON and text/xml gives XML; empty or unmatched types fall back to HTTP_HEADER.
		if (!StringUtils.isEmpty(contentType)) {
			if (contentType.equalsIgnoreCase(KEY_VALUE_FORMAT)) {
				return DataFormat.KEY_VALUE;
			} else if (contentType.equalsIgnoreCase(PARAMETER_FORMAT)) {
				return DataFormat.PARAMETER;
			} else if (contentType.contains("json") || contentType.contains("javascript")) {
				return DataFormat.JSON;
			} else if (contentType.contains("xml")) {
				return DataFormat.XML;
			}
		}

		return DataFormat.HTTP_HEADER;
	}
}
