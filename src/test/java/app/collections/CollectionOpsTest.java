/*
 * Checks CollectionOps and ListOps on small string lists. The cases cover first on an empty list
 * and joinToString under several mask values. They also check that the shared EmptyList and
 * EmptySet come back for zero elements, from both Collection inputs and plain Iterable lambdas.
 */
package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Function;

import org.junit.Test;

public class CollectionOpsTest {
    /**
     * Upper-cases each element, so a result in lower case shows the transform was not applied.
     */
    private final Function<Object, Object> upper = value -> value.toString().toUpperCase();

    @Test
    public void helpers() {
        assertEquals("a", CollectionOps.first(new ArrayList<>(List.of("a", "b"))));
        assertEquals("<a, b>", CollectionOps.joinToString(List.of("a", "b"), ", ", "<", ">", null, 0));
        assertEquals(List.of("a", "b"), CollectionOps.toList(List.of("a", "b")));
        // The duplicate "b" is dropped and first-seen order is kept, so the set lists as b, a.
        assertEquals(List.of("b", "a"), new ArrayList<>(CollectionOps.toSet(List.of("b", "a", "b"))));
        assertEquals(List.of("a", "b"), ListOps.listOfAll("a", "b"));
    }

    @Test
    public void firstOfAnEmptyListThrows() {
        assertThrows(NoSuchElementException.class, () -> CollectionOps.first(new ArrayList<>()));
    }

    @Test
    public void joinToStringMaskBits() {
        assertEquals("<A-B>", CollectionOps.joinToString(List.of("a", "b"), "-", "<", ">", upper, 0));
        // Mask 2 drops the prefix "<" and mask 4 drops the postfix ">". Mask 32 leaves the
        // elements untransformed while keeping both ends.
        assertEquals("A-B>", CollectionOps.joinToString(List.of("a", "b"), "-", "<", ">", upper, 2));
        assertEquals("<A-B", CollectionOps.joinToString(List.of("a", "b"), "-", "<", ">", upper, 4));
        assertEquals("<a-b>", CollectionOps.joinToString(List.of("a", "b"), "-", "<", ">", upper, 32));
        // An empty list still gets its prefix and postfix, giving "<>".
        assertEquals("<>", CollectionOps.joinToString(List.of(), "-", "<", ">", upper, 0));
    }

    @Test
    public void zeroAndOneElementsUseSharedForms() {
        assertSame(EmptyList.INSTANCE, CollectionOps.toList(List.of()));
        assertSame(EmptyList.INSTANCE, ListOps.listOfAll());
        assertSame(EmptySet.INSTANCE, CollectionOps.toSet(List.of()));
        // A lambda Iterable has no size to look at, yet an empty one still yields the shared
        // EmptySet.
        assertSame(EmptySet.INSTANCE, CollectionOps.toSet(() -> Collections.emptyIterator()));
        assertEquals(List.of("a"), CollectionOps.toList(Collections.singleton("a")));
        assertEquals(Collections.singleton("a"), CollectionOps.toSet(List.of("a")));
        // Two equal elements from a plain iterator collapse into a one-element set.
        assertEquals(Collections.singleton("a"), CollectionOps.toSet(() -> List.of("a", "a").iterator()));
    }

    @Test
    public void toSetKeepsFirstSeenOrderFromAPlainIterable() {
        Iterable<String> iterable = () -> Arrays.asList("c", "a", "c", "b").iterator();
        // A plain Iterable with the repeat c, a, c, b must come out as c, a, b.
        assertEquals(List.of("c", "a", "b"), new ArrayList<>(CollectionOps.toSet(iterable)));
    }
}
