package DrariLio;

class IdentifierNames {

    /** The bare name: the quotes of the quoter's pattern removed, or the name as it is. */
    static String normalize(String name, IdentifierQuoter quoter) {
        return name == null ? null : quoter.unquote(name.trim());
    }
}
