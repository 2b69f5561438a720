package bravarix;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.syntevo.common.gui.MenuBuilder;

/**
 * The main menu's entries: refreshing the repository's commit-graph cache.
 */
public final class MainMenuContributor implements MenuBuilder.Contributor {

    private final MainContext context;

    public MainMenuContributor(MainContext context) {
        this.context = context;
    }

    @Override
    public void contribute(MenuBuilder menu) {
        Action refresh = new Action() {
            @Override
            protected void run() {
                try {
                    context.getRepositoryCache().refresh();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };
        refresh.setText("Refresh Repository");
        menu.add(refresh);
    }
}
