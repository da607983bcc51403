/*
 * Holds one rewrite rule, which turns a three-argument IIF call into a CASE call with the same
 * alias and arguments.
 */
package DrariLio;

import java.util.Arrays;
import java.util.List;

/**
 * The rules FilterRewriter always applies: IIF(condition, a, b) is CASE(condition, a, b).
 */
class BuiltinRules {

    static final List<RewriteRule> RULES = Arrays.<RewriteRule>asList(new FunctionRule() {
        @Override
        boolean matches(ExprClause call, RewriteContext context) {
            // Only a FunctionCall with exactly three arguments matches, so apply's cast to
            // FunctionCall always holds.
            return call instanceof FunctionCall && StringUtils.equalsIgnoreCase(call.getName(), "IIF")
                    && ((FunctionCall) call).getArguments().size() == 3;
        }

        @Override
        ExprValue apply(ExprClause call, RewriteContext context) {
            return new FunctionCall("CASE", call.getAlias(), ((FunctionCall) call).getArguments());
        }
    });
}
