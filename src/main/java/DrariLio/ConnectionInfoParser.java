package DrariLio;

import java.util.Hashtable;

class ConnectionInfoParser {

    /** "Server=h;Port=p;Database=d" as a table of names and values; parts without '=' are left out. */
    static Hashtable parse(String info) {
        Hashtable<String, String> result = new Hashtable<String, String>();
        for (String part : StringUtils.split(info, ";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                result.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return result;
    }
}
