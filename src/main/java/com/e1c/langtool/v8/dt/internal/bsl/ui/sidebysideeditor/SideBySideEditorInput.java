/*
 * Pairs a left and a right model object as the input of the side-by-side editor. Equality and
 * hashing use both objects, while the name, tooltip and EObject adaptation come from the left one
 * only. The input exists while neither object is a proxy, and it is persistable only then and only
 * when both objects are IBmObject.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui.sidebysideeditor;

import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.dt.ui.util.LabelUtil;
import com.e1c.langtool.v8.dt.bsl.ui.sidebysideeditor.ISideBySideEditorInput;

import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for BSL content, maintains containment objects.
 */
public class SideBySideEditorInput
    implements ISideBySideEditorInput
{

    private EObject leftObject;
    private EObject rightObject;
    private final String name;

    /**
     * Creates an editor input for BSL content.
     * 
     * @param leftObject object to be stored in left compare pane
     * @param rightObject object to be stored in right compare pane
     */
    public SideBySideEditorInput(EObject leftObject, EObject rightObject)
    {
        this.leftObject = leftObject;
        this.rightObject = rightObject;

        // The name is computed once here, so later label changes of the left object are not
        // reflected.
        this.name = LabelUtil.getLabel(leftObject);
    }

    @Override
    public EObject getLeftObject()
    {
        return leftObject;
    }

    @Override
    public EObject getRightObject()
    {
        return rightObject;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two objects that equals compares.
        return Objects.hash(leftObject, rightObject);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (obj instanceof ISideBySideEditorInput)
        {
            ISideBySideEditorInput otherEditorInput = (ISideBySideEditorInput)obj;
            // Matches any ISideBySideEditorInput implementation with equal left and right objects,
            // not only this class.
            if (leftObject.equals(otherEditorInput.getLeftObject())
                && rightObject.equals(otherEditorInput.getRightObject()))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAdapter(Class<T> adapter)
    {
        // Asking for EObject yields the left object; every other type goes to the platform adapter
        // manager.
        return adapter == EObject.class
            ? (T)getLeftObject()
            : Platform.getAdapterManager().getAdapter(this, adapter);
    }

    @Override
    public boolean exists()
    {
        // False as soon as either object is an unresolved proxy.
        return !leftObject.eIsProxy() && !rightObject.eIsProxy();
    }

    @Override
    public ImageDescriptor getImageDescriptor()
    {
        return ImageDescriptor.getMissingImageDescriptor();
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public IPersistableElement getPersistable()
    {
        // Returning null here keeps the workbench from saving this input for later restoring.
        if (exists()
            && leftObject instanceof IBmObject
            && rightObject instanceof IBmObject)
        {
            return new SideBySideEditorInputPersistableElement(this);
        }
        else
        {
            return null;
        }
    }

    @Override
    public String getToolTipText()
    {
        EObject model = getLeftObject();
        if (model == null)
        {
            return ""; //$NON-NLS-1$
        }
        // Uses the same path separator as the editor header, but passes IProject.class as the
        // third argument.
        return LabelUtil.getPath(model, Messages.SideBySideEditor_Page_Title_Path_Separator, IProject.class);
    }

}
