/*
 * Holds UI state (configuration, window bounds, window state, column settings and preferences) and
 * reads and writes it as XML through a SettingsMapping. load builds the mapping and reads the
 * file, and on failure falls back to an empty store bound to the same file. The mapping's factory
 * also binds each store it creates to that file and mapping, so save writes back to the file the
 * store came from. write and read visit the same entries in the same order.
 */
package bravarix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import com.syntevo.common.gui.GuiPreferences;
import com.syntevo.shared.gui.Bounds;
import com.syntevo.shared.gui.ColumnSettings;
import com.syntevo.shared.gui.DefaultLayoutSettings;
import com.syntevo.shared.gui.GuiSettingsMapping;
import com.syntevo.shared.gui.LayoutSettings;
import com.syntevo.shared.gui.WindowBounds;

public final class UiSettingsStore implements Persistable {

    private static final Logger LOG = LoggerFactory.getLogger( "bravarix.settings" );

    private final WindowBounds uiBounds = new WindowBounds();
    private final WindowStateSettings windowState = new WindowStateSettings();
    private final ColumnSettings columnSettings = new ColumnSettings();
    private final File file;
    private final SettingsMapping mapping;
    private UiConfiguration uiConfiguration;
    private final GuiPreferences preferences = new GuiPreferences();

    @NotNull
    public static UiSettingsStore load( @NotNull File file, @NotNull Set issues ) {
        SettingsMapping mapping = createMapping(file);

        try {
            return (UiSettingsStore)XmlSettings.read(XmlSettings.createReader(file), mapping, XmlSettingsOptions.defaults());
        } catch (SettingsException | XmlException e) {
            ErrorReporter.report(e, file, LOG, issues);
        } catch (FileNotFoundException e) {
            ErrorReporter.report(e, file, LOG);
        }
        return new UiSettingsStore(file, mapping);
    }

    private UiSettingsStore(File fileName, SettingsMapping mapping) {
        this.file = fileName;
        this.mapping = mapping;
    }

    public UiConfiguration getUiConfiguration() {
        // Created lazily, so the result is non-null from the first call onward, even if reading
        // found no configuration.
        if( uiConfiguration == null ) {
            uiConfiguration = new UiConfiguration();
        }
        return uiConfiguration;
    }

    @NotNull
    public GuiPreferences getPreferences() {
        return preferences;
    }

    @NotNull
    public LayoutSettings getBounds() {
        return new DefaultLayoutSettings(uiBounds, columnSettings);
    }

    @NotNull
    public WindowStateSettings getWindowState() {
        return windowState;
    }

    /**
     * Writes this store under the name "UiConfig" in UTF-8 to the file it was created for. A
     * SettingsException goes to Check.check, while I/O errors reach the caller.
     */
    public void save() throws IOException {
        try {
            XmlSettings.write(XmlSettings.createWriter(this, "UiConfig", mapping), file, "UTF-8");
        } catch (SettingsException e) {
            Check.check(e);
        }
    }

    @NotNull
    private static SettingsMapping createMapping(final File fileName) {
        final MappingBuilder mapping = new MappingBuilder();

        GuiSettingsMapping.register(mapping);

        mapping.add("UiSettings", UiSettingsStore.class, new ObjectFactory() {
            @NotNull
            public Object create() {
                return new UiSettingsStore(fileName, mapping);
            }
        });

        mapping.add("Bounds", Bounds.class, new ObjectFactory() {
            @NotNull
            public Object create() {
                return new Bounds();
            }
        });

        mapping.add("MergeFrameSettings", MergeFrameSettings.class, new ObjectFactory() {
            @NotNull
            public Object create() {
                return new MergeFrameSettings();
            }
        });

        mapping.add("UiConfiguration", UiConfiguration.class, new ObjectFactory() {
            @NotNull
            public Object create() {
                return new UiConfiguration();
            }
        });
        return mapping;
    }

    @Override
    public void write(@NotNull SettingsWriter writer) throws SettingsException {
        writer.writeValue("configuration", uiConfiguration);
        uiBounds.write("bounds", writer);
        windowState.write(writer);
        columnSettings.write("columns", writer);
    }

    @Override
    public void read(@NotNull SettingsReader reader) throws SettingsException {
        uiConfiguration = (UiConfiguration)reader.readValue("configuration", uiConfiguration);
        uiBounds.read("bounds", reader);
        windowState.read(reader);
        columnSettings.read("columns", reader);
        // Two column entries are dropped after reading, so they aren't carried into the next save.
        columnSettings.remove( "outgoing.git" );
        columnSettings.remove( "outgoing.hg" );
    }

}
