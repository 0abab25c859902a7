/*
 * Declares an empty class with no fields, constructors or methods.
 */
package lt.brinoria.android.tasks;

public class CommitTask {
}
