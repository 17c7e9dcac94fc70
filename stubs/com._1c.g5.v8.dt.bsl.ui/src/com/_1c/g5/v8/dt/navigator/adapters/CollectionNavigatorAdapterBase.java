// Stand-in for the host IDE's navigator collection node: LabelUtil.getPath stops at an object of this type.
package com._1c.g5.v8.dt.navigator.adapters;

public class CollectionNavigatorAdapterBase {
}
