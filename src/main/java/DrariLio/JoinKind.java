package DrariLio;

enum JoinKind {
    INNER, LEFT, RIGHT, FULL, CROSS
}
