package DrariLio;

enum JoinKind {
    INNER, LEFT, RIGHT, FULL, CROSS,
    // CROSS APPLY of a table function: its condition is the function call
    APPLY
}
