package DrariLio;

/**
 * A buffer of rows of named columns, filled row by row (RowPage): e() starts a row; a(column, value),
 * a(row, column, value) and a(name, value) set values; a(row, column) reads one; f() says whether it is full;
 * g() clears it; a() gives the column names, b() their number, c() the number of rows; d() hands it back to its
 * owner.
 */
interface RowBuffer {

    void e() throws JsonException;

    void a(int column, Object value) throws JsonException;

    void a(int row, int column, Object value) throws JsonException;

    void a(String column, Object value) throws JsonException;

    boolean f();

    void g();

    String[] a();

    int b();

    int c();

    Object a(int row, int column) throws JsonException;

    void d() throws JsonException;
}
