package bravarix;

/**
 * The style the labels of a commit are painted in.
 */
public interface StyleProvider {

    LabelStyle getStyle(CommitSource source);
}
