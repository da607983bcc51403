package DrariLio;

/**
 * A function the engine knows: its name, the number of arguments it takes, and whether only the server computes it.
 */
class FunctionInfo {

    private final String name;
    private final int minArgs;
    private final int maxArgs;
    private final boolean serverSide;

    public FunctionInfo(String name, int minArgs, int maxArgs, boolean serverSide) {
        this.name = name;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
        this.serverSide = serverSide;
    }

    public String getName() {
        return name;
    }

    public int getMinArgs() {
        return minArgs;
    }

    public int getMaxArgs() {
        return maxArgs;
    }

    public boolean isServerSide() {
        return serverSide;
    }
}
