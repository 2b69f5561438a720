package bravarix;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.syntevo.shared.gui.WindowBounds;

/**
 * Starts the blame window for a file of a git work tree: bravarix FILE [COMMIT [LINE]]. The
 * settings live in the folder the system property "bravarix.settings" names, else in .bravarix
 * of the user's home; without settings, the setup wizard asks for them first.
 */
public final class BravaRix {

    private BravaRix() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: bravarix FILE [COMMIT [LINE]]");
            System.exit(2);
        }
        Display display = new Display();
        int status;
        try {
            status = run(display, new File(args[0]).getAbsoluteFile(), args.length > 1 ? args[1] : null, args.length > 2 ? Integer.valueOf(args[2]) - 1 : null);
        } finally {
            display.dispose();
        }
        System.exit(status);
    }

    /**
     * Runs the window until it is closed; 0 then, else the status the start stopped with.
     *
     * @param line the line to select, counted from 0, or null
     */
    static int run(Display display, File file, String commit, Integer line) throws Exception {
        File folder = new File(System.getProperty("bravarix.settings", new File(System.getProperty("user.home"), ".bravarix").getPath()));
        Set<String> issues = new LinkedHashSet<>();
        UiSettingsStore gui = UiSettingsStore.load(new File(folder, "ui.xml"), issues);
        issues.forEach(issue -> System.err.println("Settings not read: " + issue));
        Settings settings = Settings.load(folder);
        if (settings == null) {
            settings = new Settings(folder);
            SetupContext setup = new SetupContext();
            setup.addPage(new SetupPage(setup, settings));
            if (!setup.open(display)) {
                System.err.println("The setup was not finished.");
                return 1;
            }
            settings.save();
        }
        File gitDir = new FileRepositoryBuilder().findGitDir(file).getGitDir();
        if (gitDir == null) {
            System.err.println(file + " is not inside a git work tree.");
            return 1;
        }
        Session session = new Session(settings, gui);
        MainContext context = new MainContext(new GitContext(gitDir), new SettingsModel(settings), session, settings.getGitRepository(), 0,
                new Workspace(gitDir.getParentFile()), display);
        Shell shell = new Shell(display);
        shell.setText(Product.getName());
        shell.setLayout(new FillLayout());
        shell.setMenu(context.createPopupMenu().createMenu(shell));
        // The shell is covered by its children: a right click on one without a menu of its own
        // gives it the main menu, made anew, since SWT disposes a control's menu with the control;
        // a view that builds its menu as the click comes replaces it.
        display.addFilter(org.eclipse.swt.SWT.MenuDetect, event -> {
            if (event.widget instanceof org.eclipse.swt.widgets.Control control && control.getShell() == shell && control.getMenu() == null) {
                control.setMenu(context.createPopupMenu().createMenu(shell));
            }
        });
        try {
            BlameWindow view;
            try {
                // The window's failures show in its notification bar.
                Notifications notifications = context.getNotifications();
                NotificationChannel errors = notifications.createChannel("errors");
                view = new BlameWindow(context, null, error -> notifications.show(new RegistrationReminder(null, "error", null,
                        error.getMessage() != null ? error.getMessage() : error.toString(), InfoLevel.INFO, errors, true, notifications)));
            } catch (NullPointerException e) {
                System.err.println(Product.getName() + " is not registered: the licence has no owner, so the blame window does not open.");
                return 3;
            }
            view.createControl(shell, null, new ActionFactory(), new ActionContext());
            view.updateRegistrationReminder(false);
            shell.setData(view);
            context.setAutoRefresh(settings.isAutoRefresh());
            String path = gitDir.getParentFile().toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
            CommitRef sha = null;
            if (commit != null) {
                try (RepoSession repository = settings.getGitRepository().open(new WorkTreeFile(file))) {
                    ObjectId id = repository.getContext().getRepoHandle().resolve(commit + "^{commit}");
                    sha = id != null ? HashIds.fromObjectId(id) : null;
                }
            }
            view.openFile(file, RepoPath.of(path), sha, line);
            WindowBounds bounds = gui.getBounds().getWindowBounds();
            Rectangle saved = bounds.getBounds().getRectangle();
            shell.setBounds(saved != null ? saved : new Rectangle(100, 100, 1200, 800));
            shell.setMaximized(bounds.isMaximized());
            shell.addListener(org.eclipse.swt.SWT.Close, event -> {
                bounds.setMaximized(shell.getMaximized());
                bounds.getBounds().setRectangle(shell.getBounds());
            });
            shell.open();
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            view.dispose();
            return 0;
        } finally {
            gui.save();
            settings.save();
        }
    }
}
