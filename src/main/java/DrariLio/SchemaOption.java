package DrariLio;

enum SchemaOption {
    // an asterisk over a source no column is used of is sent as written
    PreserveAsteriskProjection,
    // ... or expanded into the source's columns by the dialect
    ExpandAsteriskColumn,
    // date and time values of columns are given as ParsedTime/TimeValue rather than java.sql values
    UseRSBTime
}
