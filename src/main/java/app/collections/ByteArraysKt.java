package app.collections;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public abstract class ByteArraysKt {
    /** Joins the bytes as CollectionOps.joinToString joins a collection, with no prefix or postfix. */
    public static String joinToString(byte[] bytes, CharSequence separator, Function transform, int mask) {
        List<Byte> list = new ArrayList<>(bytes.length);
        for (byte b : bytes) {
            list.add(b);
        }
        return CollectionOps.joinToString(list, separator.toString(), "", "", transform, mask);
    }
}
