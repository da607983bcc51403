package DrariLio;

/**
 * A worker of a TaskQueue and the state its RequestTask keeps for it.
 */
class TaskRunner {

    private Object context;

    Object getContext() {
        return context;
    }

    void setContext(Object context) {
        this.context = context;
    }
}
