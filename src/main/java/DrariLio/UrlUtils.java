package DrariLio;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * URLs of the script engine: of scripts, of the hosted request, and the text at a URL.
 */
class UrlUtils {

	/** The protocols of a comma-separated list (e.g. "TLSv1.2,TLSv1.3"). */
	static String[] parseProtocols(String list) {
		List<String> protocols = new ArrayList<String>();
		for (String p : StringUtils.split(list, ",", true, false))
			protocols.add(p);
		return protocols.toArray(new String[0]);
	}

	/** The URL of a script: its file, or under the local cache URL for a script given as text; null for none. */
	static String toUrl(Script target) {
		if (target == null)
			return null;
		if (target.getPath() != null)
			return new File(target.getPath()).toURI().toString();
		return ConnectionManager.LOCAL_CACHE_URL + target.getName();
	}

	/** The URL of the hosted web request; empty when there is none. */
	static String getBaseUrl() {
		WebExecHttpContext ctx = RequestInfoHolder.current();
		return ctx == null || ctx.getRequest() == null ? "" : ctx.getRequest().getUrl();
	}

	/** The namespace prefix of a name ("data" of "data:httpmethod"), or null. */
	static String getNamespace(String name) {
		int colon = name.indexOf(':');
		return colon > 0 ? name.substring(0, colon) : null;
	}

	/** The UTF-8 text at a URL (e.g. a jar: URL of a script). */
	static String readText(String url) throws JsonException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new JsonException("UrlUtils", "Cannot read " + url + ": " + StringUtils.messageOf(e), e);
		}
	}
}
