package shared;

import java.util.Collections;
import java.util.List;

public abstract class CollectionsJvmKt {
    /** A hash capacity that holds expectedSize entries at the default load factor without rehashing. */
    public static int initialCapacity(int expectedSize) {
        return (int) Math.ceil(expectedSize / 0.75);
    }

    public static List listOfOne(Object element) {
        return Collections.singletonList(element);
    }
}
