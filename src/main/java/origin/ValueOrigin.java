package origin;

/**
 * Where a config value came from, such as a file name or "properties".
 */
public final class ValueOrigin {
    public final String description;

    public ValueOrigin(String description) {
        this.description = description;
    }
}
