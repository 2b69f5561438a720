package bravarix;

/**
 * What a character diff reports to; the runs it finds are returned by the diff itself.
 */
public class DiffCallback {
}
