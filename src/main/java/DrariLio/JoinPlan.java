package DrariLio;

/**
 * How the rows of two joined sources are brought together.
 */
interface JoinPlan {

    JoinOptions getOptions();
}
