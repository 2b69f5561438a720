package bravarix;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the file of the chosen origin candidate and hands it to the model with the match.
 */
public final class OriginViewUpdater {

    private final BlameModel model;

    public OriginViewUpdater(BlameModel model, GitRepository repository, TaskRunner taskRunner, OriginView originView, ErrorHandler errorHandler) {
        this.model = model;
    }

    public void update() {
        CommitFile file = model.getOriginFile();
        BlameResult result = model.getBlameResult();
        CompareContents shown = model.getOriginContents();
        BlameLineList lines = file != null && result != null ? result.getNode(file.getCommitId()) : null;
        if (lines == null) {
            // A line without an origin file leaves the origin view empty.
            if (file == null && shown != null) {
                model.setOriginDetails(model.getBlameLine(), null, null, null, null);
            }
            return;
        }
        // A file shown already is only marked anew, for another line or another match.
        if (shown != null && shown.getVersion() == lines.getVersion()) {
            if (!model.getCompareTarget().equals(model.getBlameLine()) || model.getOriginView().getState() != model.getOriginMatch()) {
                model.setOriginLinesMatch(model.getBlameLine(), model.getOriginMatch(), file.getLinesMatch());
            }
            return;
        }
        List<String> texts = new ArrayList<>();
        lines.getLines().forEach(line -> texts.add(line.getText(model.getEffectiveCharset())));
        CompareContents contents = new CompareContents(texts, texts, file.getLinesMatch(), lines.getVersion(), null);
        model.setOriginDetails(model.getBlameLine(), file.getCommitId().getCommit(), contents, file, model.getOriginMatch());
    }
}
