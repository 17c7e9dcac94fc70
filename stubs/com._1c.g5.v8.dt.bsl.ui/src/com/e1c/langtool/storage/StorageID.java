// Stand-in for the translation core's id of a translation storage: its provider and segment.
package com.e1c.langtool.storage;

public record StorageID(String provider, String segment) {
    public String getSegment() {
        return segment;
    }
}
