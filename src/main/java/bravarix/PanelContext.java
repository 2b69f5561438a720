package bravarix;

/**
 * The display options of a window, with the place its history of opened files is kept.
 */
public final class PanelContext extends BlameOptions2 {

    public PanelContext(MainContext context, Settings settings, HistoryLocation historyLocation) {
        super(settings);
    }
}
