/*
 * Lists the application services a blame window reads, such as the license, options, repository,
 * task runners, layout, palette, preferences and selection, each through a getter that takes no
 * arguments.
 */
package bravarix;

import com.syntevo.common.gui.GuiPreferences;
import com.syntevo.common.gui.LayoutModel;

/**
 * What a blame window takes from the application.
 */
public interface AppContext {

    License getLicense();

    ViewOptions getOptions();

    DisplayOptions getDisplayOptions();

    Notifications getNotifications();

    FileTree getFileTree();

    GitRepository getRepository();

    TaskRunner getTaskRunner();

    TaskRunnerHandle getRunnerHandle();

    UiConfiguration getUiConfiguration();

    PreferenceStore getPreferenceStore();

    LayoutModel getLayout();

    LayoutState getLayoutState();

    ColorPalette getPalette();

    Workspace getWorkspace();

    /**
     * Returns the shared GUI library's preferences type, separate from the package's own store
     * given by getPreferenceStore.
     */
    GuiPreferences getPreferences();

    Toolbar getToolbar();

    HistoryReader getHistoryReader();

    DiffModel getDiffModel();

    DataModelView getDataModel();

    CommandRouter getCommandRouter();

    Selection getSelection();
}
