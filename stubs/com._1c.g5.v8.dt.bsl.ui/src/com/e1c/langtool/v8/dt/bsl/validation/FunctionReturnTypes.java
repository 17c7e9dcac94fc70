// Stand-in for the translation core's function return types check: the types whose documentation needs more.
package com.e1c.langtool.v8.dt.bsl.validation;

import java.util.List;

public final class FunctionReturnTypes {
    private FunctionReturnTypes() {
    }

    /** Types whose documentation lists their properties. */
    public static final List<String> DEFAULT_TYPES_NEED_PROPERTIES = List.of("Structure", "Структура",
        "FixedStructure", "ФиксированнаяСтруктура");

    /** Types whose documentation lists the types of their elements. */
    public static final List<String> DEFAULT_TYPES_NEED_CONTAINING = List.of("Array", "Массив", "FixedArray",
        "ФиксированныйМассив");
}
