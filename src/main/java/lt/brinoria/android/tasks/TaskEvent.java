/*
 * Holds a fixed name and description, and toString() formats both as "Name: …; Desc: …".
 */
package lt.brinoria.android.tasks;

public class TaskEvent {
    public final String name;
    public final String description;

    public TaskEvent(String name, String description) {
        this.name = name;
        this.description = description;
    }

    @Override
    public String toString() {
        return String.format("Name: %s; Desc: %s", name, description);
    }
}
