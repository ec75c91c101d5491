/*
 * Builds a list from varargs: no elements gives the shared empty list, otherwise a fixed-size
 * array-backed view.
 */
package app.collections;

import java.util.Arrays;
import java.util.List;

import shared.CollectionsJvmKt;

public abstract class ListOps extends CollectionsJvmKt {
    public static List listOfAll(Object... elements) {
        if (elements.length <= 0) {
            return EmptyList.INSTANCE;
        }

        return Arrays.asList(elements);
    }
}
