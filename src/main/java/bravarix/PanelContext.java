package bravarix;

/**
 * The display options of a window, from its settings.
 */
public final class PanelContext extends DisplayOptions {

    public PanelContext(MainContext context, Settings settings, HistoryLocation historyLocation) {
        super(settings);
    }
}
