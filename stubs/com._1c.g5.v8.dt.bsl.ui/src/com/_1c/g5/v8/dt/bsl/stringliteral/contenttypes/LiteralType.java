// Stand-in for the host IDE's content type of a string literal, such as NStr.
package com._1c.g5.v8.dt.bsl.stringliteral.contenttypes;

public record LiteralType(String getName, String getNameRu) {
}
