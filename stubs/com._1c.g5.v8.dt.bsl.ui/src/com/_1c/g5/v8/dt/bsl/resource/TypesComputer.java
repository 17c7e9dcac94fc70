// Stand-in for the host IDE's type inference of BSL expressions.
package com._1c.g5.v8.dt.bsl.resource;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.util.Environments;

public class TypesComputer {

    public List<TypeItem> computeTypes(EObject object, Environments environments) {
        throw new UnsupportedOperationException("stand-in: needed by J6");
    }
}
