package DrariLio;

import java.util.Locale;

/**
 * The culture of a connection (its Culture property, a language tag such as de-DE): numbers are
 * written for it. Without one, the invariant culture.
 */
class CultureSettings {

	private final Locale culture;

	CultureSettings(String languageTag) {
		culture = StringUtils.isEmpty(languageTag) ? Locale.ROOT : Locale.forLanguageTag(languageTag);
	}

	Locale getCulture() {
		return culture;
	}
}
