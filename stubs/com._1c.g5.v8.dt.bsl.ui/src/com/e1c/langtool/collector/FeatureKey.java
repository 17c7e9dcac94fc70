// Stand-in for the translation core's feature key: a path of segments.
package com.e1c.langtool.collector;

import java.util.ArrayList;
import java.util.List;

public final class FeatureKey {
    private final List<String> segments;

    public FeatureKey(List<String> segments) {
        this.segments = List.copyOf(segments);
    }

    public FeatureKey skipLast(int count) {
        return new FeatureKey(segments.subList(0, Math.max(0, segments.size() - count)));
    }

    public FeatureKey append(String segment) {
        List<String> result = new ArrayList<>(segments);
        result.add(segment);
        return new FeatureKey(result);
    }

    @Override
    public String toString() {
        return String.join("/", segments);
    }
}
