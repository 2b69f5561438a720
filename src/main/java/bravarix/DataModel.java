package bravarix;

public final class DataModel implements DataModelView {

    private final Workspace workspace;
    private final DiffModel diffModel;

    public DataModel(Workspace workspace, DiffModel diffModel) {
        this.workspace = workspace;
        this.diffModel = diffModel;
    }

    @Override
    public Workspace getWorkspace() {
        return workspace;
    }

    @Override
    public DiffModel getDiffModel() {
        return diffModel;
    }
}
