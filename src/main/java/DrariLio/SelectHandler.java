/*
 * Runs a SQL SELECT against an HBase-style store through the engine's commands, and pages through
 * results with a "url|page" cursor. execute checks the statement and finds the table. It writes a
 * description of each selected column into the input. Then it picks one of four paths: resume from
 * a cursor, read a single row, run a multi-get, or scan with filters. handleRow stamps each
 * emitted row with the next cursor. The field pageIndex is shared between execute, which restores
 * it, and handleRow, which advances it.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

public class SelectHandler extends BaseStatement implements RowHandler,
        RequestType
{
    private RequestParam result;
    /**
     * The page number carried in the cursor, restored from "rows@next" and incremented once per
     * row that carries a url.
     */
    private int pageIndex = 0;
    public SelectHandler()
    {
    }

    @Override
    public String getDescription()
    {
        return "";
    }

    @Override
    public void execute(RequestHandle callable) throws JsonException
    {
        // init(callable) runs before anything here reads statement, schema or input.
        init(callable);

        TableMeta table;
        try
        {
            StatementType stmt = statement.getType();
            // Any statement other than SELECT is rejected, and every failure in this block is
            // wrapped by ErrorFactory.
            if (stmt != StatementType.SELECT)
            {
                throw ErrorFactory.create(new ErrorInfo.Builder()
                        .format("Unsupported statement: [{0}].", new Object[]{statement.getText()})
                        .build());
            }

            // The table is looked up by its lower-cased name among the tables the statement
            // references.
            table = schema.getReferencedTables(statement.getBody()).get(statement.getBody().getTableName().toLowerCase());
            input.set("TableName", table.getName());
        }
        catch (Exception ex)
        {
            throw ErrorFactory.wrap(ex);
        }

        // below block sets result column information, and is always set
        String schemaEncoding = schema.getProperty("ColumnEncoding");
        ExprList<String> selectList = statement.getBody().getColumnNames();
        // Each selected name adds one set of "#" entries. Known columns use their metadata, with
        // the encoding tag falling back to ColumnEncoding and the source-field tag falling back to
        // the column name. Unknown names are described as plain strings.
        for (int i = 0; i < selectList.size(); i++)
        {
            if (table.hasColumn(selectList.get(i)))
            {
                ColumnMeta column = table.getColumn(selectList.get(i));
                input.set("SchemaColumnName#", column.getName());
                input.set("SchemaType#", SqlTypes.getTypeName(column.getType()));
                input.set("SchemaEncoding#", StringUtils.defaultIfEmpty(
                        column.getTag("other:Encoding"), schemaEncoding));
                input.set("SchemaColumnSourceField#", StringUtils.defaultIfEmpty(
                        column.getTag("other:sourcefield"), column.getName()));
            }
            else
            {
                // column not found in the table metadata
                input.set("SchemaColumnName#", selectList.get(i));
                input.set("SchemaType#", "string");
                input.set("SchemaEncoding#", schemaEncoding);
                input.set("SchemaColumnSourceField#", selectList.get(i));
            }
        }
        
        //below is for cursor
        if (StringUtils.isEmpty(input.get("rows@next")) == false)
        {
        	String ret = input.get("rows@next");
        	String[] values = StringUtils.split(ret, false, "|");
        	input.set("url", values[0]);
        	pageIndex = StringUtils.parseInt(values[1]);
        }
        else
        {
            // get row key from where condition
	        ArrayList<String> rkList = findRowKeys(statement.getBody(), parameters);
	        // A single row key is read directly and a set of keys with a multi-get; both return
	        // without scanning.
	        if (rkList != null && rkList.size() == 1)
	        {
	            input.set("rowkey", rkList.get(0));
	            engine.run(new HBaseRowReader(), input, this);

	            return;
	        }
	        else if (rkList != null && rkList.size() > 1)
	        {
	            for (int i = 0; i < rkList.size(); i++)
	            {
	                input.set("rowkey#", rkList.get(i));
	            }

	            engine.run(new HBaseMultiGetCommand(), input, this);

	            return;
	        }

            // below block sets scan filters, which may be input parameters
            Hashtable<ExprValue, TypedValue> bindedValues = 
            		new Hashtable<ExprValue, TypedValue>();
            // buildFilter fills bindedValues, which restrictColumns later reuses for the same
            // statement.
            HBaseFilterBase conditionsFilter = filterBuilder.buildFilter(statement.getBody(), parameters, table, bindedValues);
            
            FilterList filterList = new FilterList();
            filterList.setOperator(0);
            
            // When UseSQLFiltering is true the condition filter is left out, and an empty filter
            // list is sent.
            if (StringUtils.toBoolean(input.get("UseSQLFiltering"), false) == false)
            {
                filterList.addFilter(conditionsFilter);
            }
            
            input.set("ScannerFilter", filterList.toJson());
            
            String selectOnly = input.get("retrieveselectedcolumnsonly");
            // When retrieveselectedcolumnsonly is true, the columns read are restricted to the
            // ones the statement uses.
            if (StringUtils.toBoolean(selectOnly, false))
            {
                filterBuilder.restrictColumns(statement.getBody(), table, input, bindedValues);
            }
        }
        engine.run(new HBaseCellSetReader(), input, this);
    }


    @Override
    public void handleRow(RequestParam row) throws JsonException
    {
    	// A row with a url gets the next cursor in the form execute parses: with pageIndex 3 and
    	// url "u", it stores "u|4".
    	if ( StringUtils.isEmpty(row.get("url")) == false )
    	{
    		pageIndex++;
    		row.set("rows@next", row.get("url") + "|" + pageIndex);
    	}
    	
        engine.emitOutput();
    }

    /**
     * Turns a row-key operand into text. An unbound parameter is matched by name, ignoring case,
     * against the query parameters. A literal or other expression is read through its literal
     * value. Any failure or unresolved value returns null.
     */
    private String rowKeyValue(ExprValue valueExpr, QueryParameters parameters)
    {
        if (valueExpr instanceof ParameterRef)
        {
            ParameterRef param = (ParameterRef) valueExpr;
            if (param.isParameter())
            {
                String value = param.getBoundValue();
                if (value == null && parameters != null)
                {
                    for (int i = 0; i < parameters.size(); i++)
                    {
                        if (StringUtils.equalsIgnoreCase(parameters.get(i).getName(), param.getName()))
                        {
                            return parameters.get(i).getText();
                        }
                    }
                }
                return value;
            }
            else if (param.isLiteral())
            {
                try
                {
                    return param.getLiteralValue().asString("");
                }
                catch (Exception ex)
                {
                    return null;
                }
            }
        }
        else if (valueExpr != null)
        {
            try
            {
                TypedValue value = valueExpr.getLiteralValue();
                if (value == null)
                    return null;
                return value.asString("");
            }
            catch (Exception ex)
            {
                return null; // ignore
            }
        }

        return null;
    }

    /**
     * Returns keys only when the whole condition is an OR of "rowkey = value" or "rowkey IN (...)"
     * terms. AND, NOT, any other column or operator, or an unresolved value returns null so the
     * caller scans instead. The right side of an OR is popped first, so "rowkey='a' OR rowkey IN
     * ('b','c')" yields b, c, a.
     */
    private ArrayList findRowKeys(JoinNode query, QueryParameters parameters)
    {
        Condition expr = query.getCondition();
        if (expr == null)
        {
            return null;
        }

        ArrayList<String> rowKeys = new ArrayList<String>();

        Stack<ExprValue> stack = new Stack<ExprValue>();
        stack.push(expr);

        while (!stack.empty())
        {
            ExprValue valueExpr = stack.pop();
            if (valueExpr == null)
            {
                return null;
            }

            if (valueExpr instanceof NotCondition)
            {
                return null;
            }
            if (valueExpr instanceof AndOrCondition)
            {
                AndOrCondition orCondition = (AndOrCondition) valueExpr;
                if (orCondition.getOperator() == LogicalOperator.Or)
                {
                    stack.push(orCondition.getLeft());
                    stack.push(orCondition.getRight());
                }
                else
                {
                    return null;
                }
            }
            else if (valueExpr instanceof ComparisonCondition)
            {
                ComparisonCondition condition = (ComparisonCondition) valueExpr;

                // The rowkey column may appear on either side of the comparison.
                ExprValue keyExpr = null;
                //left is rowkey
                if (condition.getLeft() instanceof ExprClause
                        && StringUtils.equalsIgnoreCase(
                                ((ExprClause) (condition.getLeft())).getName(),
                                "rowkey"))
                {
                    keyExpr = condition.getRight();
                }
                else if (condition.getRight() instanceof ExprClause
                        && StringUtils.equalsIgnoreCase(
                                ((ExprClause) (condition.getRight())).getName(),
                                "rowkey"))
                {
                    keyExpr = condition.getLeft();
                }
                else
                {
                    return null;
                }

                if (condition.getOperator() == ComparisonOperator.EQUAL)
                {
                    String rk = rowKeyValue(keyExpr, parameters);
                    if (rk == null)
                    {
                        return null;
                    }
                    rowKeys.add(rk);
                }
                else if (condition.getOperator() == ComparisonOperator.IN && keyExpr instanceof ArrayExpr)
                {
                    ArrayExpr array = (ArrayExpr) keyExpr;
                    ExprValue[] vs = array.getValues();
                    for (int i = 0; i < vs.length; i++)
                    {
                        String rk = rowKeyValue(vs[i], parameters);
                        if (rk == null)
                        {
                            return null;
                        }
                        rowKeys.add(rk);
                    }
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return null;
            }
        } // end while

        // An empty result, as from an empty IN list, is also reported as null.
        if (rowKeys.size() > 0)
        {
            return rowKeys;
        }
        else
        {
            return null;
        }
    }
}
