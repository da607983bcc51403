/*
 * Rewrites query clauses so that column references keep a catalog or schema part only when the
 * matching flag allows it. It also maps type names in type references through a DataTypeResolver.
 * Conditions and column references pass through stripScope before the base ConditionRewriter
 * handles them. Type references are resolved in place and then handed to the base class.
 */
package DrariLio;

public class TableNameMapper extends ConditionRewriter
{
    /**
     * Data type resolver to use
     */
    protected DataTypeResolver resolver = null;

    /**
     * Flag - use catalog part
     */
    private boolean useCatalog = false;

    /**
     * Flag - use schema part
     */
    private boolean useSchema = false;

    /**
     * Creates new TableNameMapper
     *
     * @param resolver   data type resolver
     * @param useCatalog flag indicating whether table scope name should contain catalog part
     * @param useSchema  flag indicating whether table scope name should contain schema part
     */
    public TableNameMapper( DataTypeResolver resolver, boolean useCatalog, boolean useSchema )
    {
        this.resolver = resolver;
        this.useCatalog = useCatalog;
        this.useSchema = useSchema;
    }

    /**
     * Rewrite one condition
     *
     * @param c condition
     * @return new condition
     */
    @Override
    protected ExprClause rewrite( ExprClause c ) throws Exception
    {
        // NullCondition is tested first because it is also a ColumnCondition, as the cast shows;
        // otherwise the later branch would rebuild it as a plain ColumnCondition.
        if ( c instanceof NullCondition )
        {
            ColumnCondition ic = (NullCondition) c;
            return new NullCondition( stripScope( ic.getColumn() ) );
        }
        else if ( c instanceof ColumnCondition )
        {
            ColumnCondition pc = (ColumnCondition) c;
            // A condition with an extra value keeps it, passed to the constructor before the main
            // value.
            if ( pc.hasExtraValue() )
                return new ColumnCondition( stripScope(pc.getColumn()), pc.getOperator(), pc.getExtraValue(), pc.getValue() );
            else
                return new ColumnCondition( stripScope(pc.getColumn()), pc.getOperator(), pc.getValue() );
        }
        return super.rewrite( c );
    }

    /**
     * Rewrite column ref
     *
     * @param cr column ref
     * @return new column ref
     */
    @Override
    protected ColumnRef rewriteColumnRef( ColumnRef cr ) throws Exception
    {
        return super.rewriteColumnRef( stripScope( cr ) );
    }

    @Override
    protected ColumnTypeRef rewriteTypeRef(ColumnTypeRef ctr) throws Exception {
        // An empty type name leaves the reference unchanged; otherwise ctr is changed in place
        // before the base class sees it.
        if (!StringUtils.isEmpty(ctr.typeName)) {
            int type = DataTypeResolver.getTypeCode(ctr.typeName);
            boolean search = DataTypeResolver.isSearchable(type);
            // For length-only types the size is passed as length and as scale, the third part of
            // the result becomes the size, and scale is cleared.
            if (DataTypeResolver.hasLengthOnly(type)) {
                String[] names = resolveType(ctr.typeName, ctr.size, null, ctr.size, search);
                ctr.typeName = names[0];
                ctr.size = names[2];
                ctr.scale = "";
            } else {
                String[] names = resolveType(ctr.typeName, ctr.size, ctr.size, ctr.scale, search);
                ctr.typeName = names[0];
                ctr.size = names[1];
                // Scale is cleared when the mapped type turns out to be length-only, even if the
                // source type was not.
                ctr.scale = DataTypeResolver.hasLengthOnly(DataTypeResolver.getTypeCode(names[0])) ? "" : names[2];
            }
        }
        return super.rewriteTypeRef(ctr);
    }

    protected String[] resolveType(String typeName, String length, String precision, String scale, boolean searchable) throws Exception {
        // Size strings are parsed with -1 as the default, and the same numbers go to splitTypeSpec
        // along with the resolver's type spec.
        int lengthValue = StringUtils.toInt(length, -1);
        int precisionValue = StringUtils.toInt(precision, -1);
        int scaleValue = StringUtils.toInt(scale, -1);
        String typeSpec = resolver.mapType(typeName, lengthValue, precisionValue, scaleValue, searchable);
        return DataTypeResolver.splitTypeSpec(typeSpec, lengthValue, precisionValue, scaleValue);
    }

    private ColumnRef stripScope( ColumnRef cr )
    {
        if ( cr != null )
        {
            String catalog = cr.getCatalog();
            String schema = cr.getSchema();
            // With useCatalog false and useSchema true, cat.s.t.c becomes a reference to s.t.c,
            // and every other attribute is carried over.
            if ( !useCatalog )
                catalog = null;
            if ( !useSchema )
                schema = null;

            // Modify 'cr' only if it is necessary
            if ( StringUtils.equalsIgnoreCase(catalog, cr.getCatalog()) &&
                 StringUtils.equalsIgnoreCase(schema, cr.getSchema()) )
                {
                // When nothing changes (compared ignoring case), the same object is returned, so
                // callers get a new ColumnRef only when a part was dropped.
                return cr;
            }

            // We need to modify 'cr'
            return ColumnRef.forTable( catalog, schema, cr.getTable() ).
                   withColumnName( cr.getColumnName() ).
                   alias( cr.getAlias() ).
                   withDataType( cr.getDataType() ).
                   withPosition( cr.getPosition() ).
                   properties( cr.getProperties() ).withSourceTable( cr.getSourceTable() ).withExpression( cr.getExpression() ).build();
        }
        else
            return cr;
    }

}
