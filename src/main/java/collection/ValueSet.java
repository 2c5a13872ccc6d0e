package collection;

import java.util.HashSet;

/**
 * A set of values.
 */
public class ValueSet extends HashSet<Object> {
}
