/*
 * Paints a blame gutter beside a LineViewer: for each visible line it draws a right-aligned commit
 * label, change, move and rename markers, author and date columns, and optionally the line number.
 * measure() sizes every column from the current rows and labels using the viewer's font. Because
 * of that, setRows must come before measure, and setLineNumbers only redraws, so the width stays
 * stale until measure runs again. While painting, clickable spans are stored per line in
 * hitRegions, and findHit reads them back for MouseHandler. addHyperlinkListener installs
 * MouseHandler when the first listener arrives. Subclasses supply the colors and turn viewer
 * elements into rows.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

import com.syntevo.common.gui.HyperlinkListener;
import com.syntevo.common.gui.MouseWheelForwarder;

public abstract class BlameGutter extends CanvasControl {
	private final LineViewer table;
	/**
	 * Hyperlink listeners that MouseHandler notifies; a non-empty list is also what makes paint
	 * draw labels in link color and record hit regions.
	 */
	final List listeners;
	/**
	 * Per-line pixel spans of clickable labels; paint rebuilds each line's spans as it draws it,
	 * and measure wipes them all because column positions shift.
	 */
	private final LineMultimap hitRegions;
	private List rows;
	private BlameTable labels;
	/**
	 * Three states: null hides line numbers, true draws them in a front column, false draws them
	 * after the date column.
	 */
	private Boolean lineNumbers;
	/**
	 * Total preferred width set by measure; paint also uses it as the width of each line's
	 * background fill.
	 */
	private int width;
	private int lineNumberWidth;
	private int labelWidth;
	private int markerWidth;
	private int authorWidth;
	private int dateWidth;

	protected abstract GutterColors getColors();

	protected abstract BlameRow toRow(Object entry);

	public BlameGutter(Composite parent, LineViewer table) {
		super(parent);
		this.listeners = new ArrayList();
		this.hitRegions = LineMultimap.create();
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else if (table == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		} else {
			this.table = table;
			this.rows = new ArrayList();
			this.labels = BlameTable.empty();
			// Wheel events over the gutter scroll the viewer instead; the count is negated, so a
			// positive wheel count scrolls by a negative number of lines.
			MouseWheelForwarder.install(this, event -> {
				if (table == null) {
					throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
				} else {
					table.scrollLines(-event.count);
				}
			});
		}
	}

	@Override
	public void measure() {
		// Widths are reset first because each loop below only grows its width with Math.max, so an
		// empty collection leaves that column at 0.
		this.lineNumberWidth = 0;
		this.labelWidth = 0;
		this.markerWidth = 0;
		this.authorWidth = 0;
		this.dateWidth = 0;
		// Text is measured on a GC of the viewer's control with the viewer's font, the same font
		// paint draws with; the GC is disposed only after every loop has finished.
		GC gc = new GC(this.table.getControl());
		gc.setFont(this.table.getFont());
		// The widest number is taken from the line count itself, e.g. 1200 lines measures the
		// string "1200".
		this.lineNumberWidth = gc.stringExtent(String.valueOf(this.table.getLineCount())).x;
		Iterator iterator = this.labels.getCommits().iterator();

		String string;
		while(iterator.hasNext()) {
			Object entry = iterator.next();
			if (entry == null) {
				continue;
			}

			CommitInfo commit = (CommitInfo)entry;
			string = this.formatCommit(commit);
			this.labelWidth = Math.max(this.labelWidth, gc.stringExtent(string).x);
		}

		iterator = this.labels.getAuthors().iterator();

		while(iterator.hasNext()) {
			string = (String)iterator.next();
			this.authorWidth = Math.max(this.authorWidth, gc.stringExtent(string).x);
		}

		iterator = this.labels.getDates().iterator();

		while(iterator.hasNext()) {
			string = (String)iterator.next();
			this.dateWidth = Math.max(this.dateWidth, gc.stringExtent(string).x);
		}

		// Only enabled rows count. A marker is "+" or "~", followed by a 3 pixel gap and "M" when
		// moved, and another gap and "r" when renamed, then 10 pixels of padding: a 7 pixel marker
		// plus a 9 pixel M gives 7+3+9=19, stored as 29 if widest.
		iterator = this.rows.iterator();

		// The outer loop body runs once: after the rows are measured it disposes the GC and
		// returns.
		while(true) {
			while(iterator.hasNext()) {
				BlameRow row = (BlameRow)iterator.next();
				if (row.isEnabled()) {
					string = this.getMarker(row);
					int markerWidth = gc.stringExtent(string).x;
					if (this.isMoved(row)) {
						if (markerWidth > 0) {
							markerWidth += 3;
						}

						markerWidth += gc.stringExtent("M").x;
					}

					if (this.isRenamed(row)) {
						if (markerWidth > 0) {
							markerWidth += 3;
						}

						markerWidth += gc.stringExtent("r").x;
					}

					if (markerWidth > 0) {
						this.markerWidth = Math.max(this.markerWidth, markerWidth + 10);
					}
				}
			}

			gc.dispose();
			// Example: label 60, author 80, date 70, marker 29 gives 5+60+80+70+20+5+29=269; with
			// either line number setting and a 28 pixel number column it grows by 38 to 307.
			this.width = 5 + this.labelWidth + this.authorWidth + this.dateWidth + 20 + 5 + this.markerWidth;
			if (this.lineNumbers != null) {
				this.width += this.lineNumberWidth + 10;
			}

			// Stored regions hold x positions from the old widths, so they are dropped until the
			// next paint records new ones.
			this.hitRegions.clear();
			return;
		}
	}

	@Override
	public int getPreferredWidth() {
		return this.width;
	}

	@Override
	protected void paint(Event event) {
		if (event == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else if (!this.rows.isEmpty()) {
			GutterColors colors = this.getColors();
			boolean showAuthor = this.labels.isShowAuthor();
			boolean showDate = this.labels.isShowDate();
			event.gc.setFont(this.table.getFont());
			int firstLine = this.table.getFirstVisibleLine();
			int lastLine = this.table.getLastVisibleLine();

			// Only visible lines are painted; a line whose element maps to a null row is left
			// untouched.
			for(int i = firstLine; i <= lastLine; ++i) {
				BlameRow row = this.toRow(this.table.getElement(i));
				if (row != null) {
					Color oldBackground = event.gc.getBackground();
					int x = 5;
					int y = this.table.getLineY(i);
					boolean enabled = row.isEnabled();
					event.gc.setBackground(row.isAlternate() ? colors.getAlternateBackground() : colors.getBackground());
					// The whole gutter width is filled with the row's background before any text,
					// giving alternating row colors under the text.
					event.gc.fillRectangle(0, y, this.width, this.table.getLineHeight(i, true));

					try {
						String s;
						if (this.lineNumbers != null && this.lineNumbers) {
							// line numbers in front: right-aligned to the line number column
							this.hitRegions.removeAll(i);
							s = String.valueOf(i + 1);
							// Right-aligned: with a 28 pixel column, a 7 pixel "7" is drawn at x
							// 21.
							event.gc.drawString(s, this.lineNumberWidth - event.gc.stringExtent(s).x, y);
							x += this.lineNumberWidth + 10;
						} else {
							this.hitRegions.removeAll(i);
							BlameLine blame = row.getLine();
							CommitInfo commit = row.getCommit();
							boolean hyperlinked = this.listeners.size() > 0;
							Color foreground = event.gc.getForeground();

							if (enabled) {
								try {
									s = commit != null ? this.formatCommit(commit) : "?";
									int labelWidth = event.gc.stringExtent(s).x;
									if (hyperlinked && blame != null) {
										// The label becomes a link only when the line's origin
										// version differs from the row's file version; the region
										// then targets the origin line and its list.
										if (!Objects.equals(blame.getOriginVersion(), row.getFileVersion()) && s.length() > 0) {
											event.gc.setForeground(event.gc.getDevice().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
											this.hitRegions.put(i, new HitRegion(row, blame.getOrigin(), blame.getOriginList(), x, x + labelWidth));
										}
									}

									// Right-aligned in the label column: a 40 pixel label in a 60
									// pixel column starts 20 pixels in.
									event.gc.drawString(s, x + (this.labelWidth - labelWidth), y);
								} finally {
									event.gc.setForeground(foreground);
								}
							}

							x += this.labelWidth + 10;
							int x2;
							if (enabled) {
								// x2 walks across the markers while x stays at the column start,
								// so the author column's position does not depend on which markers
								// were drawn.
								x2 = x;
								if (this.isMoved(row)) {
									try {
										int markerWidth = event.gc.stringExtent("M").x;
										if (hyperlinked && blame != null) {
											// "M" links to the blame line itself and its list,
											// under the same origin-version test as the commit
											// label.
											if (!Objects.equals(blame.getOriginVersion(), row.getFileVersion())) {
												event.gc.setForeground(event.gc.getDevice().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
												this.hitRegions.put(i, new HitRegion(row, blame, blame.getList(), x2, x + markerWidth));
											}
										}

										event.gc.drawString("M", x, y);
										// The 3 pixel gap matches the one measure reserves between
										// markers.
										x2 += markerWidth + 3;
									} finally {
										event.gc.setForeground(foreground);
									}
								}

								if (this.isRenamed(row)) {
									try {
										int markerWidth = event.gc.stringExtent("r").x;
										event.gc.drawString("r", x2, y);
										x2 += markerWidth + 3;
									} finally {
										event.gc.setForeground(foreground);
									}
								}

								s = this.getMarker(row);
								if (s.length() > 0) {
									try {
										int markerWidth = event.gc.stringExtent(s).x;
										// The change marker links to the first parent line and the
										// parent list, and only when a parent list exists.
										BlameLine parent = blame != null ? blame.getParentFirst() : null;
										BlameLineList previousList = blame != null ? blame.getParentList() : null;
										if (hyperlinked && previousList != null) {
											event.gc.setForeground(event.gc.getDevice().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
											this.hitRegions.put(i, new HitRegion(row, parent, previousList, x2, x2 + markerWidth));
										}

										event.gc.drawString(s, x2, y);
									} finally {
										event.gc.setForeground(foreground);
									}
								}
							}

							x += this.markerWidth;
							if (showAuthor && enabled) {
								// "?" stands in when the commit is unknown; a null author label is
								// drawn as an empty string.
								s = commit != null ? this.labels.getAuthorLabel(commit.getAuthorName()) : "?";
								event.gc.drawString(s == null ? "" : s, x, y);
							}

							x += this.authorWidth + 10;
							if (showDate && enabled) {
								// A null date label draws nothing.
								s = commit != null ? this.labels.getDateLabel(commit.getAuthorDate()) : "?";
								if (s != null) {
									event.gc.drawString(s, x, y);
								}
							}

							x += this.dateWidth + 10;
						}

						if (this.lineNumbers != null && !this.lineNumbers) {
							s = String.valueOf(i + 1);
							// Numbers placed after the date column are right-aligned within a
							// column of lineNumberWidth.
							event.gc.drawString(s, x + this.lineNumberWidth - event.gc.stringExtent(s).x, y);
						}
					} finally {
						// The background is restored for each line even if drawing throws.
						event.gc.setBackground(oldBackground);
					}
				}
			}

		}
	}

	public void addHyperlinkListener(HyperlinkListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else {
			this.listeners.add(listener);
			// Mouse handlers are added only with the first listener, so later listeners add no
			// duplicate handlers; the redraw lets paint record regions now that links exist.
			if (this.listeners.size() == 1) {
				// mouse tracking is only needed once someone listens for hyperlink clicks
				MouseHandler handler = new MouseHandler(this);
				this.addListener(SWT.MouseMove, handler);
				this.addListener(SWT.MouseExit, handler);
				this.addListener(SWT.MouseUp, handler);
				this.redraw();
			}

		}
	}

	/**
	 * Redraws without re-measuring; the preferred width reflects the change only after measure
	 * runs.
	 */
	public void setLineNumbers(Boolean lineNumbers) {
		this.lineNumbers = lineNumbers;
		this.redraw();
	}

	/**
	 * Stores the new rows and labels without measuring or redrawing; measure must follow so the
	 * widths match the new content.
	 */
	public void setRows(List rows, BlameTable labels) {
		if (rows == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else if (labels == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		} else {
			this.rows = rows;
			this.labels = labels;
		}
	}

	/**
	 * Moved means the line's origin version and its own version are both known and differ.
	 */
	private boolean isMoved(BlameRow row) {
		BlameLine blame = row.getLine();
		if (blame == null) {
			return false;
		} else {
			FileVersion originVersion = blame.getOriginVersion();
			FileVersion currentVersion = blame.getVersion();
			return originVersion != null && currentVersion != null && !Objects.equals(originVersion, currentVersion);
		}
	}

	/**
	 * Renamed means the path in the origin version's commit id differs from the path of the row's
	 * file version; with no origin it is not renamed.
	 */
	private boolean isRenamed(BlameRow row) {
		BlameLine blame = row.getLine();
		if (blame == null) {
			return false;
		} else {
			FileVersion originVersion = blame.getOriginVersion();
			FileVersion currentVersion = row.getFileVersion();
			return originVersion != null && !Objects.equals(originVersion.getCommitId().getPath(), currentVersion.getCommitId().getPath());
		}
	}

	private String formatCommit(CommitInfo commit) {
		return CommitIdFormatter.format(commit.getId());
	}

	private String getMarker(BlameRow row) {
		if (row == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else {
			// The marker is "+" for added rows and "~" otherwise, so it is never empty.
			String marker = row.isAdded() ? "+" : "~";
			if (marker == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			} else {
				return marker;
			}
		}
	}

	/**
	 * Returns the first region on the line under y whose half-open span [startX, endX) contains x,
	 * or null when there is no line or no match; with startX 5 and endX 45, x=44 hits and x=45
	 * misses.
	 */
	Object findHit(Point point) {
		Integer line = this.table.getLineAt(point.y, true);
		if (line == null) {
			return null;
		} else {
			Iterator iterator = this.hitRegions.get(line).iterator();

			HitRegion region;
			do {
				if (!iterator.hasNext()) {
					return null;
				}

				region = (HitRegion)iterator.next();
			} while(region.startX > point.x || point.x >= region.endX);

			return region;
		}
	}
}
