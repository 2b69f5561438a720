/*
 * Holds one clickable gutter span: the row, the blame line and list a click should open, and the
 * half-open pixel range [startX, endX) that findHit tests.
 */
package bravarix;

public final class HitRegion {
	private final BlameLineList fileVersion;
	final int startX;
	final int endX;
	private final BlameRow row;
	private final BlameLine blame;

	HitRegion(BlameRow row, BlameLine blame, BlameLineList fileVersion, int startX, int endX) {
		this.row = row;
		this.blame = blame;
		this.fileVersion = fileVersion;
		this.startX = startX;
		this.endX = endX;
	}

	public BlameRow getRow() {
		return this.row;
	}

	public BlameLine getBlame() {
		return this.blame;
	}

	public BlameLineList getFileVersion() {
		return this.fileVersion;
	}
}
