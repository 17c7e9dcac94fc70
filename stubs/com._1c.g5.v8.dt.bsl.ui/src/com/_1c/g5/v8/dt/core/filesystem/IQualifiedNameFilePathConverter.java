// Stand-in for the host IDE's converter of qualified names to file paths (bound, no member called).
package com._1c.g5.v8.dt.core.filesystem;

public interface IQualifiedNameFilePathConverter {
}
