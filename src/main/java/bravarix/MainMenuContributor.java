/*
 * Adds actions to the menu builder, and each action finds the blame window through the shell's
 * data when it runs, not when it is contributed. The open action accepts only files under the
 * workspace root and hands the window a slash-separated repository path.
 */
package bravarix;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import com.syntevo.common.gui.MenuBuilder;

/**
 * The main menu's entries: opening a file of the repository in the shell's blame window,
 * refreshing the repository's commit-graph cache, and the blame window's perspectives.
 */
public final class MainMenuContributor implements MenuBuilder.Contributor {

    private final MainContext context;

    public MainMenuContributor(MainContext context) {
        this.context = context;
    }

    @Override
    public void contribute(MenuBuilder menu) {
        Shell shell = menu.getMenu().getShell();
        Action open = new Action() {
            @Override
            protected void run() {
                FileDialog dialog = new FileDialog(shell, SWT.OPEN);
                Path root = context.getWorkspace().getRoot().toPath();
                dialog.setFilterPath(root.toString());
                String chosen = dialog.open();
                BlameWindow view = (BlameWindow) shell.getData();
                // Path.startsWith compares whole name elements, so a sibling directory whose name
                // merely begins with the root's name is rejected. A canceled dialog returns null
                // and does nothing.
                if (chosen != null && !Path.of(chosen).startsWith(root)) {
                    view.getErrorHandler().handle(new BlameException(chosen + " is not inside the repository " + root + "."));
                } else if (chosen != null) {
                    // With root C:\repo and the pick C:\repo\src\A.java, relativize gives
                    // src\A.java, and replacing the separator makes the repository path
                    // src/A.java.
                    view.openFile(new File(chosen), RepoPath.of(root.relativize(Path.of(chosen)).toString().replace(File.separatorChar, '/')), null, null);
                }
            }
        };
        open.setText("Open...");
        menu.add(open);
        Action refresh = new Action() {
            @Override
            protected void run() {
                try {
                    // A failed refresh is reported through the window's error handler instead of
                    // being thrown out of the menu action.
                    context.getRepositoryCache().refresh();
                } catch (IOException e) {
                    ((BlameWindow) shell.getData()).getErrorHandler().handle(e);
                }
            }
        };
        refresh.setText("Refresh Repository");
        menu.add(refresh);
        // The perspectives of the shell's blame window, one entry a view mode.
        menu.addSeparator();
        // Labels are looked up by ordinal, so this array needs one label for each ViewMode
        // constant, in declaration order. An enum with more constants would throw
        // ArrayIndexOutOfBoundsException.
        String[] perspectives = {"Blame", "Blame+Origins", "Origins", "Log"};
        for (ViewMode mode : ViewMode.values()) {
            Action show = new Action() {
                @Override
                protected void run() {
                    ((BlameWindow) shell.getData()).getModel().setViewMode(mode);
                }
            };
            show.setText(perspectives[mode.ordinal()]);
            menu.add(show);
        }
    }
}
