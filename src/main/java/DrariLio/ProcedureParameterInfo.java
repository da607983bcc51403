/*
 * Holds one parameter of a stored procedure in final fields: the procedure, the parameter name,
 * its direction and its type.
 */
package DrariLio;

public class ProcedureParameterInfo {
    public final String procedure;
    public final String name;
    /** DatabaseMetaData's procedureColumnIn, procedureColumnOut, ... */
    public final int direction;
    /**
     * dataType and typeName are stored as given; nothing here checks that they agree.
     */
    public final int dataType;
    public final String typeName;

    ProcedureParameterInfo(String procedure, String name, int direction, int dataType, String typeName) {
        this.procedure = procedure;
        this.name = name;
        this.direction = direction;
        this.dataType = dataType;
        this.typeName = typeName;
    }
}
