/*
 * Walks a ClientRunnable's keys (kind 0) or values (kind 1), or an Ab155xFotaControl's array (any
 * other kind). It goes by index from 0 up to a size captured when the iterator is built, so
 * changes made to the source outside this iterator are not seen. next reads the element at the
 * cursor and advances. remove deletes the last returned element through the source's removeAt and
 * shrinks the recorded size.
 */
package iterators;

import kotlin.jvm.internal.markers.KMutableIterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ElementIterator<E> implements Iterator<E>, KMutableIterator {
    /**
     * Set by next and cleared by remove, allowing one removal per returned element.
     */
    public boolean canRemove;
    public int cursor;
    public Object source;
    public int sourceKind;
    public int size;

    public ElementIterator(ClientRunnable runnable, int kind) {
        this(runnable.size);
        this.sourceKind = kind;
        this.source = runnable;
    }

    /**
     * Leaves source null and kind 0; the other constructors set both after calling this.
     */
    public ElementIterator(int size) {
        this.size = size;
    }

    public ElementIterator(Ab155xFotaControl ab155xFotaControl) {
        this(ab155xFotaControl.size);
        this.sourceKind = 2;
        this.source = ab155xFotaControl;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.cursor < this.size;
    }

    @Override // java.util.Iterator
    @SuppressWarnings("unchecked")
    public final E next() {
        Object element;
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int index = this.cursor;
        int kind = this.sourceKind;
        Object owner = this.source;
        switch (kind) {
            case 0:
                element = ((ClientRunnable) owner).keyAt(index);
                break;
            case 1:
                element = ((ClientRunnable) owner).valueAt(index);
                break;
            default:
                element = ((Ab155xFotaControl) owner).array[index];
                break;
        }
        this.cursor++;
        this.canRemove = true;
        return (E) element;
    }

    @Override // java.util.Iterator
    public final void remove() {
        if (!this.canRemove) {
            throw new IllegalStateException("Call next() before removing an element.");
        }
        // The cursor steps back to the last returned index. For example, with size 3, two next
        // calls leave the cursor at 2; remove deletes index 1 and sets cursor 1 and size 2, so the
        // next call to next reads index 1 again.
        int index = this.cursor - 1;
        this.cursor = index;
        int kind = this.sourceKind;
        Object owner = this.source;
        switch (kind) {
            case 0:
                ((ClientRunnable) owner).removeAt(index);
                break;
            case 1:
                ((ClientRunnable) owner).removeAt(index);
                break;
            default:
                ((Ab155xFotaControl) owner).removeAt(index);
                break;
        }
        this.size--;
        this.canRemove = false;
    }

}
