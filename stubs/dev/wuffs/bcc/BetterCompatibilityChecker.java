// Small working replacement for BetterCompatibilityChecker, written from how the mod and PackAnalytics use it:
// the modpack's name and version, from config/bcc.properties in the game folder.
package dev.wuffs.bcc;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class BetterCompatibilityChecker {
    public record BetterStatus(String name, String version) {
    }

    /** The modpack's status, or null where the config holds none. */
    public static BetterStatus getBetterStatus() {
        Properties config = new Properties();
        try (Reader in = Files.newBufferedReader(Path.of("config", "bcc.properties"))) {
            config.load(in);
        } catch (IOException e) {
            return null;
        }
        String name = config.getProperty("modpackName");
        String version = config.getProperty("modpackVersion");
        return name == null || version == null ? null : new BetterStatus(name, version);
    }
}
