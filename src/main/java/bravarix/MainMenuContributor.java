package bravarix;

import java.io.IOException;

import org.eclipse.swt.widgets.Shell;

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
        Shell shell = menu.getMenu().getShell();
        Action refresh = new Action() {
            @Override
            protected void run() {
                try {
                    context.getRepositoryCache().refresh();
                } catch (IOException e) {
                    ((BlameView3) shell.getData()).getErrorHandler().handle(e);
                }
            }
        };
        refresh.setText("Refresh Repository");
        menu.add(refresh);
    }
}
