/*
 * Runs a sub-query for each row of a cross apply: prepare reads the constant arguments and builds
 * SQL text, and executeSelect parses that text, swaps its select list for literals from the
 * current row, binds it and plans it. getColumns and openRequest both execute such a plan through
 * a schema-backed data provider. prepare must run first because it sets the counts, options and
 * SQL text the others use.
 */
package DrariLio;

public class CrossApplyFunctionQuery extends TableFunction {

	public static String CROSS_APPLY_TABLE_VALUE = "CA_TABLEVALUE";
	public static String CROSS_APPLY_ERROR_MESSAGE = "Cross apply function error";
	private String sqlText;
	
	private DataProvider connector;
	private PlanOptions options;
	private int columnCount;
	private int argumentCount;
	private SchemaProvider schema;
	private SelectStatement statement; 
	
	public CrossApplyFunctionQuery(String name, ExprNode params, SelectStatement statement) throws Exception {
		super(name, params);
		schema = statement.getSchemaProvider();
		this.statement = statement;
		
		connector = new SchemaDataProvider(schema,
				new SchemaConnection(
						schema,
						new QueryResolver()
						)
				);
	}

	@Override
	protected void prepare(SelectStatement ctx) throws Exception {
		this.options = ctx.getOptions();
		// Arguments are laid out as count N, N column names, count M, M slots, then the SQL; with
		// N=2 and M=3 the counts sit at 0 and 3 and the SQL at 7.
		int index = 0;
		this.argumentCount = (Integer) getArgument(index).getConstant();
		index += this.argumentCount + 1;
		this.columnCount = (Integer) getArgument(index).getConstant();
		index += this.columnCount + 1;
		String sql = (String) getArgument(index).getConstant();
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		for (int i = 0; i < this.argumentCount; i++) {
			if (i > 0)
				sb.append(",");
			sb.append((String)getArgument(i + 1).getConstant());	
		}
		// The SQL argument is appended right after the dummy source with no space added, so names
		// a and b give SELECT a,b FROM #dummy followed directly by it.
		sb.append(" FROM ").append("#dummy");
		sb.append(sql);
		this.sqlText = sb.toString();
	}
	
	private ValueExpr getArgument(int index) throws Exception {
		// A missing or non-constant argument fails with the same generic message.
		if (size() <= index)
			throw new Exception(CROSS_APPLY_ERROR_MESSAGE);
		final ExprNode argument = (ExprNode) get(index);
		if (!argument.isConstant()) {
			throw new Exception(CROSS_APPLY_ERROR_MESSAGE);
		}
		return (ValueExpr) argument;
	}

	@Override
	protected ResultColumn[] getColumns() throws Exception {
		QueryPlan plan = executeSelect();
		String tableName = plan.getSource().getQuery().getBody().getTableName();
		Request request = connector.execute(plan, options, 2);
		
		ColumnMeta[] columns;
		ResultColumn rcols[];
		
		// No request or no column metadata yields an empty column list; otherwise the request is
		// closed after its metadata is read, even when that read throws.
		if(request==null) {
			rcols = new ResultColumn[0];
			return rcols;
		}
		try {
			columns = request.getColumns();
			if (columns == null) {
				rcols = new ResultColumn[0];
				return rcols;
			}
			rcols = new ResultColumn[columns.length];
			for (int ii=0;ii<columns.length;ii++) {
				ColumnMeta column = columns[ii];
				rcols[ii] = ResultColumn.create(column.getName(), tableName, tableName, column.getPrecision(), column.getScale(), column);
			}
		} 
		finally {
			request.close();
		}
		return rcols;
	}
	
	private QueryPlan executeSelect() throws Exception {
		RowSnapshot lookahead = currentRow(null);
		ValueExpr setValues[] = new ValueExpr[columnCount];
		for (int i=0; i<columnCount; i++) {
			// Row values start after the names and both counts, at columns 4, 5 and 6 when N=2 and
			// M=3.
			setValues[i] = lookahead.getColumn(i + argumentCount + 2);
		}
		SqlStatement select = SqlStatement.parse(sqlText);
		if (setValues != null){
			ExprList selectList = select.getBody().getSelectItems();
			selectList.clear();
			// replace the select list with the values of the current row.
			for (int i=0; i<setValues.length; i++) {
				final ValueExpr colValObj = setValues[i];
				Object val = colValObj.getConstant();
				TypedValue md = new TypedValue(colValObj.getType(), val, null);
				ValueLiteral li = new ValueLiteral(md);
				LiteralRef vref = new LiteralRef(li);
				// Only the first N literals get the matching argument names as aliases; the rest
				// stay unnamed.
				if (i < argumentCount) vref.setAlias((String) getArgument(i + 1).getConstant());
				selectList.add(vref);
			}
		}
		CalcOptions calcOptions = CalcOptions.create(CalcOptions.DEFAULT);
		SqlStatement.bind(select, schema, calcOptions);
		return connector.plan(new ResponseHandler(select, 1));
	}

	@Override
	protected Request openRequest(RowLookahead lookahead) throws Exception {
		QueryPlan plan = executeSelect();
		return connector.execute(plan, options, 0);
	}

	@Override
	protected ValueExpr readValue(Request request, int colIdx) throws Exception {
		ColumnMeta[] columns = request.getColumns();
		// The value is read using the column's own type from the request metadata.
		int ctype = columns[colIdx].getType();
		Object cval = request.getValue(colIdx, ctype);
		return new ResultValue(cval,ctype,statement.getTypeOptions());
	}

}
