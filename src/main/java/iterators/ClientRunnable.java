package iterators;

/**
 * An array map: keys and values stored in turn in one array, the first size pairs in use.
 */
public class ClientRunnable {
    public Object[] array = new Object[0];
    public int size;

    public Object keyAt(int index) {
        return this.array[index << 1];
    }

    public Object valueAt(int index) {
        return this.array[(index << 1) + 1];
    }

    public Object removeAt(int index) {
        Object old = this.array[(index << 1) + 1];
        int pairs = this.size - index - 1;
        System.arraycopy(this.array, (index + 1) << 1, this.array, index << 1, pairs << 1);
        this.size--;
        this.array[this.size << 1] = null;
        this.array[(this.size << 1) + 1] = null;
        return old;
    }
}
