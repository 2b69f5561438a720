/*
 * Implements the empty DataModelView; the constructor keeps neither argument.
 */
package bravarix;

public final class DataModel implements DataModelView {

    public DataModel(Workspace workspace, DiffModel diffModel) {
    }
}
