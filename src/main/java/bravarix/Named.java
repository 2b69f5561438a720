/*
 * Declares one method that returns a full name as a string.
 */
package bravarix;

public interface Named {

    String getFullName();

}
