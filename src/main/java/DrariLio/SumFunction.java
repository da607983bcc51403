/*
 * SUM aggregate that widens narrow integer argument types for its result and works the type out
 * once per instance.
 */
package DrariLio;

import java.sql.Types;
import java.util.List;

public final class SumFunction extends AggregateFunction {
	/**
	 * Cached on the first evaluate call and returned unchanged afterwards, even if a later context
	 * differs.
	 */
	private DataTypeInfo result;

	public SumFunction(FunctionCall call, List<ResolvedExpr> args) {
		super(call, "SUM", args);
	}

	@Override
	public DataTypeInfo evaluate(EvalContext context) throws Exception {
		if (result == null) {
			DataTypeInfo value = super.evaluate(context);
			// determine the proper aggregate type; -1 keeps the argument's type
			int type = -1;
			// TINYINT sums as INTEGER, SMALLINT and INTEGER as BIGINT; unlisted types, such as
			// BIGINT, keep the argument's type.
			switch (value.dataType) {
			case Types.TINYINT:
				type = Types.INTEGER;
				break;

			case Types.INTEGER:
			case Types.SMALLINT:
				type = Types.BIGINT;
				break;

			case 5000:
				type = 5002;
				break;
			case 5001:
			case 5002:
				type = 5003;
				break;
			}

			if (type == -1) {
				result = value;
			} else {
				int[] d = TypeMapper.resolve(context.getMetadata(), type, null, null, null, false);
				result = new DataTypeInfo(type, d[0], d[1], d[2]);
			}
		}
		return result;
	}
}
