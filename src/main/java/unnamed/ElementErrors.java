package unnamed;

import java.util.Iterator;

/**
 * The error of a collection that holds an element of another type than its users cast to: the
 * element is taken, and the cast failure returned for the caller to throw.
 */
public final class ElementErrors {
    private ElementErrors() {
    }

    public static ClassCastException forNext(Iterator iterator) {
        Object element = iterator.next();
        return new ClassCastException(element == null ? "null element" : element.getClass().getName());
    }
}
