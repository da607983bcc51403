package DrariLio;

/**
 * Checks that a rewritten function call is one the engine can compute.
 */
class QueryValidator {

    private final SchemaProvider provider;

    QueryValidator(SchemaProvider provider) {
        this.provider = provider;
    }

    DomainValidationResult validate(FunctionCall call, boolean aggregate) throws Exception {
        FunctionInfo info = provider.openSession(null).lookupFunctionByName(call.getName(), call.getArguments().size(), null);
        return new DomainValidationResult(info != null);
    }
}
