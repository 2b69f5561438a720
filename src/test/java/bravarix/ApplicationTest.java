/*
 * Runs the application's settings, main context, setup and start on a real SWT display against
 * temporary folders and test repositories. The settings test round-trips a UI settings file, then
 * feeds it edited XML and broken XML. The context tests build a MainContext through context and
 * drive its popup menu, its preferences dialog and auto refresh, checking the repository cache
 * with cached. The setup and start tests set system properties and clear them in finally blocks,
 * so later tests see none of them.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings, the main context, the setup and the start.
 */
class ApplicationTest {

    /**
     * JUnit gives each test a new temporary folder, so each test starts with no settings files.
     */
    @TempDir
    File dir;

    /**
     * One default display is shared by all tests, and every widget in them is created on it.
     */
    static Display display;

    @BeforeAll
    static void createDisplay() {
        display = Display.getDefault();
    }

    @Test
    void uiSettingsAreWrittenAndReadBack() throws Exception {
        File file = new File(dir, "ui.xml");
        Set<String> issues = new HashSet<>();
        // A file that does not exist yet loads without reporting an issue.
        UiSettingsStore store = UiSettingsStore.load(file, issues);
        assertTrue(issues.isEmpty());
        store.getBounds().getWindowBounds().getBounds().setRectangle(new Rectangle(1, 2, 300, 400));
        store.getBounds().getWindowBounds().setMaximized(true);
        store.getWindowState().setHorizontal(true);
        store.getWindowState().setSplitWeight(0.25);
        store.getWindowState().setPanelState("1");
        store.save();
        // Column widths come back, but those of the outgoing columns are dropped.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("<group key=\"columns\"/>", "<group key=\"columns\">"
                + "<value class=\"Integer\" key=\"message\" value=\"120\"/><value class=\"Integer\" key=\"outgoing.git\" value=\"10\"/></group>"));

        // Reads back the edited file. The issues set is reused, so it must still be empty.
        UiSettingsStore read = UiSettingsStore.load(file, issues);
        assertTrue(issues.isEmpty());
        assertEquals(new Rectangle(1, 2, 300, 400), read.getBounds().getWindowBounds().getBounds().getRectangle());
        assertTrue(read.getBounds().getWindowBounds().isMaximized());
        assertTrue(read.getWindowState().isHorizontal());
        assertEquals(0.25, read.getWindowState().getSplitWeight());
        assertEquals("1", read.getWindowState().getPanelState());
        // Saving the store that was read back shows which column widths were kept: message stays
        // and outgoing.git is gone.
        read.save();
        assertTrue(Files.readString(file.toPath()).contains("key=\"message\" value=\"120\""));
        assertFalse(Files.readString(file.toPath()).contains("outgoing.git"));

        // Unterminated XML, to check that a broken file is reported and does not stop the load.
        Files.writeString(file.toPath(), "<UiConfig");
        UiSettingsStore broken = UiSettingsStore.load(file, issues);
        // Exactly one issue, since the two loads before it added none to the shared set.
        assertEquals(1, issues.size());
        assertNull(broken.getBounds().getWindowBounds().getBounds().getRectangle());
        broken.save();
        // A store loaded from a broken file still saves, and the file it writes contains UiConfig
        // again.
        assertTrue(Files.readString(file.toPath()).contains("UiConfig"));
    }

    /**
     * Builds a main context on the test repository's git folder and work tree, with UI settings
     * loaded from ui.xml in the test folder; the load issues of those UI settings are dropped.
     */
    MainContext context(TestRepo repo, Settings settings) throws Exception {
        UiSettingsStore gui = UiSettingsStore.load(new File(dir, "ui.xml"), new HashSet<>());
        return new MainContext(new GitContext(repo.repo.getDirectory()), new SettingsModel(settings), new Session(settings, gui), settings.getGitRepository(), 0,
                new Workspace(repo.dir), display);
    }

    /**
     * Whether the commit-graph cache of the repository holds the commit.
     */
    static boolean cached(TestRepo repo, org.eclipse.jgit.revwalk.RevCommit commit) {
        try {
            // Starts a walk of the repository's node cache at just this commit and accepts every
            // node.
            new NodeCache(repo.repo.getDirectory()).walkNodes(Set.of(HashIds.fromAnyObjectId(commit)), node -> true);
            return true;
        } catch (Exception e) {
            // Any failure other than a CacheException fails the test instead of counting as not
            // cached.
            assertTrue(e instanceof CacheException);
            return false;
        }
    }

    @Test
    void mainContextBuildsItsPartsAndItsMenu() throws Exception {
        try (TestRepo repo = new TestRepo(new File(dir, "repo"))) {
            org.eclipse.jgit.revwalk.RevCommit one = repo.commit("one", "f.txt", "a\n");
            Settings settings = new Settings(new File(dir, "settings"));
            MainContext context = context(repo, settings);
            assertEquals(settings.getGitRepository(), context.getRepository());
            assertEquals(settings, context.getDisplayOptions().getSettings());
            assertEquals(context.getSelectionModel(), context.getSelection());

            Shell shell = new Shell(display);
            Menu menu = context.createPopupMenu().createMenu(shell);
            List<String> entries = new ArrayList<>();
            for (MenuItem item : menu.getItems()) {
                // Separators have no text, so they are listed as "-", which lets the whole menu be
                // compared as one list.
                entries.add((item.getStyle() & SWT.SEPARATOR) != 0 ? "-" : item.getText());
            }
            assertEquals(List.of("Open...", "Refresh Repository", "-", "Blame", "Blame+Origins", "Origins", "Log", "-", "Preferences", "Refresh", "-", "Exit BravaRix"),
                    entries);

            // The cache starts without the commit; index 1, Refresh Repository, adds it.
            assertFalse(cached(repo, one));
            menu.getItems()[1].notifyListeners(SWT.Selection, new Event());
            assertTrue(cached(repo, one));
            // Index 8 is Preferences, and its dialog opens as the newest shell.
            menu.getItems()[8].notifyListeners(SWT.Selection, new Event());
            Shell preferences = display.getShells()[display.getShells().length - 1];
            assertEquals("Preferences - General", preferences.getText());

            // Index 11, Exit BravaRix, disposes both the test shell and the open dialog.
            menu.getItems()[11].notifyListeners(SWT.Selection, new Event());
            assertTrue(shell.isDisposed());
            assertTrue(preferences.isDisposed());
        }
    }

    @Test
    void preferencesChangeTheStoredSettingsAndSwitchAutoRefresh() throws Exception {
        try (TestRepo repo = new TestRepo(new File(dir, "repo"))) {
            repo.commit("one", "f.txt", "a\n");
            Settings settings = new Settings(new File(dir, "settings"));
            settings.setTabSize(6);
            MainContext context = context(repo, settings);
            // Opened on the General page; its first child is the group that holds the fields.
            Shell preferences = context.getPreferencesDialog().open(PreferencesPage.GENERAL);
            Control[] fields = ((org.eclipse.swt.widgets.Group) preferences.getChildren()[0]).getChildren();
            // Field 3 is the tab size spinner, which shows the 6 from the settings; field 5 is the
            // auto refresh button.
            assertEquals(6, ((org.eclipse.swt.widgets.Spinner) fields[3]).getSelection());
            ((org.eclipse.swt.widgets.Spinner) fields[3]).setSelection(8);
            ((Button) fields[5]).setSelection(true);
            // The default button applies the changes and closes the dialog.
            preferences.getDefaultButton().notifyListeners(SWT.Selection, new Event());
            assertTrue(preferences.isDisposed());
            // Turning auto refresh on in the dialog also switches the repository cache.
            assertTrue(context.getRepositoryCache().isAutoRefresh());

            // The settings the start holds, and saves on close, are those the preferences changed.
            assertEquals(8, settings.getTabSize());
            assertTrue(settings.isAutoRefresh());
        }
    }

    @Test
    void autoRefreshSwitchesTheCacheAndRefreshesUntilTurnedOff() throws Exception {
        try (TestRepo repo = new TestRepo(new File(dir, "repo"))) {
            org.eclipse.jgit.revwalk.RevCommit one = repo.commit("one", "f.txt", "a\n");
            Settings settings = new Settings(new File(dir, "settings"));
            MainContext context = context(repo, settings);
            // null leaves the cache without auto refresh; true turns it on.
            context.setAutoRefresh(null);
            assertFalse(context.getRepositoryCache().isAutoRefresh());
            context.setAutoRefresh(true);
            assertTrue(context.getRepositoryCache().isAutoRefresh());

            // A one-element array serves as a mutable flag that the task reads on each refresh.
            Boolean[] on = {true};
            AutoRefreshTask task = new AutoRefreshTask(context, true, on, AutoRefreshTimer.getInstance());
            task.setTimeout(28800000L);
            task.start();
            // While the flag is true, one refresh runs and puts the commit in the cache.
            assertTrue(task.refreshOnce());
            assertTrue(cached(repo, one));
            on[0] = false;
            // With the flag false, refreshOnce returns false.
            assertFalse(task.refreshOnce());
        }
    }

    @Test
    void setupPageAppliesThePanelOrMarksDefaults() throws Exception {
        Settings settings = new Settings(new File(dir, "settings"));
        settings.setName("Team");
        SetupContext setup = new SetupContext();
        SetupPage page = new SetupPage(setup, settings);
        setup.addPage(page);
        Shell shell = new Shell(display);
        Control control = page.createControl(shell);
        // The group title carries the settings name, Team.
        assertEquals("Settings - Team", ((org.eclipse.swt.widgets.Group) control).getText());
        ((org.eclipse.swt.widgets.Text) ((org.eclipse.swt.widgets.Group) control).getChildren()[1]).setText("Mine");
        // Applying takes the typed name and tells the setup context, which then counts as
        // finished.
        page.apply();
        assertEquals("Mine", settings.getName());
        assertTrue(setup.isFinished());
        settings.save();
        // Without the advanced property, the saved settings mark default as false.
        assertTrue(Files.readString(new File(dir, "settings/settings.xml").toPath()).contains("key=\"default\" value=\"false\""));

        // The advanced property changes what the page applies: default becomes true and the name
        // stays Mine.
        System.setProperty("bravarix.advanced", "true");
        try {
            SetupPage advanced = new SetupPage(setup, settings);
            advanced.createControl(shell);
            advanced.apply();
            settings.save();
            assertTrue(Files.readString(new File(dir, "settings/settings.xml").toPath()).contains("key=\"default\" value=\"true\""));
            assertEquals("Mine", settings.getName());
        } finally {
            // Cleared even on failure, so later tests run without it.
            System.clearProperty("bravarix.advanced");
        }
    }

    @Test
    void startRunsTheSetupAndStopsAtTheLicenceCheck() throws Exception {
        try (TestRepo repo = new TestRepo(new File(dir, "repo"))) {
            repo.commit("one", "f.txt", "a\n");
            File settings = new File(dir, "settings");
            // Makes the start use the temporary settings folder.
            System.setProperty("bravarix.settings", settings.getPath());
            // Ticks auto refresh and clicks Finish in the setup wizard once it shows.
            display.timerExec(500, () -> {
                // Only the shell titled Setup BravaRix is touched; any other shell is left alone.
                for (Shell shell : display.getShells()) {
                    if (shell.getText().equals("Setup BravaRix")) {
                        ((Button) ((org.eclipse.swt.widgets.Group) shell.getChildren()[1]).getChildren()[5]).setSelection(true);
                        shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                    }
                }
            });
            try {
                assertEquals(3, BravaRix.run(display, new File(repo.dir, "f.txt"), null, null));
            } finally {
                // Cleared in finally, so a failing start leaves no property behind for later
                // tests.
                System.clearProperty("bravarix.settings");
            }
            // The start saved the settings it was set up with, and the window's, for the next start.
            assertTrue(Settings.load(settings).isAutoRefresh());
            assertTrue(new File(settings, "ui.xml").isFile());
            // A right click on a part without a menu of its own opens the main menu, also once a part with it is gone.
            Shell shell = display.getShells()[display.getShells().length - 1];
            org.eclipse.swt.widgets.Label part = new org.eclipse.swt.widgets.Label(shell, SWT.NONE);
            part.notifyListeners(SWT.MenuDetect, new Event());
            // The first label is disposed after its right click, to check that a part added later
            // still gets the menu.
            part.dispose();
            org.eclipse.swt.widgets.Label other = new org.eclipse.swt.widgets.Label(shell, SWT.NONE);
            other.notifyListeners(SWT.MenuDetect, new Event());
            // The new part's menu has as many items as the shell's main menu.
            assertEquals(shell.getMenu().getItemCount(), other.getMenu().getItemCount());
        }
    }
}
