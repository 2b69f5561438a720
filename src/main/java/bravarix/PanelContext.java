package bravarix;

/**
 * The display options of a window, from its settings.
 */
public final class PanelContext extends BlameOptions2 {

    public PanelContext(MainContext context, Settings settings, HistoryLocation historyLocation) {
        super(settings);
    }
}
