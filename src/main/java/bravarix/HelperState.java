package bravarix;

/**
 * The hint the window gives for the shown view, if any.
 */
public final class HelperState {

    private String message;

    public void update(BlameModel model) {
        MatchTuple hint = model.getOriginsMessage(model.getViewMode());
        message = hint != null ? (String) hint.getFirst() : null;
    }

    public String getMessage() {
        return message;
    }
}
