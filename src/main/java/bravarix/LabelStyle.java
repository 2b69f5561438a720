package bravarix;

/**
 * How ref labels are painted: DEFAULT draws boxes in the ref colours with the text in the cell's
 * foreground.
 */
public enum LabelStyle {
    DEFAULT
}
