package iterators;

/**
 * An array set: its elements in the first size slots of array.
 */
public class Ab155xFotaControl {
    public Object[] array = new Object[0];
    public int size;

    public Object removeAt(int index) {
        Object old = this.array[index];
        System.arraycopy(this.array, index + 1, this.array, index, this.size - index - 1);
        this.size--;
        this.array[this.size] = null;
        return old;
    }
}
