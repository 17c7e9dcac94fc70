/*
 * Builds a project property page for BSL translator and collector options and writes the user's
 * choices back through BslPreferences. createContents lays out three groups, and each of their
 * checkboxes and radios is registered in the shared buttons map under a string key.
 * performDefaults and performOk later look up those same keys, so the controls must exist before
 * either runs. On OK the page parses the two line-count fields, asks before a rebuild if any of
 * four compared checkboxes changed, passes all values to the properties setters, and runs a
 * confirmed clean build last.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui.properties;

import com.e1c.langtool.common.Pair;
import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.CollectorProperties;
import com.e1c.langtool.v8.dt.bsl.translator.TranslatorProperties;
import com.e1c.langtool.v8.dt.bsl.translator.VariableDuplicatesResolveLevel;
import com.e1c.langtool.v8.dt.internal.bsl.ui.BslPlugin;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

public class BslPropertyPage extends PropertyPage {

    /**
     * Radio choice that performDefaults selects, whatever level is currently stored.
     */
    private static final VariableDuplicatesResolveLevel DEFAULT_VARIABLE_DUPLICATE_RESOLVE_LEVEL = VariableDuplicatesResolveLevel.CHECK_KEYWORDS;
    /**
     * Width of each line-count field in characters, converted to pixels when the fields are laid
     * out.
     */
    private static final int TEXT_FIELD_WIDTH = 5;

    /**
     * Filled by Guice injection; every section builder and page action dereferences it, so the
     * page has to be created through the injector before createContents runs.
     */
    @Inject
    private BslPreferences bslPreferences;

    /**
     * Maps string ids to controls: checkbox keys passed to createButton, plus the level names of
     * the resolve-level radios. performDefaults, performOk and isBuildSettingsChanged fetch
     * controls with literal keys, so a key missing here makes get return null and the call that
     * follows throws.
     */
    private Map<String, Button> buttons = Maps.newHashMap();

    /**
     * Created in addCollectSection and null until createContents has run; performDefaults and
     * performOk read or write them directly.
     */
    private Text beforeField;
    private Text afterField;

    /**
     * Stacks the three groups vertically in a one-column grid. Each section builder fills the
     * buttons map, so all three must run before the page's other methods are used.
     */
    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);
        GridData data = new GridData(GridData.FILL);
        data.grabExcessHorizontalSpace = true;
        composite.setLayoutData(data);
        addTranslatorSection(composite);
        addCollectSection(composite);
        addExtendedOptionsSection(composite);
        return composite;
    }

    /**
     * Adds five checkboxes seeded from the project's TranslatorProperties, then a group of three
     * radios for the variable duplicate resolve level. Each radio is keyed by its enum level name
     * so getValidationLevelVariable and performDefaults can find it.
     */
    private void addTranslatorSection(Composite parent) {
        Group groupCheckBoxes = new Group(parent, SWT.SHADOW_ETCHED_IN);
        groupCheckBoxes.setText(Messages.BslPropertyPage_If_translation_not_set);
        groupCheckBoxes.setLayout(new GridLayout(1, false));
        groupCheckBoxes.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

        // Two-column composite, so each checkbox and its separate label share one row.
        Composite composite = createDefaultComposite(groupCheckBoxes);

        TranslatorProperties prop = bslPreferences.getTranslatorProperties(getCurrentProject());
        createButton(composite, Messages.BslPropertyPage_Mask_implicit_variables_to_Var_N, "maskImplicitVariables", //$NON-NLS-1$
            prop.maskImplicitVariables());

        createButton(composite, Messages.BslPropertyPage_Clear_comments_for_lines_of_code, "clearCodeComments", //$NON-NLS-1$
            prop.clearCodeComments());

        createButton(composite, Messages.BslPropertyPage_Clear_descriptions_in_methods_documentary_comments,
            "clearMethodDescriptions", prop.clearMethodDescriptions()); //$NON-NLS-1$

        createButton(composite,
            Messages.BslPropertyPage_String_literal_lines_full_translation_stored_is_priority,
            "stringLiteralLinesFullTranslationStoredPriority", //$NON-NLS-1$
            prop.isStringLiteralLinesFullTranslationStoredPriority());

        createButton(composite, Messages.BslPropertyPage_Compute_QueryResultSelection_properties, "computeQueryResult", //$NON-NLS-1$
            prop.isComputeQueryResult());

        Group container = new Group(parent, SWT.SHADOW_ETCHED_IN);
        container.setText(Messages.BslPropertyPage_ConflictingVariableTranslation);
        container.setLayout(new GridLayout(1, false));
        container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

        //Do not check
        Button radio = new Button(container, SWT.RADIO);
        radio.setText(Messages.BslPropertyPage_Do_not_check);
        // A null stored level falls back inside setSelection to the CHECK_KEYWORDS radio.
        setSelection(radio, prop.getCheckVariableDuplicatesResolveLevel(),
            VariableDuplicatesResolveLevel.DO_NOT_CHECK);
        buttons.put(VariableDuplicatesResolveLevel.DO_NOT_CHECK.getLevelName(), radio);

        //Check dual properties
        radio = new Button(container, SWT.RADIO);
        radio.setText(Messages.BslPropertyPage_Check_dual_properties);
        setSelection(radio, prop.getCheckVariableDuplicatesResolveLevel(),
            VariableDuplicatesResolveLevel.CHECK_KEYWORDS);
        buttons.put(VariableDuplicatesResolveLevel.CHECK_KEYWORDS.getLevelName(), radio);

        //Check all properties
        radio = new Button(container, SWT.RADIO);
        radio.setText(Messages.BslPropertyPage_Check_all_properties);
        setSelection(radio, prop.getCheckVariableDuplicatesResolveLevel(),
            VariableDuplicatesResolveLevel.CHECK_ALL_PROPERTIES);
        buttons.put(VariableDuplicatesResolveLevel.CHECK_ALL_PROPERTIES.getLevelName(), radio);
    }

    /**
     * Adds two checkboxes read from the same TranslatorProperties object type as the translator
     * section, grouped apart on the page. Both are among the four values compared by
     * isBuildSettingsChanged.
     */
    private void addExtendedOptionsSection(Composite parent) {
        Group groupCheckBoxes = new Group(parent, SWT.SHADOW_ETCHED_IN);
        groupCheckBoxes.setText(Messages.BslPropertyPage_Extended_bsl_options);
        groupCheckBoxes.setLayout(new GridLayout(1, false));
        groupCheckBoxes.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

        Composite composite = createDefaultComposite(groupCheckBoxes);

        TranslatorProperties translatorProperties = bslPreferences.getTranslatorProperties(getCurrentProject());
        createButton(composite,
            Messages.BslPropertyPage_Enable_tag_part_in_doc_comment, "enableTagsInDocComment", //$NON-NLS-1$
            translatorProperties.isEnableTagPartInDocComment());

        createButton(composite,
            Messages.BslPropertyPage_Enable_extended_nstr_feature_keys, "enableExtendedNStrFeatureKeys", //$NON-NLS-1$
            translatorProperties.isEnableExtendedNStrFeatureKeys());

    }

    /**
     * Adds the collect-context checkbox and two numeric fields for lines before and after. The
     * fields are enabled only while the checkbox is selected, whether it is toggled through the
     * box itself or through its label.
     */
    private void addCollectSection(Composite parent) {
        Group groupCheckBoxes = new Group(parent, SWT.SHADOW_ETCHED_IN);
        groupCheckBoxes.setText(Messages.BslPropertyPage_Collect_options);
        groupCheckBoxes.setLayout(new GridLayout(1, false));
        groupCheckBoxes.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

        Composite composite = createDefaultComposite(groupCheckBoxes);

        CollectorProperties prop = bslPreferences.getCollectorProperties(getCurrentProject());
        Pair<Button, Label> buttonPair = createButton(composite,
            Messages.BslPropertyPage_Collect_code_context_arround_NStr, "collectNstrCodeContext", //$NON-NLS-1$
            prop.collectNstrCodeContext());

        // Second two-column composite: each row holds a caption label and its text field.
        Composite fields = createDefaultComposite(groupCheckBoxes);
        Label beforeLabel = new Label(fields, SWT.NONE);
        beforeLabel.setText(Messages.BslPropertyPage_Lines_of_code_before_NStr);
        GridData beforeData = new GridData();
        beforeField = new Text(fields, SWT.BORDER);
        beforeData.widthHint = this.convertWidthInCharsToPixels(TEXT_FIELD_WIDTH);
        beforeField.setLayoutData(beforeData);
        // Fields hold plain text; performOk parses them back with Integer.parseInt and rejects the
        // page if either fails.
        beforeField.setText(String.valueOf(prop.collectNstrCodeContextLinesBefore()));

        Label afterLabel = new Label(fields, SWT.NONE);
        afterLabel.setText(Messages.BslPropertyPage_Lines_of_code_after_NStr);
        afterField = new Text(fields, SWT.BORDER);
        GridData afterData = new GridData();
        afterData.widthHint = this.convertWidthInCharsToPixels(TEXT_FIELD_WIDTH);
        afterField.setLayoutData(afterData);
        afterField.setText(String.valueOf(prop.collectNstrCodeContextLinesAfter()));

        Button button = buttonPair.getKey();
        // Sets the initial enabled state from the stored value before any listener can fire.
        beforeField.setEnabled(button.getSelection());
        afterField.setEnabled(button.getSelection());
        // Runs when the checkbox itself is clicked and keeps both fields' enabled state equal to
        // the selection.
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                beforeField.setEnabled(button.getSelection());
                afterField.setEnabled(button.getSelection());
            }
        });

        Label buttonLabel = buttonPair.getValue();
        // Replace the default label toggle with one that also updates the line count fields
        Arrays.asList(buttonLabel.getListeners(SWT.MouseUp)).forEach(listener -> buttonLabel.removeListener(SWT.MouseUp, listener));
        buttonLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                button.setSelection(!button.getSelection());
                beforeField.setEnabled(button.getSelection());
                afterField.setEnabled(button.getSelection());
            }
        });
    }

    /**
     * Selects the radio when its level equals the stored one. A null stored level selects only
     * CHECK_KEYWORDS: source null with value DO_NOT_CHECK gives false, with value CHECK_KEYWORDS
     * gives true.
     */
    private void setSelection(Button radio, VariableDuplicatesResolveLevel source, VariableDuplicatesResolveLevel value) {
        radio.setSelection(source == null ? value.equals(VariableDuplicatesResolveLevel.CHECK_KEYWORDS)
            : value.equals(source));
    }

    private Composite createDefaultComposite(Composite parent) {
        Composite composite = new Composite(parent, SWT.NULL);

        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        composite.setLayout(layout);

        GridData data = new GridData();
        data.verticalAlignment = GridData.FILL;
        data.horizontalAlignment = GridData.FILL;
        composite.setLayoutData(data);

        return composite;
    }

    /**
     * Creates a checkbox without text plus a separate label whose mouse-up inverts the box.
     * Registers the box in buttons under key and returns both so a caller can replace the label's
     * behaviour. A repeated key overwrites the earlier map entry.
     */
    private Pair<Button, Label> createButton(Composite parent, String label, String key, boolean isCheck) {
        Button button = new Button(parent, SWT.CHECK);
        button.setData(key);

        button.setSelection(isCheck);
        button.pack();
        buttons.put(key, button);

        Label buttonLabel = new Label(parent, SWT.NONE);
        buttonLabel.setText(label);
        buttonLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                button.setSelection(!button.getSelection());
            }
        });
        buttonLabel.pack();

        return new Pair<>(button, buttonLabel);
    }

    /**
     * Resets each checkbox to the value currently read from bslPreferences, not to a fixed
     * default. Only the resolve-level radios are forced to
     * DEFAULT_VARIABLE_DUPLICATE_RESOLVE_LEVEL. The fields' enabled state is not refreshed here.
     */
    @Override
    protected void performDefaults() {
        super.performDefaults();
        TranslatorProperties prop = bslPreferences.getTranslatorProperties(getCurrentProject());
        buttons.get("maskImplicitVariables").setSelection(prop.maskImplicitVariables()); //$NON-NLS-1$
        buttons.get("clearCodeComments").setSelection(prop.clearCodeComments()); //$NON-NLS-1$
        buttons.get("clearMethodDescriptions").setSelection(prop.clearMethodDescriptions()); //$NON-NLS-1$
        buttons.get("stringLiteralLinesFullTranslationStoredPriority") //$NON-NLS-1$
            .setSelection(prop.isStringLiteralLinesFullTranslationStoredPriority());
        buttons.get("computeQueryResult").setSelection(prop.isComputeQueryResult()); //$NON-NLS-1$
        buttons.get("enableTagsInDocComment").setSelection(prop.isEnableTagPartInDocComment()); //$NON-NLS-1$
        buttons.get("enableExtendedNStrFeatureKeys").setSelection(prop.isEnableExtendedNStrFeatureKeys()); //$NON-NLS-1$

        // Every enum value needs a radio registered under its level name in addTranslatorSection,
        // otherwise get returns null and setSelection throws.
        for (VariableDuplicatesResolveLevel value : VariableDuplicatesResolveLevel.values()) {
            buttons.get(value.getLevelName()).setSelection(value.equals(DEFAULT_VARIABLE_DUPLICATE_RESOLVE_LEVEL));
        }

        CollectorProperties collectorProperties = bslPreferences.getCollectorProperties(getCurrentProject());
        buttons.get("collectNstrCodeContext").setSelection(collectorProperties.collectNstrCodeContext()); //$NON-NLS-1$
        beforeField.setText(String.valueOf(collectorProperties.collectNstrCodeContextLinesBefore()));
        afterField.setText(String.valueOf(collectorProperties.collectNstrCodeContextLinesAfter()));
    }

    @Override
    public boolean performOk() {
        // An empty or non-numeric line count keeps the page open before anything is asked or stored.
        int linesBefore;
        int linesAfter;
        try {
            // Accepts any int text, including a sign such as "-2". Surrounding spaces or values
            // beyond int range throw NumberFormatException and are handled like non-numeric input.
            linesBefore = Integer.parseInt(beforeField.getText());
            linesAfter = Integer.parseInt(afterField.getText());
        } catch (NumberFormatException e) {
            setErrorMessage(Messages.BslPropertyPage_Lines_of_code_must_be_numbers);
            return false;
        }
        // Clears an error message left by an earlier rejected attempt.
        setErrorMessage(null);

        // Button index from askToRebuildProject: 0 is the rebuild button, 1 is Cancel. When
        // nothing compared has changed, answer stays 0 but startRebuild stays false, so values are
        // stored without a dialog or a build.
        int answer = 0;
        boolean startRebuild = false;
        if (isBuildSettingsChanged()) {
            answer = askToRebuildProject();
            startRebuild = answer == 0;
        }
        // Cancel keeps the page open with nothing stored. Any other dialog result besides 0 and 1
        // falls through and stores values without rebuilding.
        if (answer == 1) {
            return false;
        }

        // The change check above has to run before these setters. Afterwards, the stored values
        // equal the selections and isBuildSettingsChanged would report no change.
        TranslatorProperties prop = bslPreferences.getTranslatorProperties(getCurrentProject());
        prop.setMaskImplicitVariables(buttons.get("maskImplicitVariables").getSelection()); //$NON-NLS-1$
        prop.setClearCodeComments(buttons.get("clearCodeComments").getSelection()); //$NON-NLS-1$
        prop.setEnableTagPartInDocComment(buttons.get("enableTagsInDocComment").getSelection()); //$NON-NLS-1$
        prop.setClearMethodDescriptions(buttons.get("clearMethodDescriptions").getSelection()); //$NON-NLS-1$
        prop.setEnableExtendedNStrFeatureKeys(buttons.get("enableExtendedNStrFeatureKeys").getSelection()); //$NON-NLS-1$
        prop.setStringLiteralLinesFullTranslationStoredPriority(
            buttons.get("stringLiteralLinesFullTranslationStoredPriority").getSelection()); //$NON-NLS-1$
        prop.setComputeQueryResult(buttons.get("computeQueryResult").getSelection()); //$NON-NLS-1$
        prop.setCheckVariableDuplicatesResolveLevel(getValidationLevelVariable());

        CollectorProperties collectorProperties = bslPreferences.getCollectorProperties(getCurrentProject());
        collectorProperties.setCollectNstrCodeContext(buttons.get("collectNstrCodeContext").getSelection()); //$NON-NLS-1$
        collectorProperties.setCollectNstrCodeContextLinesBefore(linesBefore);
        collectorProperties.setCollectNstrCodeContextLinesAfter(linesAfter);

        // Build runs only after every setter has been called, so it starts after all new values
        // are set.
        if (startRebuild) {
            build();
        }
        return true;
    }

    /**
     * Reports a change when any of four checkboxes differs from its stored value:
     * computeQueryResult, collectNstrCodeContext, enableTagsInDocComment or
     * enableExtendedNStrFeatureKeys. The other checkboxes, the radios and the line counts are not
     * compared.
     */
    private boolean isBuildSettingsChanged() {
        boolean computeQueryResult = buttons.get("computeQueryResult").getSelection(); //$NON-NLS-1$
        boolean enableTags = buttons.get("enableTagsInDocComment").getSelection(); //$NON-NLS-1$
        boolean enableExtendedNstrFeatureKeys = buttons.get("enableExtendedNStrFeatureKeys").getSelection(); //$NON-NLS-1$
        TranslatorProperties prop = bslPreferences.getTranslatorProperties(getCurrentProject());
        if (computeQueryResult == prop.isComputeQueryResult() &&
            bslPreferences.getCollectorProperties(getCurrentProject()).collectNstrCodeContext() ==
                buttons.get("collectNstrCodeContext").getSelection() && //$NON-NLS-1$
            enableTags == prop.isEnableTagPartInDocComment() &&
            enableExtendedNstrFeatureKeys == prop.isEnableExtendedNStrFeatureKeys()) {
            return false;
        }
        return true;
    }

    /**
     * Modal question with two buttons, rebuild at index 0 (the default) and Cancel at index 1.
     * open blocks and returns the pressed button's index.
     */
    private int askToRebuildProject() {
        MessageDialog dialog =
            new MessageDialog(this.getShell(), Messages.BslPropertyPage_Build_settings_changed,
                null,
                Messages.BslPropertyPage_Build_settings_have_been_changed_question,
                MessageDialog.QUESTION,
                new String[] {
                    Messages.BslPropertyPage_Yes_rebuild, IDialogConstants.CANCEL_LABEL }, 0);
        return dialog.open();
    }

    /**
     * Returns the level of the first selected radio in enum declaration order. If none is
     * selected, it returns CHECK_KEYWORDS.
     */
    private VariableDuplicatesResolveLevel getValidationLevelVariable() {
        for (VariableDuplicatesResolveLevel value : VariableDuplicatesResolveLevel.values()) {
            if (buttons.get(value.getLevelName()).getSelection()) {
                return value;
            }
        }
        return VariableDuplicatesResolveLevel.CHECK_KEYWORDS;
    }

    private IProject getCurrentProject() {
        // Assumes the page element adapts to a resource; otherwise the adapter is null and
        // getProject throws.
        return getElement().getAdapter(IResource.class).getProject();
    }

    /**
     * Runs a CLEAN_BUILD of the page's project inside a workspace operation, blocking the caller
     * until it ends. NullProgressMonitor shows no progress, and a CoreException is logged through
     * BslPlugin instead of being shown to the user.
     */
    private void build() {
        IProject project = getCurrentProject();
        try {
            ResourcesPlugin.getWorkspace().run(monitor -> project.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor),
                new NullProgressMonitor());
        } catch (CoreException e) {
            BslPlugin.logError(e);
        }
    }

}
