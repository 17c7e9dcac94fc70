// Stand-in for the host IDE's navigator of model objects: under each module folder of a project (a folder holding
// Module.bsl) Project Explorer shows the CommonModule that holds the folder's module, labelled with its name.
package com._1c.g5.v8.dt.bsl.ui.standin;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

import com._1c.g5.v8.dt.metadata.mdclass.CommonModule;

public class ModelObjectContent implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object input) {
        return getChildren(input);
    }

    @Override
    public Object[] getChildren(Object parent) {
        CommonModule owner = parent instanceof IFolder folder ? ModelObjects.commonModule(folder) : null;
        return owner == null ? new Object[0] : new Object[] { owner };
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof CommonModule owner ? ModelObjects.fileOf(owner.getModule()).getParent() : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }

    /** The label of a model object: its name. */
    public static class Labels extends LabelProvider {
        @Override
        public String getText(Object element) {
            return ((CommonModule)element).getName();
        }

        @Override
        public Image getImage(Object element) {
            return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
        }
    }
}
