package DrariLio;

/** Registered in ClassRegistry; issue 8 gives it its work (see BaseTask). */
class PseudoTableDeleteOp extends BaseTask {
}
