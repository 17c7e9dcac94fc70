// Stand-in for the host IDE's pair of two values.
package com._1c.g5.v8.dt.common;

public class Pair<A, B> {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> newPair(A first, B second) {
        return new Pair<>(first, second);
    }
}
