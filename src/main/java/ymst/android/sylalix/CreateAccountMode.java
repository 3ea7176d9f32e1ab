package ymst.android.sylalix;

/**
 * Two account-creation modes, each with a fixed int value for converting to and from a plain
 * integer.
 */
public enum CreateAccountMode {
    MODE_EMAIL(0), MODE_FACEBOOK(1);

    private int value;

    private CreateAccountMode(int value) {
        this.value = value;
    }

    /**
     * Linear search over values(); any int other than 0 or 1 returns null, so callers must check.
     */
    public static CreateAccountMode fromValue(int value) {
        for (CreateAccountMode mode : CreateAccountMode.values()) {
            if (mode.getValue() == value) {
                return mode;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
