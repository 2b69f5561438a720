/*
 * Holds application settings rooted at one folder: four scalar values persisted to settings.xml
 * through an XML settings mapping, plus file locations and helper objects derived from that
 * folder. load reads the file back into a new instance for the same folder, save writes this
 * instance there, and write and read decide which keys are stored. The GitRepository is created on
 * first request and then reused.
 */
package bravarix;

import java.io.File;
import java.io.IOException;

/**
 * The settings of the application, kept in its settings folder: the name they were set up with,
 * whether they are the defaults, the tab size, and whether the repository is refreshed on its own.
 */
public class Settings implements Persistable {

    private final File folder;
    private final FileTree fileTree = new FileTree();
    private final DiffModel diffModel = new DiffModel();
    private final ToolbarSettings toolbarSettings = new ToolbarSettings();
    private final ConfigStore configStore = new ConfigStore();
    private GitRepository gitRepository;
    /**
     * These defaults stay in place whenever read finds no value for the key.
     */
    private String name = "Default";
    private boolean defaults;
    private int tabSize = 4;
    private boolean autoRefresh;

    /**
     * Settings in the folder .bravarix of the user's home.
     */
    public Settings() {
        this(new File(System.getProperty("user.home"), ".bravarix"));
    }

    public Settings(File folder) {
        this.folder = folder;
    }

    private static File fileIn(File folder) {
        return new File(folder, "settings.xml");
    }

    private static SettingsMapping mapping(File folder) {
        MappingBuilder mapping = new MappingBuilder();
        // The factory builds the instance for the same folder, so loaded settings resolve cache,
        // history and user files where they were read from.
        mapping.add("Settings", Settings.class, () -> new Settings(folder));
        return mapping;
    }

    /**
     * The settings stored in the folder; null when there are none yet.
     */
    public static Settings load(File folder) throws IOException, SettingsException {
        try {
            return (Settings) XmlSettings.read(XmlSettings.createReader(fileIn(folder)), mapping(folder), XmlSettingsOptions.defaults());
        } catch (java.io.FileNotFoundException e) {
            return null;
        } catch (XmlException e) {
            // XML failures are passed on as an IOException with the original as its cause.
            throw new IOException(e);
        }
    }

    public void save() throws IOException, SettingsException {
        // Creates the folder and any parents, so the first save has a place to put the file.
        folder.mkdirs();
        XmlSettings.write(XmlSettings.createWriter(this, "Settings", mapping(folder)), fileIn(folder), "UTF-8");
    }

    @Override
    public void write(SettingsWriter writer) throws SettingsException {
        // The keys here must match those in read; for example, tabSize is written as an Integer
        // and is read back by a cast to Integer.
        writer.writeValue("name", name);
        writer.writeValue("default", defaults);
        writer.writeValue("tabSize", tabSize);
        writer.writeValue("autoRefresh", autoRefresh);
    }

    @Override
    public void read(SettingsReader reader) throws SettingsException {
        // Each value falls back to the current field, so absent keys keep their defaults; the
        // casts rely on each stored class matching the field type.
        name = (String) reader.readValue("name", name);
        defaults = (Boolean) reader.readValue("default", defaults);
        tabSize = (Integer) reader.readValue("tabSize", tabSize);
        autoRefresh = (Boolean) reader.readValue("autoRefresh", autoRefresh);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDefault(boolean defaults) {
        this.defaults = defaults;
    }

    public int getTabSize() {
        return tabSize;
    }

    public void setTabSize(int tabSize) {
        this.tabSize = tabSize;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public ConfigStore getConfigStore() {
        return configStore;
    }

    public UserFiles getUserFiles() {
        return new UserFiles(folder);
    }

    public GitRepository getGitRepository() {
        // Created on first call and kept, so every caller shares one GitRepository for these
        // settings.
        if (gitRepository == null) {
            gitRepository = new GitRepository(this);
        }
        return gitRepository;
    }

    public File getCacheLocation() {
        return new File(folder, "cache");
    }

    /**
     * The file of the files opened lately.
     */
    public File getHistoryFile() {
        return new File(folder, "history.txt");
    }

    public HistoryReader getHistoryReader() {
        return new HistoryReader(getHistoryFile());
    }

    public ToolbarSettings getToolbarSettings() {
        return toolbarSettings;
    }

    public FileTree getFileTree() {
        return fileTree;
    }

    public DiffModel getDiffModel() {
        return diffModel;
    }
}
