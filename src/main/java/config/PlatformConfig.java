/* The platform configuration shared by the plugins, read once on attach. */
package config;

public final class PlatformConfig {
    public static final PlatformConfig instance = new PlatformConfig();
}
