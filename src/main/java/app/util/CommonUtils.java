/*
 * Static helpers that join strings and numbers through StringBuilder, add several entries to sets
 * and maps in one call, sum protobuf size terms using either the shaded Tink or the androidx
 * datastore CodedOutputStream, and log a throwable message as a warning.
 */
package app.util;

import com.google.crypto.tink.shaded.protobuf.CodedOutputStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public abstract class CommonUtils {

    /**
     * Strings already in the set, or repeated among the four, are kept once, as HashSet.add
     * ignores duplicates.
     */
    public static void addAllStrings(HashSet set, String a, String b, String c, String d) {
        set.add(a);
        set.add(b);
        set.add(c);
        set.add(d);
    }

    /**
     * Same pattern as the other size sums, but four terms, with the size of a coming from the
     * shaded Tink CodedOutputStream.computeUInt32SizeNoTag.
     */
    public static int computeVarintSizeSum4(int a, int b, int c, int d) {
        return CodedOutputStream.computeUInt32SizeNoTag(a) + b + c + d;
    }

    /**
     * Adds the size of the tag for field number a, not of a varint value: computeTagSize(1) is 1,
     * so (1, 5, 3) gives 9.
     */
    public static int computeVarintSizeSum3(int a, int b, int c) {
        return CodedOutputStream.computeTagSize(a) + b + c;
    }

    /**
     * Same sum as computeVarintSizeSum3, but through the androidx datastore copy of
     * CodedOutputStream; (1, 5, 3) also gives 9.
     */
    public static int computeProtoVarintSize(int a, int b, int c) {
        return androidx.datastore.preferences.protobuf.CodedOutputStream.computeTagSize(a) + b + c;
    }

    /**
     * Sizes a as an unsigned varint: 300 needs two bytes, so (300, 1, 2, 3) returns 8.
     */
    public static int computeProtoVarintSizeSum4(int a, int b, int c, int d) {
        return androidx.datastore.preferences.protobuf.CodedOutputStream.computeUInt32SizeNoTag(a) + b + c + d;
    }

    public static int hashAndScale(int base, int factor, String s) {
        // Arithmetic wraps on int overflow. For s = "a" (hash 97), base 3 and factor 31, the
        // result is 100 * 31 = 3100.
        return (s.hashCode() + base) * factor;
    }

    public static Object getItemFromEnd(int index, ArrayList list) {
        // index counts from the end, starting at 1: index 1 gives the last element, while 0 or a
        // value above the size throws IndexOutOfBoundsException.
        return list.get(list.size() - index);
    }

    public static String appendIntToString(int value, String s) {
        return new StringBuilder(s).append(value).toString();
    }

    public static String appendIntAndString(int value, String s, String suffix) {
        return new StringBuilder(s).append(value).append(suffix).toString();
    }

    public static String appendClassName(Class cls, StringBuilder builder, String suffix) {
        builder.append(cls.getName());
        builder.append(suffix);
        return builder.toString();
    }

    public static String buildMixedString(String a, int value, String b, int value2) {
        return new StringBuilder(a).append(value).append(b).append(value2).toString();
    }

    public static String concatStrings(String a, String b) {
        return a + b;
    }

    public static String concatThreeStrings(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatFiveStrings(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e).toString();
    }

    public static String appendIntToBuilder(StringBuilder builder, int value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendLongToBuilder(StringBuilder builder, long value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendStringsToBuilder(StringBuilder builder, String s1, String s2) {
        builder.append(s1);
        builder.append(s2);
        return builder.toString();
    }

    public static StringBuilder newBuilderWithIntAndStrings(int value, String start, String prefix) {
        return new StringBuilder(start).append(value).append(prefix);
    }

    public static StringBuilder newBuilderFrom(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder newBuilderPair(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static StringBuilder newBuilderTriple(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    /**
     * Appends all five strings in order, starting from a.
     */
    public static StringBuilder newBuilderQuad(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    /**
     * value and value2 are boxed to Integer; if key1 equals key2, the second put overwrites the
     * first.
     */
    public static void putPairsInMap(int value, HashMap map, String key1, int value2, String key2) {
        map.put(key1, value);
        map.put(key2, value2);
    }

    public static void requireNull(Object value) {
        // Any non-null value, whatever its type, throws ClassCastException; null returns normally.
        if (value != null) {
            throw new ClassCastException();
        }
    }

    /**
     * The exception message is appended directly, and a null message is appended as the text
     * "null"; the call goes to the platform Log.
     */
    public static void logErrorWithBuilder(Throwable throwable, StringBuilder builder, String suffix, String tag) {
        // A null throwable throws NullPointerException here, before anything is logged.
        builder.append(throwable.getMessage());
        builder.append(suffix);
        android.util.Log.w(tag, builder.toString());
    }

    // The name the middleware requests use
    public static void logFailure(Throwable throwable, StringBuilder builder, String suffix, String tag) {
        logErrorWithBuilder(throwable, builder, suffix, tag);
    }
}
