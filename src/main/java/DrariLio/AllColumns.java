package DrariLio;

/**
 * The asterisk of a select list, for all sources or for one.
 */
class AllColumns extends ColumnClause {

    public AllColumns(ColumnRef ref) {
        super(ref, "*");
    }
}
