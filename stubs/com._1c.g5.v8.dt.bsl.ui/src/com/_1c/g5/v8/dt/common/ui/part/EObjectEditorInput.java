// Stand-in for the host IDE's editor input of a model object.
package com._1c.g5.v8.dt.common.ui.part;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

import com._1c.g5.v8.dt.ui.util.LabelUtil;

public class EObjectEditorInput implements IEditorInput {
    private final EObject object;

    public EObjectEditorInput(EObject object, String featureName) {
        this.object = object;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return adapter.isInstance(object) ? adapter.cast(object) : null;
    }

    @Override
    public boolean exists() {
        return !object.eIsProxy();
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return ImageDescriptor.getMissingImageDescriptor();
    }

    @Override
    public String getName() {
        return LabelUtil.getLabel(object);
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return getName();
    }
}
