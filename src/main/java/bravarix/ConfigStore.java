package bravarix;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Configuration values of the application, in a properties file of the settings folder.
 */
public final class ConfigStore {

    private final File file;
    private final Properties values = new Properties();

    public ConfigStore(File file) {
        this.file = file;
        if (file.isFile()) {
            try (Reader in = Files.newBufferedReader(file.toPath())) {
                values.load(in);
            } catch (IOException e) {
                LoggerFactory.getLogger("bravarix.config").warn("Could not read " + file + ": " + e.getMessage());
            }
        }
    }

    public String get(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    public void set(String key, String value) throws IOException {
        values.setProperty(key, value);
        file.getParentFile().mkdirs();
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            values.store(out, null);
        }
    }
}
