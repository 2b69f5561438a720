package bravarix;

/**
 * What a window's data is: its work tree and how it compares files.
 */
public interface DataModelView {

    Workspace getWorkspace();

    DiffModel getDiffModel();
}
