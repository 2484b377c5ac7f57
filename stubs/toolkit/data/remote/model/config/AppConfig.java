/*
 * Stand-in for the maker's remote-config model (not served); see toolkit.util.ConfigManager.
 */
package toolkit.data.remote.model.config;

/**
 * The app's remote config.
 */
public class AppConfig {
    private String rateLink;

    /**
     * Link the rate button opens instead of the store page; null when not configured.
     */
    public String getRateLink() {
        return rateLink;
    }
}
