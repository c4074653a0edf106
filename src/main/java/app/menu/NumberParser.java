package app.menu;

public final class NumberParser {
    public double value;
    public boolean plusSigned;
    public String error;

    /**
     * Parses an optional leading '+' followed by a decimal number. Empty input is accepted.
     * On failure the value becomes positive infinity and the original text is kept as the error.
     */
    public final boolean parse(String text) {
        // Reset each call so no earlier value or error survives.
        value = 0;
        plusSigned = false;
        error = "";

        String input = text == null ? "" : text;
        String trimmed = input.trim();

        if (trimmed.length() == 0) {
            return true;
        }

        if (trimmed.startsWith("+")) {
            // A lone "+" leaves an empty string, which parseDouble rejects, so the parse fails.
            trimmed = trimmed.substring(1);
            plusSigned = true;
        }

        try {
            value = Double.parseDouble(trimmed);
        } catch (Throwable t) {
            value = Double.POSITIVE_INFINITY;
            error = input;
        }

        return error.trim().length() == 0;
    }
}
