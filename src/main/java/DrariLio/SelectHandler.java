package DrariLio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

public class SelectHandler extends BaseStatement implements ResultHandler,
        RequestType
{
    private RequestParam result;
    private int pageIndex = 0;
    public SelectHandler()
    {
    }

    @Override
    public String a()
    {
        return "";
    }

    @Override
    public void a(RequestHandle callable) throws JsonException
    {
        b(callable);

        TableMeta table;
        try
        {
            StatementType stmt = f.d();
            if (stmt != StatementType.SELECT)
            {
                throw ErrorFactory.a(new ErrorInfo.a()
                        .a("Unsupported statement: [{0}].", new Object[]{f.c()})
                        .b());
            }

            table = (TableMeta) d.b(f.h()).get(f.h().G().toLowerCase());
            c.b("TableName", table.e(0));
        }
        catch (Exception ex)
        {
            throw ErrorFactory.a((Throwable) ex);
        }

        // below block sets result column information, and is always set
        String schemaEncoding = d.a("ColumnEncoding");
        ExprList selectList = f.b().D();
        for (int i = 0; i < selectList.size(); i++)
        {
            if (table.x((String) selectList.get(i)))
            {
                ColumnMeta column = table.a((String) selectList.get(i));
                c.b("SchemaColumnName#", column.g());
                c.b("SchemaType#", SqlTypes.d(column.i()));
                c.b("SchemaEncoding#", StringUtils.defaultIfEmpty(
                        column.a("other:Encoding"), schemaEncoding));
                c.b("SchemaColumnSourceField#", StringUtils.defaultIfEmpty(
                        column.a("other:sourcefield"), column.g()));
            }
            else
            {
                // column not found in the table metadata
                c.b("SchemaColumnName#", (String) selectList.get(i));
                c.b("SchemaType#", "string");
                c.b("SchemaEncoding#", schemaEncoding);
                c.b("SchemaColumnSourceField#", (String) selectList.get(i));
            }
        }
        
        //below is for cursor
        if (StringUtils.isEmpty(c.b("rows@next")) == false)
        {
        	String ret = c.b("rows@next");
        	String[] values = StringUtils.split(ret, false, "|");
        	c.b("url", values[0]);
        	pageIndex = StringUtils.parseInt(values[1]);
        }
        else
        {
            // get row key from where condition
	        ArrayList<String> rkList = findRowKeys(f.h(), g);
	        if (rkList != null && rkList.size() == 1)
	        {
	            c.b("rowkey", rkList.get(0));
	            b.a(new HBaseSingleGetCommand(), c, this);

	            return;
	        }
	        else if (rkList != null && rkList.size() > 1)
	        {
	            for (int i = 0; i < rkList.size(); i++)
	            {
	                c.b("rowkey#", rkList.get(i));
	            }

	            b.a(new HBaseMultiGetCommand(), c, this);

	            return;
	        }

            // below block sets scan filters, which may be input parameters
            Hashtable<QueryTreeNode, ExprValueItem> bindedValues = 
            		new Hashtable<QueryTreeNode, ExprValueItem>();
            FilterBase conditionsFilter = e.a(f.h(), g, table, bindedValues);
            
            FilterList filterList = new FilterList();
            filterList.a(0);
            
            if (StringUtils.toBoolean(c.b("UseSQLFiltering"), false) == false)
            {
                filterList.a(conditionsFilter);
            }
            
            c.b("ScannerFilter", filterList.a());
            
            String selectOnly = c.b("retrieveselectedcolumnsonly");
            if (StringUtils.toBoolean(selectOnly, false))
            {
                e.a(f.h(), table, c, bindedValues);
            }
        }
        b.a(new HBaseCellSetReader(), c, this);
    }


    @Override
    public void a(RequestParam callResult1) throws JsonException
    {
    	if ( StringUtils.isEmpty(callResult1.b("url")) == false )
    	{
    		pageIndex++;
    		callResult1.b("rows@next", callResult1.b("url") + "|" + pageIndex);
    	}
    	
        b.f();
    }

    private String rowKeyValue(ExprValue valueExpr, ResponseListener2 response)
    {
        if (valueExpr instanceof ExprColumn)
        {
            ExprColumn ec = (ExprColumn) (valueExpr);
            if (ec.d())
            {
                String k = ec.g();
                if (k == null && response != null)
                {
                    for (int i = 0; i < response.size(); i++)
                    {
                        if (StringUtils.equalsIgnoreCase(response.get(i).a(), ec.e()))
                        {
                            return response.get(i).h();
                        }
                    }
                }
                return k;
            }
            else if (ec.am_())
            {
                try
                {
                    return ec.b().a("");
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
                Evaluator e = valueExpr.b();
                if (e == null)
                    return null;
                return e.a("");
            }
            catch (Exception ex)
            {
                return null; // ignore
            }
        }

        return null;
    }

    private ArrayList findRowKeys(JoinNode query, ResponseListener2 response)
    {
        Condition expr = query.aq_();
        if (expr == null)
        {
            return null;
        }

        ArrayList<String> rowKeys = new ArrayList<String>();

        Stack<ExprValue> stack = new Stack<ExprValue>();
        stack.push((ExprValue) expr);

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
                if (orCondition.g() == LogicalOperator.Or)
                {
                    stack.push(orCondition.e());
                    stack.push(orCondition.f());
                }
                else
                {
                    return null;
                }
            }
            else if (valueExpr instanceof ComparisonCondition)
            {
                ComparisonCondition condition = (ComparisonCondition) valueExpr;

                ExprValue keyExpr = null;
                //left is rowkey
                if (condition.g() instanceof ExprClause
                        && StringUtils.equalsIgnoreCase(
                                ((ExprClause) (condition.g())).d(),
                                "rowkey"))
                {
                    keyExpr = condition.h();
                }
                else if (condition.h() instanceof ExprClause
                        && StringUtils.equalsIgnoreCase(
                                ((ExprClause) (condition.h())).d(),
                                "rowkey"))
                {
                    keyExpr = condition.g();
                }
                else
                {
                    return null;
                }

                if (condition.n() == ComparisonOperator.EQUAL)
                {
                    String rk = rowKeyValue(keyExpr, response);
                    if (rk == null)
                    {
                        return null;
                    }
                    rowKeys.add(rk);
                }
                else if (condition.n() == ComparisonOperator.IN && keyExpr instanceof ExprGroup)
                {
                    ExprGroup eg = (ExprGroup) keyExpr;
                    ExprValue[] vs = eg.c();
                    for (int i = 0; i < vs.length; i++)
                    {
                        String rk = rowKeyValue(vs[i], response);
                        if (rk == null)
                        {
                            return null;
                        }
                        rowKeys.add(rk);
                    }
                }
            }
        } // end while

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
