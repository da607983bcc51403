package DrariLio;

/**
 * How a data access names tables in its metadata: with catalogs, with schemas.
 */
class MetaDataOptions {

    final boolean useCatalogs;
    final boolean useSchemas;

    MetaDataOptions(JdbcDataAccess dataAccess, boolean useCatalogs, boolean useSchemas) {
        this.useCatalogs = useCatalogs;
        this.useSchemas = useSchemas;
    }
}
