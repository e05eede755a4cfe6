package config;

/**
 * The settings in force.
 */
public class ConfigHolder {
    /**
     * Static and shared across the process. It is null until something assigns it.
     */
    public static Config current;
}
