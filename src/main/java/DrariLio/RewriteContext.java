package DrariLio;

/**
 * What a FunctionRule may consult: the schema of the statement.
 */
class RewriteContext {
    SchemaProvider metadata;
}
