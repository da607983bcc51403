package DrariLio;

import java.sql.Types;

public class DegreesFunction extends AbstractFunction {
    /**
     * Creates new DegreesFunction
     */
    public DegreesFunction() {
        super("DEGREES", Types.DOUBLE, 1, 1);
    }

    /**
     * Apply function
     *
     * @param context    evaluation context
     * @param parameters parameter values
     */
    @Override
    public Object evaluate(EvalContext context, Object[] parameters) throws Exception {
        checkParameters(parameters);
        if (isNull(parameters[0])) return null;
        return 180.0 / Math.PI * converter.toDouble(parameters[0], 0.0);
    }

}
