/*
 * Mutable holder that pairs a text label with an integer value and an index.
 */
package lt.brinoria.android.common;

public class Counter
{
    public String label;
    public int value;
    public int index;

    public Counter(String label, int value, int index)
    {
        this.label = label;
        this.value = value;
        this.index = index;
    }
}
