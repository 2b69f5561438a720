package bravarix;

import org.eclipse.swt.widgets.Composite;

import com.syntevo.common.gui.LayoutModel;

public final class InlineHelpFactory {

    private InlineHelpFactory() {
    }

    /**
     * @param preferenceKey the preference that keeps whether the help shows
     */
    public static InlineHelp create(Composite parent, String text, String preferenceKey, PreferenceStore preferences, LayoutModel layout) {
        return new InlineHelp(parent, text, preferenceKey, preferences, layout);
    }
}
