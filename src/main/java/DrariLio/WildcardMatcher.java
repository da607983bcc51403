/*
 * Matches by backtracking. The private overload moves the text index t and the pattern index p
 * forward together, and it only recurses at a '*'.
 */
package DrariLio;

/** Wildcard matching: '*' matches any run of characters, '?' any one, [...] one of a set or range ([!...] none). */
class WildcardMatcher {

    static boolean matches(String text, String pattern) {
        return matches(text, 0, pattern, 0);
    }

    private static boolean matches(String text, int t, String pattern, int p) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == '*') {
                // A '*' tries every split point, up to and including t == length, so a trailing
                // '*' matches an empty tail; "ab" against "a*" tries "b" and then "".
                for (int i = t; i <= text.length(); i++) {
                    if (matches(text, i, pattern, p + 1)) {
                        return true;
                    }
                }
                return false;
            }
            if (t >= text.length()) {
                return false;
            }
            // The search for ']' starts at p + 2, so a ']' right after '[' counts as a member; a
            // '[' with no closing bracket is matched literally.
            int close = c == '[' ? pattern.indexOf(']', p + 2) : -1;
            if (close > 0) {
                if (!inSet(text.charAt(t), pattern.substring(p + 1, close))) {
                    return false;
                }
                p = close + 1;
            } else {
                if (c != '?' && c != text.charAt(t)) {
                    return false;
                }
                p++;
            }
            t++;
        }
        // The pattern is used up, so it matches only if the text is used up too.
        return t == text.length();
    }

    private static boolean inSet(char ch, String set) {
        // For example, "[!a-c]" against 'b' finds 'b' in the range, and the negation then makes
        // the result false.
        boolean negate = set.startsWith("!") || set.startsWith("^");
        boolean found = false;
        for (int i = negate ? 1 : 0; i < set.length(); i++) {
            if (i + 2 < set.length() && set.charAt(i + 1) == '-') {
                found |= ch >= set.charAt(i) && ch <= set.charAt(i + 2);
                i += 2;
            } else {
                found |= ch == set.charAt(i);
            }
        }
        return found != negate;
    }
}
