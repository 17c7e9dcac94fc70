/*
 * Creates the BSL property page the way the workbench does, from its property page extension. It
 * then checks through reflection that the private bslPreferences field holds a BslPreferences,
 * showing that the page was built with that dependency filled in.
 */
package com.e1c.langtool.v8.dt.bsl.ui.tests;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.internal.bsl.ui.properties.BslPropertyPage;

/** Classes named in plugin.xml are created through the bundle's injector. */
public class WiringTest {

    @Test
    public void extensionGetsInjectedServices() throws Exception {
        IConfigurationElement page = Arrays.stream(
            Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.propertyPages"))
            .filter(e -> "com.e1c.langtool.v8.dt.bsl.ui.properties.BslPropertyPage".equals(e.getAttribute("id")))
            .findFirst().orElseThrow();
        // Creates the page from the class attribute of the extension element, as the workbench
        // does when showing the page.
        BslPropertyPage created = assertInstanceOf(BslPropertyPage.class, page.createExecutableExtension("class"));
        Field field = BslPropertyPage.class.getDeclaredField("bslPreferences");
        // The field is private, so access must be opened before reading it.
        field.setAccessible(true);
        assertInstanceOf(BslPreferences.class, field.get(created));
    }
}
