// Stand-in for the translation core's id of a model object, the same in linked projects: its path in the project.
package com.e1c.langtool.v8.dt.translator;

public record V8ObjectID(String path) {
}
