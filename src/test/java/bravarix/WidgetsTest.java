/*
 * Runs the commit list, the ref finder, the graph colours and the blame gutter on a real SWT
 * display, with rows taken from a blame of a file grown over twelve commits. Before each test a
 * new shell and repository are made and blamed through TestRepo.Recorder, whose last graph
 * supplies the list rows and whose result feeds the blame model. Painting is checked by drawing
 * into an offscreen Image through a Paint event built by hand and reading pixel colours back.
 * Input is driven by sending key and mouse events straight to the controls.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The commit list and the blame gutter on a real display, with rows of a real blame.
 */
class WidgetsTest {

    @TempDir
    File dir;

    /**
     * One display for all tests; the theme colours are registered on it once, before the first
     * test.
     */
    static Display display;
    Shell shell;
    TestRepo repo;
    TestRepo.Recorder recorder = new TestRepo.Recorder();
    RevCommit head;

    @BeforeAll
    static void displayAndTheme() {
        display = Display.getDefault();
        CommitListView.registerThemeColors(ThemeRegistry.getInstance());
    }

    /**
     * Twelve commits of f.txt, each adding a line; master, a tag and a remote branch at the head.
     */
    @BeforeEach
    void blame() throws Exception {
        shell = new Shell(display);
        repo = new TestRepo(dir);
        StringBuilder text = new StringBuilder();
        // Each commit holds all lines so far, so line i first appears in commit i and head ends as
        // commit 12.
        for (int i = 1; i <= 12; i++) {
            text.append("line ").append(i).append('\n');
            head = repo.commit("commit " + i, "f.txt", text.toString());
        }
        repo.git.tag().setName("v1").call();
        // The recorder keeps this blame's last graph and result for the test that follows.
        repo.blame(head, "f.txt", StandardCharsets.UTF_8, () -> false, recorder);
    }

    @AfterEach
    void close() {
        shell.dispose();
        repo.close();
    }

    /**
     * Draws each row through the base class and keeps, in order, every item it was asked to paint;
     * label and details cast the node to BaseNode.
     */
    static class Renderer extends BaseCellRenderer {
        final List<Object> painted = new ArrayList<>();

        Renderer() {
            super(new GraphColors(), new DisplayOptions(new Settings()));
        }

        @Override
        protected String getLabel(AbstractCommit node) {
            return ((BaseNode) node).getMessage();
        }

        @Override
        protected PersonStamp getDetails(AbstractCommit node) {
            return ((BaseNode) node).getAuthor();
        }

        @Override
        public void paint(RowItem item, int x, int y, int cellWidth, int cellHeight, boolean isSelected, boolean isHeader, Color control, Color capBG, GC gc, Display display) {
            painted.add(item);
            super.paint(item, x, y, cellWidth, cellHeight, isSelected, isHeader, control, capBG, gc, display);
        }
    }

    /**
     * Points the event at a GC over a new image, so a paint handler draws offscreen; the caller
     * disposes both the GC and the image.
     */
    Image paint(Event event, int width, int height) {
        Image image = new Image(display, width, height);
        event.gc = new GC(image);
        event.display = display;
        return image;
    }

    /**
     * Maps each pixel of row y through the palette and reports whether any equals rgb exactly.
     */
    static boolean rowHasColor(Image image, int y, RGB rgb) {
        ImageData data = image.getImageData();
        for (int x = 0; x < data.width; x++) {
            if (data.palette.getRGB(data.getPixel(x, y)).equals(rgb)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends KeyDown straight to the list's control, bypassing the keyboard.
     */
    static void key(CommitListView list, int keyCode) {
        Event event = new Event();
        event.keyCode = keyCode;
        event.widget = list.getControl();
        list.getControl().notifyListeners(SWT.KeyDown, event);
    }

    @Test
    void commitListPaintsScrollsSelectsAndKeepsState() throws Exception {
        Renderer renderer = new Renderer();
        CommitListView list = new CommitListView(shell, renderer);
        renderer.setControl(list.getControl());
        List<RefItem> rows = new ArrayList<>(recorder.graph.getSortedUnits());
        int[] changes = {0};
        List<int[]> ranges = new ArrayList<>();
        List<RefItem> doubleClicked = new ArrayList<>();
        list.addChangeListener(() -> changes[0]++);
        list.addVisibleRangeListener((first, last) -> ranges.add(new int[]{first, last}));
        list.addDoubleClickListener(doubleClicked::add);
        // Five rows fit in the control.
        list.getControl().setSize(600, list.rowHeight * 5);
        // Three rows fit, so no scroll bar; all twelve do not, so it shows.
        list.setItems(rows.subList(0, 3));
        assertFalse(list.scrollBar.getVisible());
        list.setItems(rows);
        assertTrue(list.scrollBar.getVisible());
        // Row 0 stays selected, as it was when the first three items came in.
        assertEquals(rows.get(0), list.getSelectedItem());

        // The visible rows are painted, the head row with its labels in the graph colours.
        Event event = new Event();
        Image image = paint(event, 600, list.rowHeight * 5);
        // Filling red first means any pixel the list leaves unpainted stays red, so the background
        // check below cannot pass on an untouched image.
        event.gc.setBackground(display.getSystemColor(SWT.COLOR_RED));
        event.gc.fillRectangle(0, 0, 600, list.rowHeight * 5);
        list.getControl().notifyListeners(SWT.Paint, event);
        assertEquals(rows.subList(0, 7), renderer.painted);
        // Half a row down, row 0, the head row, shows the tag colour and the master colour, the
        // values the theme test expects for v1 and master; row 1 shows no master colour.
        assertTrue(rowHasColor(image, list.rowHeight / 2, new RGB(0xff, 0xf1, 0xbf)));
        assertTrue(rowHasColor(image, list.rowHeight / 2, new RGB(0xd9, 0xff, 0xd9)));
        assertFalse(rowHasColor(image, list.rowHeight * 3 / 2, new RGB(0xd9, 0xff, 0xd9)));
        // The background behind author and date is cleared up to the right edge of the row.
        ImageData data = image.getImageData();
        // right is 600 less the scroll bar's width, so right - 2 lies two pixels left of it, and y
        // = 2 × rowHeight − 1 is row 1's bottom pixel line.
        int right = 600 - list.scrollBar.getSize().x;
        assertEquals(list.getControl().getBackground().getRGB(), data.palette.getRGB(data.getPixel(right - 2, list.rowHeight * 2 - 1)));
        event.gc.dispose();
        image.dispose();

        key(list, SWT.ARROW_DOWN);
        assertEquals(rows.get(1), list.getSelectedItem());
        // A page is one row less than fits.
        key(list, SWT.PAGE_DOWN);
        // Four rows on from row 1 gives row 5.
        assertEquals(rows.get(5), list.getSelectedItem());
        key(list, SWT.END);
        // END selects row 11 and scrolls so it is the bottom visible row: top 12 − 5 = 7.
        assertEquals(rows.get(11), list.getSelectedItem());
        assertEquals(7, list.topIndex);
        key(list, SWT.PAGE_UP);
        // PAGE_UP from row 11 moves back four rows to row 7.
        assertEquals(rows.get(7), list.getSelectedItem());
        key(list, SWT.HOME);
        assertEquals(rows.get(0), list.getSelectedItem());
        // The first items selected the first row, then each key moved the selection.
        assertEquals(6, changes[0]);
        // After HOME the last reported visible range starts at row 0 again.
        assertEquals(0, ranges.get(ranges.size() - 1)[0]);

        Event click = new Event();
        click.button = 1;
        // Just inside row 2; the double click on the same spot then reports that row's item.
        click.y = list.rowHeight * 2 + 1;
        list.getControl().notifyListeners(SWT.MouseDown, click);
        assertEquals(rows.get(2), list.getSelectedItem());
        list.getControl().notifyListeners(SWT.MouseDoubleClick, click);
        assertEquals(List.of(rows.get(2)), doubleClicked);

        Event move = new Event();
        move.x = 400;
        move.y = list.rowHeight * 3 + 1;
        list.getControl().notifyListeners(SWT.MouseMove, move);
        // Row 3 holds commit 9, since rows run from commit 12 downward.
        assertTrue(list.getControl().getToolTipText().contains("commit 9"));

        // A new graph of the same commits keeps the selected commit, and the scroll position
        // while the selected row is off screen.
        TestRepo.Recorder second = new TestRepo.Recorder();
        repo.blame(head, "f.txt", StandardCharsets.UTF_8, () -> false, second);
        List<RefItem> again = new ArrayList<>(second.graph.getSortedUnits());
        // Scrolls five rows down and sends the Selection the scroll bar would, so topIndex becomes
        // 5 and the selected row 2 is off screen.
        list.scrollBar.setSelection(list.rowHeight * 5);
        list.scrollBar.notifyListeners(SWT.Selection, new Event());
        list.setItems(again);
        assertEquals(again.get(2), list.getSelectedItem());
        assertEquals(5, list.topIndex);
        // Without the selected commit, the first row is selected and the listeners hear of it.
        int count = changes[0];
        // The nine rows from index 3 lack row 2's commit, so the selection falls to again.get(3),
        // counted as one change.
        list.setItems(again.subList(3, 12));
        assertEquals(again.get(3), list.getSelectedItem());
        assertEquals(count + 1, changes[0]);
    }

    @Test
    void refFinderSelectsMatchingRowsInEachDirection() {
        CommitListView list = new CommitListView(shell, new Renderer());
        RefFinder finder = RefFinder.of(list, (item, query) -> query.matches(((BaseNode) item).getMessage()));
        // With no items set, find returns false.
        assertFalse(finder.find("commit", 0));
        List<RefItem> rows = new ArrayList<>(recorder.graph.getSortedUnits());
        list.setItems(rows);
        // Rows are newest first: row 0 is "commit 12", row 11 "commit 1".
        assertTrue(finder.find("COMMIT 1", -2));
        assertEquals(rows.get(0), list.getSelectedItem());
        // The expected rows show the second argument's effect: 1 moves to the next match, 0 keeps
        // the current row when it matches, -1 moves back.
        assertTrue(finder.find("commit 1", 1));
        assertEquals(rows.get(1), list.getSelectedItem());
        assertTrue(finder.find("commit 1", 0));
        assertEquals(rows.get(1), list.getSelectedItem());
        assertTrue(finder.find("commit 1", -1));
        assertEquals(rows.get(0), list.getSelectedItem());
        // Backwards from the first row wraps around to the last.
        assertTrue(finder.find("commit 1", -1));
        assertEquals(rows.get(11), list.getSelectedItem());
        // Only row 10, commit 2, holds "commit 2"; from row 11 the search reaches it.
        assertTrue(finder.find("commit 2", 2));
        assertEquals(rows.get(10), list.getSelectedItem());
        assertFalse(finder.find("commit 13", 1));
    }

    @Test
    void themeColoursReachGraphAndList() {
        GraphColors colors = new GraphColors();
        // Colours are taken after init has run on the display.
        colors.init(display);
        assertEquals(new RGB(0xff, 0xf1, 0xbf), colors.getColor(new RefEntry(RefName.of("refs/tags/v1"), false, false)).getRGB());
        assertEquals(new RGB(0xd9, 0xff, 0xd9), colors.getColor(new RefEntry(RefName.MASTER, false, false)).getRGB());
        assertEquals(new RGB(0xff, 0xff, 0xd9), colors.getColor(new RefEntry(RefName.forRemoteBranch("origin", "x"), false, false)).getRGB());
        assertEquals(new RGB(0xd8, 0xd8, 0xd8), colors.getColor(new RefEntry(RefName.HEAD, true, false)).getRGB());
        assertEquals(new RGB(0x40, 0x80, 0x40), colors.getHeadArrowColor().getRGB());
    }

    /**
     * Fixes the gutter's two colours to white and yellow and takes each row entry as a BlameRow as
     * it is.
     */
    static class Gutter extends BlameGutter {
        Gutter(Shell shell, LineViewer viewer) {
            super(shell, viewer);
        }

        @Override
        protected GutterColors getColors() {
            return new GutterColors(getDisplay().getSystemColor(SWT.COLOR_WHITE), getDisplay().getSystemColor(SWT.COLOR_YELLOW));
        }

        @Override
        protected BlameRow toRow(Object entry) {
            return (BlameRow) entry;
        }
    }

    @Test
    void blameGutterMeasuresPaintsAndLinks() throws Exception {
        repo.move("f.txt", "g.txt");
        RevCommit renamed = repo.commit("rename", "g.txt", "line 0\n" + new String(java.nio.file.Files.readAllBytes(new File(dir, "g.txt").toPath())));
        // The same recorder is reused, so its result is replaced by this blame's.
        repo.blame(renamed, "g.txt", StandardCharsets.UTF_8, () -> false, recorder);
        BlameModel model = new BlameModel(new BlameCache(), new EventBus(), new DisplayOptions(new Settings()));
        model.setBlamePosition(new BlamePosition(recorder.result.getRoot(), recorder.result.getRoot().getStart()), null, true, true);
        // The model starts at the root of the result and its start position, then takes in the
        // result.
        model.updateBlame(recorder.result, model.getBlameSelection(), model.getBlamePosition(), 1);

        LineViewer viewer = new LineViewer(shell);
        viewer.setInput(model.getLineTexts(), model.getBlameRows());
        viewer.getControl().setBounds(200, 0, 300, 100);
        Gutter gutter = new Gutter(shell, viewer);
        gutter.setRows(model.getBlameRows(), model.getBlameTable());
        gutter.measure();
        // width is the gutter's measure before any line-number mode is set, and the image painted
        // below uses it.
        int width = gutter.getPreferredWidth();
        // Both line number modes add the number column.
        gutter.setLineNumbers(false);
        gutter.measure();
        int numbered = gutter.getPreferredWidth();
        assertTrue(numbered > width);
        gutter.setLineNumbers(true);
        gutter.measure();
        assertEquals(numbered, gutter.getPreferredWidth());

        // With a listener, labels and markers of older lines become links.
        List<Object> clicked = new ArrayList<>();
        // Painting below happens with the mode set back to null.
        gutter.setLineNumbers(null);
        gutter.addHyperlinkListener(clicked::add);
        Event event = new Event();
        Image image = paint(event, width, 100);
        gutter.paint(event);
        // Row 0 is the new line of the last commit, row 1 its older neighbour: groups alternate.
        assertTrue(rowHasColor(image, viewer.getLineY(1) + 2, new RGB(0xff, 0xff, 0xff)));
        assertTrue(rowHasColor(image, viewer.getLineY(0) + 2, display.getSystemColor(SWT.COLOR_YELLOW).getRGB()));
        event.gc.dispose();
        image.dispose();
        // Row 0 belongs to the blamed commit itself and holds no link at x = 6, while row 1 yields
        // a HitRegion for its row.
        assertNull(gutter.findHit(new org.eclipse.swt.graphics.Point(6, viewer.getLineY(0) + 2)));
        HitRegion link = (HitRegion) gutter.findHit(new org.eclipse.swt.graphics.Point(6, viewer.getLineY(1) + 2));
        assertEquals(model.getBlameRows().get(1), link.getRow());

        Event move = new Event();
        move.x = 6;
        move.y = viewer.getLineY(1) + 2;
        gutter.notifyListeners(SWT.MouseMove, move);
        // Hovering the link shows the hand cursor.
        assertEquals(display.getSystemCursor(SWT.CURSOR_HAND), gutter.getCursor());
        move.button = 1;
        // Releasing button 1 over it passes the same region to the listener.
        gutter.notifyListeners(SWT.MouseUp, move);
        assertEquals(List.of(link), clicked);

        Event wheel = new Event();
        // A wheel count of -3 scrolls the viewer down three lines from the top.
        wheel.count = -3;
        gutter.notifyListeners(SWT.MouseVerticalWheel, wheel);
        assertEquals(3, viewer.getFirstVisibleLine());
    }
}
