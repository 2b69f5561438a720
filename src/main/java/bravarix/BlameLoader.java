/*
 * Builds the blame lines for one file version from its blob and, when an origin version is already
 * in the BlameResult, by diffing against it. blame() loads and splits the content, adds a node for
 * the new version and links it to the origin. It then either makes every line its own origin or
 * passes the diff hunks to applyDiff. applyDiff reuses lines that are equal in both versions,
 * creates new lines otherwise, and maps changed lines to parent line ranges via computeLineMap.
 * Reused lines are the same objects in both versions, so their attribution carries forward.
 */
package bravarix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

class BlameLoader {
	private static final DebugFlag linesOption = DebugFlags.get("bravarix.blame.lines");
	private static final Set singleByteCharsets = new HashSet();
	private static final Set spareCharsets = new HashSet();
	private final BlameResult result;
	private final RepoHandle repository;
	/**
	 * One RevWalk is created per loader and reused for every blame call.
	 */
	private final RevWalk revWalk;
	private final LineSplitter lineSplitter;

	static {
		// collect the charsets that decode exactly one character per byte
		for (Charset charset : Charset.availableCharsets().values()) {
			if (charset.newDecoder().averageCharsPerByte() == 1.0F) {
				singleByteCharsets.add(charset.name());
			}
		}
	}

	public BlameLoader(BlameResult result, RepoHandle repository, LineSplitter lineSplitter) {
		if (result == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else if (repository == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		} else if (lineSplitter == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
		} else {
			this.result = result;
			this.repository = repository;
			this.revWalk = repository.newRevWalk();
			this.lineSplitter = lineSplitter;
		}
	}

	@SneakyThrows
	public CommitRef blame(FileEntry originEntry, FileEntry currentEntry, boolean followRenames) {
		if (currentEntry == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		} else {
			// Origin lines are rebuilt as DiffLines from their stored bytes and keys, so both
			// sides are diffed by the same kind of key.
			BlameLineList originFileVersion = originEntry != null ? this.result.getNode(originEntry.revision) : null;
			List origin;
			boolean originBinary;
			if (originFileVersion != null) {
				origin = new ArrayList();
				originBinary = originFileVersion.isBinary();
				Iterator iterator = originFileVersion.getLines().iterator();

				while(iterator.hasNext()) {
					BlameLine aLine = (BlameLine)iterator.next();
					origin.add(new DiffLine(aLine.getBytes(), aLine.getSequenceKey()));
				}
			} else {
				origin = null;
				originBinary = false;
			}

			Check.check(this.result.getNode(currentEntry.revision) == null);

			RevCommit commit = this.revWalk.parseCommit(HashIds.toObjectId(currentEntry.revision.getCommit()));
			// Starts from the result's charset; it is replaced by UTF-8 when the content has a BOM
			// or decodes as UTF-8.
			Charset charset = this.result.getCharset();

			boolean binary;
			List newLines;
			BlameLineList fileVersion;
			try {
				RepoPath path = currentEntry.revision.getPath();
				// loadContent returns null for entries that are not regular or executable files,
				// so binary is false and loadLines supplies a single "No file" line.
				byte[] data = this.loadContent(currentEntry);
				binary = data != null && RawText.isBinary(data);
				if (binary) {
					// Binary content is decoded as text lines and re-encoded to UTF-8, each line
					// getting key (0, bytes).
					newLines = toByteLines(loadLines(currentEntry, this.repository));
				} else {
					boolean isUtf8 = false;
					if (data != null && (EncodingUtil.getBomLength(data) > 0 || EncodingUtil.isUtf8(data))) {
						charset = StandardCharsets.UTF_8;
						isUtf8 = true;
					}

					if (data != null) {
						// The BOM bytes are skipped as a header only when UTF-8 was chosen.
						int headerSize = isUtf8 ? EncodingUtil.getBomLength(data) : 0;
						newLines = this.lineSplitter.split(data, headerSize);
					} else {
						newLines = toByteLines(loadLines(currentEntry, this.repository));
					}
				}

				fileVersion = this.result.addNode(new FileVersion(Commits.of(commit), path), binary);
			} catch (IOException e) {
				throw new CacheException(e);
			}

			this.result.linkWithFlag(fileVersion, originFileVersion, followRenames);
			// Without an origin, every line is its own origin, marked unchanged, with no parent
			// lines.
			if (originFileVersion == null) {
				for(int i = 0; i < newLines.size(); ++i) {
					DiffLine aLine = (DiffLine)newLines.get(i);
					BlameLine firstBlame = fileVersion.addLine(aLine.getBytes(), aLine.getKey(), null, charset);
					firstBlame.attach(fileVersion.getVersion(), fileVersion);
					firstBlame.setChanged(false);
					firstBlame.setOrigin(firstBlame, fileVersion, null, null, null, false);
				}

				return null;
			} else {
				List hunks;
				if (!originBinary && !binary) {
					LineSequence firstSeq = buildSequence(origin);
					LineSequence secondSeq = buildSequence(newLines);
					hunks = LineDiff.compute(firstSeq, secondSeq);
				} else {
					// binary content is not diffed line by line: treat everything as one changed block
					hunks = Collections.singletonList(new DiffHunk("different", 0, origin.size() - 1, 0, newLines.size() - 1));
				}

				applyDiff(hunks, origin, newLines, originFileVersion, fileVersion, charset);
				return null;
			}
		}
	}

	private byte[] loadContent(FileEntry entry) throws CacheException {
		return !isTextFile(entry) ? null : BlobReader.read(this.repository, entry.blobId);
	}

	/**
	 * Only the keys enter the sequence, so the diff matches lines by key, not by raw bytes.
	 */
	private static LineSequence buildSequence(List lines) {
		MutableLineSequence aSequence = new MutableLineSequence();
		Iterator iterator = lines.iterator();

		while(iterator.hasNext()) {
			DiffLine aLine = (DiffLine)iterator.next();
			aSequence.add(aLine.getKey());
		}

		return aSequence;
	}

	/**
	 * For non-text entries the result is the single line "No file"; otherwise the whole blob is
	 * decoded through TextReader, and a CacheException while opening the stream is rethrown as
	 * StreamOpenException.
	 */
	private static List loadLines(FileEntry entry, RepoHandle repository) throws StreamOpenException, TextDecodeException {
		if (entry == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else if (repository == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		} else {
			List lines = new ArrayList();
			List result;
			if (!isTextFile(entry)) {
				result = Collections.singletonList("No file");
				if (result == null) {
					throw new IllegalStateException(String.format("@NotNull method must not return null"));
				} else {
					return result;
				}
			} else {
				TextReader.readLines(new TextDecoder(), lines, () -> {
					if (repository == null) {
						throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
					} else if (entry == null) {
						throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
					} else {
						try {
							return new ByteArrayInputStream(BlobReader.read(repository, entry.blobId));
						} catch (CacheException e) {
							throw new StreamOpenException(e);
						}
					}
				});
				result = lines;
				if (lines == null) {
					throw new IllegalStateException(String.format("@NotNull method must not return null"));
				} else {
					return result;
				}
			}
		}
	}

	/**
	 * Symlinks, submodules and other modes count as non-text.
	 */
	private static boolean isTextFile(FileEntry entry) {
		return entry.mode == FileMode.REGULAR_FILE || entry.mode == FileMode.EXECUTABLE_FILE;
	}

	private static List toByteLines(List lines) {
		if (lines == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else {
			List newDiffLines = new ArrayList();
			Iterator iterator = lines.iterator();

			while(iterator.hasNext()) {
				String s = (String)iterator.next();
				byte[] lineData = s.getBytes(StandardCharsets.UTF_8);
				newDiffLines.add(new DiffLine(lineData, new LineKey(0L, lineData)));
			}

			return newDiffLines;
		}
	}

	/**
	 * Two cursors walk origin and new lines in step. Lines between hunks are paired one to one
	 * through applyLine, and lines inside a hunk get fresh BlameLines whose parents come from
	 * computeLineMap. The final check requires that every new line produced exactly one blame
	 * line.
	 */
	private static void applyDiff(List hunks, List origin, List newLines, BlameLineList originFileVersion, BlameLineList fileVersion, Charset charset) {
		int originIndex = 0;
		int newIndex = 0;
		Iterator iterator = hunks.iterator();

		while(iterator.hasNext()) {
			DiffHunk hunk = (DiffHunk)iterator.next();
			int hunkStart = hunk.getOriginStart();

			// Lines before a hunk were matched by the diff, so both cursors advance together.
			while(originIndex < hunkStart) {
				DiffLine newDiffLine = (DiffLine)newLines.get(newIndex);
				DiffLine originDiffLine = (DiffLine)origin.get(originIndex);
				applyLine(newDiffLine, originDiffLine, fileVersion, originFileVersion, charset, originIndex);
				++originIndex;
				++newIndex;
			}

			int[][] sourceLineMap = computeLineMap(hunk.getNewStart(), hunk.getNewEnd(), hunk.getOriginStart(), hunk.getOriginEnd());

			for(int i = hunk.getNewStart(); i <= hunk.getNewEnd(); ++i) {
				DiffLine newDiffLine = (DiffLine)newLines.get(i);
				BlameLine firstBlame = fileVersion.addLine(newDiffLine.getBytes(), newDiffLine.getKey(), null, charset);
				firstBlame.attach(fileVersion.getVersion(), fileVersion);
				// Changed means the hunk replaces as many lines as it removes: 2 old lines
				// replaced by 2 new ones gives true, and 1 old line replaced by 3 new ones gives
				// false.
				firstBlame.setChanged(hunk.getOriginCount() == hunk.getNewCount());
				int[] range = sourceLineMap[i - hunk.getNewStart()];
				int startLine = range[0];
				int endLine = range[1];
				BlameLine firstOtherBlame;
				BlameLine secondOtherBlame;
				boolean inRange;
				// An out-of-range parent only fails the check when the origin has lines; an empty
				// origin leaves both parents null.
				if ((startLine >= originFileVersion.size() || endLine >= originFileVersion.size()) && originFileVersion.size() != 0) {
					inRange = false;
				} else {
					inRange = true;
				}

				Check.check(inRange);
				if (originFileVersion.size() > 0) {
					firstOtherBlame = Check.notNull(originFileVersion.get(startLine));
					secondOtherBlame = Check.notNull(originFileVersion.get(endLine));
					firstBlame.setParentRange(firstOtherBlame, secondOtherBlame, originFileVersion);
				} else {
					firstOtherBlame = secondOtherBlame = null;
				}

				// The last argument is true only for a pure insertion, a hunk with no origin
				// lines.
				firstBlame.setOrigin(firstBlame, fileVersion, firstOtherBlame, secondOtherBlame, originFileVersion, hunk.getOriginCount() == 0);
			}

			originIndex = hunk.getOriginEnd() + 1;
			newIndex = hunk.getNewEnd() + 1;
		}

		while(originIndex < origin.size()) {
			DiffLine newDiffLine = (DiffLine)newLines.get(newIndex);
			DiffLine originDiffLine = (DiffLine)origin.get(originIndex);
			applyLine(newDiffLine, originDiffLine, fileVersion, originFileVersion, charset, originIndex);
			++originIndex;
			++newIndex;
		}

		Check.check(newLines.size() == fileVersion.size());
	}

	/**
	 * Maps each new line firstLine..lastLine to an inclusive origin range. With fewer new lines
	 * than old, the old lines are split among the new ones: each range ends just before the next
	 * start, and the last ends at lastOtherLine. For example, mapped starts 0 and 2 over old 0..3
	 * give [0,1] and [2,3]. Otherwise each new line gets a single old line. An empty new range
	 * yields an empty array.
	 */
	public static int[][] computeLineMap(int firstLine, int lastLine, int firstOtherLine, int lastOtherLine) {
		int destCount = lastLine - firstLine + 1;
		int aCount = lastOtherLine - firstOtherLine + 1;
		int[][] sourceLineMap = new int[destCount][2];
		int i;
		if (destCount != 0 && destCount < aCount) {
			// fewer new lines than old ones: each new line covers a range up to the next mapped line
			for(i = 0; i < destCount; ++i) {
				sourceLineMap[i][0] = LineMapper.map(firstLine, lastLine, firstLine + i, firstOtherLine, lastOtherLine);
				if (i > 0) {
					sourceLineMap[i - 1][1] = sourceLineMap[i][0] - 1;
				}
			}

			sourceLineMap[destCount - 1][1] = lastOtherLine;
		} else {
			for(i = 0; i < destCount; ++i) {
				sourceLineMap[i][0] = sourceLineMap[i][1] = LineMapper.map(firstLine, lastLine, firstLine + i, firstOtherLine, lastOtherLine);
			}
		}

		for(int[] mapped : sourceLineMap) {
			Check.check(mapped[0] <= mapped[1]);
		}

		return sourceLineMap;
	}

	/**
	 * Identical bytes reuse the origin BlameLine object in the new version. A line matched by key
	 * but differing in bytes becomes a new changed line whose parent is the single old line and
	 * which inherits that line's origin and parents.
	 */
	private static void applyLine(DiffLine newDiffLine, DiffLine originDiffLine, BlameLineList fileVersion, BlameLineList originFileVersion, Charset charset, int originIndex) {
		BlameLine origin = originFileVersion.get(originIndex);
		BlameLine firstBlame;
		if (Arrays.equals(newDiffLine.getBytes(), originDiffLine.getBytes())) {
			fileVersion.add(origin);
		} else {
			firstBlame = fileVersion.addLine(newDiffLine.getBytes(), newDiffLine.getKey(), null, charset);
			firstBlame.attach(fileVersion.getVersion(), fileVersion);
			firstBlame.setChanged(true);
			firstBlame.setParentRange(origin, origin, originFileVersion);
			firstBlame.setOrigin(origin.getOrigin(), origin.getOriginList(), origin.getParentFirst(), origin.getParentLast(), origin.getParentList(), false);
		}

	}
}
