package DrariLio;

class DomainValidationResult {

    private final boolean valid;

    DomainValidationResult(boolean valid) {
        this.valid = valid;
    }

    boolean isValid() {
        return valid;
    }
}
