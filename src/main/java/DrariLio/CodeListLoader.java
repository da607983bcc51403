/*
 * Turns a mask into one SchemaFlags per bracketed item, in order. An absent int part becomes -2
 * and an absent char part becomes 0, so "[#*2,C,1:10]" gives marker '#', composite 2, status 'C',
 * min 1, max 10 and maxUse -2.
 */
package DrariLio;

import java.util.Vector;

/**
 * Reads a mask: one "[marker*composite,status,min:max,maxuse]" item per element, each part
 * optional, e.g. "[][.][@,M][#][,C,1:10][*1]".
 */
final class CodeListLoader {

    private CodeListLoader() {
    }

    static Vector<SchemaFlags> load(String mask) {
        Vector<SchemaFlags> flags = new Vector<>();
        int pos = mask.indexOf('[');
        while (pos >= 0) {
            int end = mask.indexOf(']', pos);
            if (end < 0) {
                throw SchemaUtils.error("Unclosed mask item in " + mask);
            }
            // The limit -1 keeps trailing empty parts, so "[,C,]" still yields three parts.
            String[] parts = mask.substring(pos + 1, end).split(",", -1);
            String head = parts[0];
            int star = head.indexOf('*');
            // A head starting with '*' has no marker, so "[*1]" gives marker 0 and composite 1.
            char marker = star == 0 || head.isEmpty() ? 0 : head.charAt(0);
            int composite = star < 0 ? -2 : SchemaUtils.toInt(head.substring(star + 1));
            char status = parts.length > 1 && !parts[1].isEmpty() ? parts[1].charAt(0) : 0;
            int min = -2;
            int max = -2;
            if (parts.length > 2 && parts[2].contains(":")) {
                min = SchemaUtils.toInt(parts[2].substring(0, parts[2].indexOf(':')));
                max = SchemaUtils.toInt(parts[2].substring(parts[2].indexOf(':') + 1));
            }
            int maxUse = parts.length > 3 && !parts[3].isEmpty() ? SchemaUtils.toInt(parts[3]) : -2;
            flags.add(new SchemaFlags(marker, status, min, max, maxUse, composite));
            // Searching on from the closing bracket skips any text between items.
            pos = mask.indexOf('[', end);
        }
        return flags;
    }
}
