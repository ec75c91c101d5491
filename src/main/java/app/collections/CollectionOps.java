/*
 * Supplies static collection helpers built on the list and JVM helpers they inherit. joinToString
 * resolves optional prefix, postfix and transform from a bit mask and delegates the text building
 * to joinTo. toList and toSet return the shared empty instances for no elements and single-element
 * collections for one element; otherwise they copy the elements into new mutable collections.
 */
package app.collections;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Function;

import shared.CollectionsJvmKt;

public abstract class CollectionOps extends ListOps {

    public static Object first(ArrayList list) {
        if (list.isEmpty()) {
            // An empty list throws instead of returning null, so a null result always means the
            // first element itself is null.
            throw new NoSuchElementException("List is empty.");
        } else {
            return list.get(0);
        }
    }

    // The truncation marker is accepted but no element limit is applied.
    public static final void joinTo(Iterable iterable, StringBuilder builder, CharSequence separator, CharSequence prefix, CharSequence postfix, CharSequence truncated, Function transform) {
        builder.append(prefix);
        int i = 0;
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            ++i;

            // The separator goes only between elements. For example, [a, 1, null] with ", " gives
            // "a, 1, null", because StringBuilder appends a null CharSequence as "null".
            if (i > 1) {
                builder.append(separator);
            }

            if (transform != null) {
                // The transform must return a CharSequence, otherwise this cast throws.
                builder.append((CharSequence) transform.apply(obj));
            } else if (obj == null || obj instanceof CharSequence) {
                builder.append((CharSequence) obj);
            } else if (obj instanceof Character) {
                builder.append(((Character) obj).charValue());
            } else {
                builder.append(obj.toString());
            }
        }

        builder.append(postfix);
    }

    public static String joinToString(Collection collection, String separator, String prefix, String postfix, Function transform, int mask) {
        // Mask bit 2 drops the prefix, bit 4 drops the postfix and bit 32 drops the transform. For
        // example, mask 38 sets all three bits and gives a plain separator-joined string.
        String resolvedPrefix = (mask & 2) != 0 ? "" : prefix;
        String resolvedPostfix = (mask & 4) != 0 ? "" : postfix;
        final Function resolvedTransform = (mask & 32) != 0 ? null : transform;

        StringBuilder stringBuilder = new StringBuilder();
        joinTo(collection, stringBuilder, separator, resolvedPrefix, resolvedPostfix, "...", resolvedTransform);
        return stringBuilder.toString();
    }

    public static final void toCollection(Iterable iterable, AbstractCollection destination) {
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            // Elements are added in iteration order, and a set destination collapses duplicates.
            destination.add(iterator.next());
        }
    }

    public static List toList(Collection collection) {
        int size = collection.size();
        if (size == 0) {
            // No elements returns the shared empty instance instead of a new list.
            return EmptyList.INSTANCE;
        } else if (size != 1) {
            // Two or more elements are copied, so later changes to the source do not show in the
            // result.
            return new ArrayList(collection);
        } else {
            Object next;
            if (collection instanceof List) {
                next = ((List) collection).get(0);
            } else {
                next = collection.iterator().next();
            }
            return CollectionsJvmKt.listOfOne(next);
        }
    }

    public static Set toSet(Iterable iterable) {
        if (iterable instanceof Collection) {
            Collection collection = (Collection) iterable;
            int size = collection.size();
            if (size != 0) {
                // The shape is chosen from the source size before duplicates are removed. For
                // example, [x, x] has size 2 and yields a LinkedHashSet holding one element, not a
                // singleton.
                if (size != 1) {
                    LinkedHashSet destination = new LinkedHashSet(CollectionsJvmKt.initialCapacity(collection.size()));
                    toCollection(iterable, destination);
                    return destination;
                }
                Object next = iterable instanceof List ? ((List) iterable).get(0) : collection.iterator().next();
                // Collections.singleton is immutable, unlike the LinkedHashSet returned for larger
                // inputs.
                return Collections.singleton(next);
            }
            return EmptySet.INSTANCE;
        } else {
            // A plain Iterable has no known size, so it is drained first, and the shape is then
            // picked from the deduplicated count.
            LinkedHashSet destination = new LinkedHashSet();
            toCollection(iterable, destination);
            int size = destination.size();
            if (size == 0) {
                return EmptySet.INSTANCE;
            }
            if (size != 1) {
                return destination;
            }
            return Collections.singleton(destination.iterator().next());
        }
    }
}
