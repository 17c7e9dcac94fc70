// Stand-in for the host IDE's matched nodes of two trees.
package com._1c.g5.gumtree.core.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MappingStore implements Iterable<Mapping> {
    private final List<Mapping> mappings = new ArrayList<>();

    public void add(Mapping mapping) {
        mappings.add(mapping);
    }

    @Override
    public Iterator<Mapping> iterator() {
        return mappings.iterator();
    }
}
