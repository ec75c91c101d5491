/*
 * Holds one shared read-only list of size zero: get throws IndexOutOfBoundsException for every
 * index, and AbstractList refuses changes because no mutator is overridden.
 */
package app.collections;

import java.util.AbstractList;
import java.util.RandomAccess;

/** The shared empty read-only list. */
public final class EmptyList extends AbstractList<Object> implements RandomAccess {
    public static final EmptyList INSTANCE = new EmptyList();

    private EmptyList() {
    }

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Index " + index + " in an empty list.");
    }

    @Override
    public int size() {
        return 0;
    }
}
