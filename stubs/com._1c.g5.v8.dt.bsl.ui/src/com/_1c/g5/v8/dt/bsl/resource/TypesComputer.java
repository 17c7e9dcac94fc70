// Stand-in for the host IDE's type inference: the types of literals a parameter or variable is assigned and a
// function returns; NStr gives a string.
package com._1c.g5.v8.dt.bsl.resource;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;

import com._1c.g5.v8.dt.bsl.model.Expression;
import com._1c.g5.v8.dt.bsl.model.FeatureAccess;
import com._1c.g5.v8.dt.bsl.model.FormalParam;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.NumberLiteral;
import com._1c.g5.v8.dt.bsl.model.ReturnStatement;
import com._1c.g5.v8.dt.bsl.model.SimpleStatement;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.mcore.McoreFactory;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.util.Environments;

public class TypesComputer {

    public List<TypeItem> computeTypes(EObject object, Environments environments) {
        List<String> names = new ArrayList<>();
        Method method = EcoreUtil2.getContainerOfType(object, Method.class);
        if (object instanceof FormalParam param) {
            assigned(method, param.getName(), names, 0);
        } else {
            for (ReturnStatement statement : EcoreUtil2.getAllContentsOfType(method, ReturnStatement.class)) {
                typeOf(method, statement.getExpression(), names, 0);
            }
        }
        return names.stream().map(name -> {
            TypeItem type = McoreFactory.eINSTANCE.createTypeItem();
            type.setName(name);
            type.setNameRu("String".equals(name) ? "Строка" : "Число"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return type;
        }).toList();
    }

    private static void assigned(Method method, String name, List<String> names, int depth) {
        for (SimpleStatement statement : EcoreUtil2.getAllContentsOfType(method, SimpleStatement.class)) {
            if (statement.getLeft() instanceof FeatureAccess access && access.getSource() == null
                && name.equalsIgnoreCase(access.getName()) && depth < 5) {
                typeOf(method, statement.getRight(), names, depth + 1);
            }
        }
    }

    private static void typeOf(Method method, Expression expression, List<String> names, int depth) {
        String name = expression instanceof StringLiteral || expression instanceof Invocation call
            && call.getMethodAccess().getName().matches("(?i)NStr|НСтр") ? "String" //$NON-NLS-1$ //$NON-NLS-2$
                : expression instanceof NumberLiteral ? "Number" : null; //$NON-NLS-1$
        if (name != null && !names.contains(name)) {
            names.add(name);
        } else if (expression instanceof FeatureAccess access && access.getSource() == null) {
            assigned(method, access.getName(), names, depth);
        }
    }
}
