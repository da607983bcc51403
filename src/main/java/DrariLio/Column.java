package DrariLio;

import java.sql.Types;

/**
 * The definition of a column of a table the driver defines itself, such as a system table: its position, name,
 * size and kind (a java.sql.Types type).
 */
class Column {

    private final int index;
    private final String name;
    private final int size;
    private final short kind;

    Column(int index, String name, int size) {
        this.index = index;
        this.name = name;
        this.size = size;
        this.kind = Types.VARCHAR;
    }

    int getIndex() {
        return index;
    }

    String getName() {
        return name;
    }

    int getSize() {
        return size;
    }

    short getKind() {
        return kind;
    }

    String getDescription() {
        return null;
    }

    String getSource() {
        return null;
    }

    String getFormat() {
        return null;
    }

    String getDefaultValue() {
        return null;
    }
}
