/*
 * Turns translation issues into Xtext quick fixes that let the user type a translation. Each
 * handler reads the issue's data strings and registers one resolution per entry. Each resolution
 * wraps a call to getChanges for the element the issue points at. getChanges resolves the project,
 * the target language and a storage, then builds a validation context for an input dialog. It
 * writes the accepted text to that storage and returns a text edit for the element. The injected
 * services are shared by all handlers and by the dialog's validation context.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui.quickfix;

import com._1c.g5.v8.dt.bsl.model.FeatureAccess;
import com._1c.g5.v8.dt.bsl.model.StringLiteral;
import com._1c.g5.v8.dt.bsl.ui.quickfix.AbstractExternalQuickfixProvider;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.mcore.NamedElement;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.ContextTranslationKeyImpl;
import com.e1c.langtool.TranslationKey;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.collector.PersistableFeatureValue;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.settings.FeatureSettings;
import com.e1c.langtool.settings.FeatureValueValidator;
import com.e1c.langtool.settings.ValidatorRegistry;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.v8.dt.bsl.settings.BslFeatureSettings;
import com.e1c.langtool.v8.dt.settings.McoreFeatureSettings;
import com.google.common.base.Function;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.ui.editor.quickfix.Fix;
import org.eclipse.xtext.ui.editor.quickfix.Fixes;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolutionAcceptor;
import org.eclipse.xtext.validation.Issue;

public class InputTranslationQuickfixProvider extends AbstractExternalQuickfixProvider
{
	/**
	 * Supplies the FeatureValueValidator matching each fix's feature settings; used only in
	 * getChanges.
	 */
	@Inject
	private ValidatorRegistry validatorRegistry;

	/**
	 * Maps issue URIs and model objects to their project and platform file.
	 */
	@Inject
	private IResourceLookup resourceLookup;

	/**
	 * Gives the project's edit storage settings and its ordered list of read storage IDs.
	 */
	@Inject
	private IStorageSettingsManager storageSettingsManager;

	/**
	 * Resolves storage IDs to storages and to the providers that describe them.
	 */
	@Inject
	private ITranslationStorageManager storageManager;

	@Inject
	protected ITranslatingProjectManager projectManager;

	@Inject
	protected ITranslationFeatureKeyProvider featureKeyProvider;

	/**
	 * Each issue data string is taken as a language name, giving one resolution per language. The
	 * resolution edits the NamedElement name with no preset value and no context storage
	 * requirement.
	 */
	@Fixes({
		@Fix("method-translation"), //$NON-NLS-1$
		@Fix("variable-translation"), //$NON-NLS-1$
		@Fix("string-literal-translation"), //$NON-NLS-1$
		@Fix("region-translation"), //$NON-NLS-1$
		@Fix("nstr-translation") //$NON-NLS-1$
	})
	public void inputTranslationForNamedElement(final Issue issue, IssueResolutionAcceptor acceptor)
	{
		String[] languages = issue.getData();

		for (int i = 0; i < languages.length; i++)
		{
			final String languageName = languages[i];
			String label = MessageFormat.format(
					Messages.InputTranslationQuickfixProvider_Input_translation_in__L,
					languageName);
			String description = MessageFormat.format(
					Messages.InputTranslationQuickfixProvider_Input_translation_for_named_element_name_in__L,
					languageName);
			acceptor.accept(issue, label, description, null,
					createNewExternalQuickfixModificationNamed(issue, languageName));
		}
	}

	/**
	 * Same labels as the named-element fix, but the edit targets a FeatureAccess name and needs a
	 * writable context storage.
	 */
	@Fix("dynamic-feature-access-translation") //$NON-NLS-1$
	public void inputTranslationForDynamicFeatureAccess(final Issue issue, IssueResolutionAcceptor acceptor)
	{
		String[] languages = issue.getData();

		for (int i = 0; i < languages.length; i++)
		{
			final String languageName = languages[i];
			String label = MessageFormat.format(
					Messages.InputTranslationQuickfixProvider_Input_translation_in__L,
					languageName);
			String description = MessageFormat.format(
					Messages.InputTranslationQuickfixProvider_Input_translation_for_named_element_name_in__L,
					languageName);
			acceptor.accept(issue, label, description, null,
					createNewFeatureAccessQuickfixModificationNamed(issue, languageName, null, true));
		}
	}

	/**
	 * Here the data strings are candidate translations, and the language is the project's first
	 * model language. No resolution is offered when the project or every model language is
	 * missing. Each candidate becomes the dialog's preset value.
	 */
	@Fix("dynamic-feature-access-translation-ambiguity") //$NON-NLS-1$
	public void inputContextTranslationForDynamicFeatureAccess(final Issue issue, IssueResolutionAcceptor acceptor)
	{
		IProject project = resourceLookup.getProject(issue.getUriToProblem());
		if (project == null)
		{
			return;
		}

		ITranslatingProject translatingProject = projectManager.getProject(project);
		String language = translatingProject.getModelLanguages().stream() //
			.map(TranslateLanguage::getName) //
			.findFirst() //
			.orElse(null);
		if (language == null)
		{
			return;
		}

		String[] translations = issue.getData();

		for (int i = 0; i < translations.length; i++)
		{
			String translation = translations[i];
			String label = MessageFormat.format(
					Messages.InputTranslationQuickfixProvider_Set_context_translation__T__into__L,
					translation, language);
			String description = MessageFormat.format(
					Messages.InputTranslationQuickfixProvider_Set_context_translation__T__for_platform_named_element_for__L__model_languages,
					translation, language);
			acceptor.accept(issue, label, description, null,
					createNewFeatureAccessQuickfixModificationNamed(issue, language, translation, true));
		}
	}

	/**
	 * Each data string is expected as key:language; the key is passed as the preset value and
	 * context storage is required.
	 */
	@Fixes({
		@Fix("table-column-translation-duplicate"), //$NON-NLS-1$
		@Fix("string-literal-keys-translation-duplicate"), //$NON-NLS-1$
		@Fix("structure-key-translation-duplicate") //$NON-NLS-1$
	})
	public void inputTranslationForStringLiteral(final Issue issue, IssueResolutionAcceptor acceptor)
	{
		String[] data = issue.getData();
		for (int i = 0; i < data.length; i++)
		{
			// Entries that do not split into exactly two parts are skipped: "Name:en" gives key
			// Name and language en, while "a:b:c" or "Name" yield nothing.
			String[] keyLang = data[i].split("\\:"); //$NON-NLS-1$
			if (keyLang.length == 2)
			{
				String key = keyLang[0];
				String languageName = keyLang[1];
				String label = MessageFormat.format(
						Messages.InputTranslationQuickfixProvider_Input_translation__K__in__L,
						key, languageName);
				String description = MessageFormat.format(
						Messages.InputTranslationQuickfixProvider_Input_translation_for_string_literal_key__K__in__L,
						key, languageName);

				acceptor.accept(issue, label, description, null,
						createNewExternalQuickfixModificationNamed(languageName, issue, key));
			}
		}
	}

	/**
	 * The overloads differ only by parameter order; this one targets StringLiteral key features.
	 */
	private InputTranslationQuickfixModification<StringLiteral> createNewExternalQuickfixModificationNamed(
			String languageName, Issue issue, String key)
	{
		return new InputTranslationQuickfixModification<StringLiteral>(issue, StringLiteral.class,
				BslFeatureSettings.Literals.STRING_LITERAL__KEY, languageName, key, true)
		{
		};
	}

	private InputTranslationQuickfixModification<NamedElement> createNewExternalQuickfixModificationNamed(Issue issue,
			final String languageName)
	{
		return new InputTranslationQuickfixModification<NamedElement>(issue, NamedElement.class,
				McoreFeatureSettings.Literals.NAMED_ELEMENT__NAME, languageName, null, false)
		{
		};
	}

	private InputTranslationQuickfixModification<FeatureAccess> createNewFeatureAccessQuickfixModificationNamed(
			Issue issue, final String languageName, final String featureValue, final boolean needContextStorage)
	{
		return new InputTranslationQuickfixModification<FeatureAccess>(issue, FeatureAccess.class,
				BslFeatureSettings.Literals.FEATURE_ACCESS__NAME, languageName, featureValue, needContextStorage)
		{
		};
	}

	/**
	 * A null result tells InputDialog the text is valid; any other string is shown as the error.
	 * For a multi-status, the messages of its non-OK children are joined with line separators, so
	 * two failing children A and B give A, a newline, then B.
	 */
	private IInputValidator createNewInputValidator(final FeatureValueValidator featureValidator,
			final FeatureValueValidator.ValidationContext context)
	{
		return newText -> {
			IStatus status = featureValidator.isValid(newText, context);
			if (status.isOK())
			{
				return null;
			}
			if (status.isMultiStatus())
			{
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < status.getChildren().length; i++)
				{
					IStatus child = status.getChildren()[i];
					if (!child.isOK())
					{
						if (sb.length() > 0)
						{
							sb.append(System.lineSeparator());
						}
						sb.append(child.getMessage());
					}
				}
				return sb.toString();
			}
			return status.getMessage();
		};
	}

	/**
	 * Abstract, so each factory instantiates it through an empty anonymous subclass. The function
	 * receives the element of type E resolved from the issue and returns getChanges' edit, or
	 * null.
	 */
	private abstract class InputTranslationQuickfixModification<E extends EObject>
			extends AbstractExternalQuickfixProvider.ExternalQuickfixModification<E>
	{
		public InputTranslationQuickfixModification(final Issue issue, Class<E> clazz, final FeatureSettings settings,
				final String languageName, final String featureValue, final boolean needContextStorage)
		{
			super(issue, clazz, new Function<E, TextEdit>()
			{
				@Override
				public TextEdit apply(E input)
				{
					return getChanges(input, languageName, settings, featureValue, needContextStorage);
				}
			});
		}
	}

	/**
	 * Returns null without changes when, for example, the project is missing or not translating,
	 * or languageName is not a model language. It also does so when a needed writable context
	 * storage is absent or the dialog is cancelled.
	 */
	private TextEdit getChanges(final EObject object, String languageName, final FeatureSettings settings,
			final String featureValue_, final boolean needContextStorage)
	{
		IProject project = resourceLookup.getProject(object);
		if (project == null)
		{
			return null;
		}
		@NonNull
		ITranslatingProject translatingProject = projectManager.getProject(project);
		if (!translatingProject.isTranslating())
		{
			return null;
		}

		Optional<TranslateLanguage> optional = translatingProject.getModelLanguages().stream() //
			.filter(l -> l.getName().equals(languageName)) //
			.findFirst();

		if (optional.isEmpty())
		{
			return null;
		}

		final TranslateLanguage language = optional.get();

		// featureString is the element's current text when the settings are EFeature settings,
		// otherwise the passed value. The dialog starts from the passed value when it is
		// non-empty. E.g. with EFeature settings, passed value X and current name Y, the dialog
		// shows X; with a null passed value it shows Y.
		String featureString =
			settings instanceof EFeatureSettings
				? (String)object.eGet(((EFeatureSettings)settings).getEFeature())
				: featureValue_;
		String featureValue = featureString;
		if (!StringUtils.isNullOrEmpty(featureValue_))
		{
			featureValue = featureValue_;
		}

		final FeatureValueValidator featureValidator = validatorRegistry.getValidator(settings);

		// Context translations need an editable context storage
		final StorageID id;
		if (needContextStorage)
		{
			// The edit storage is kept when it is a writable context storage. Otherwise the read
			// storages are searched in order for the first writable context storage.
			StorageID defaultId = storageSettingsManager.getSettingsOrDefault(project).getEdit().getStorageId();
			ITranslationStorageProvider.Storage storage = storageManager.getStorage(project, defaultId);
			if (storage == null || !storage.getType().equals(ITranslationStorageProvider.Storage.Type.CONTEXT)
					|| storage.isReadOnly())
			{
				// With no writable context storage among the read storages, no dialog is shown.
				StorageID found = null;
				List<StorageID> ids = storageSettingsManager.getReadStorageIds(project);
				for (StorageID editable : ids)
				{
					storage = storageManager.getStorage(project, editable);
					if (storage != null && storage.getType().equals(ITranslationStorageProvider.Storage.Type.CONTEXT)
							&& !storage.isReadOnly())
					{
						found = editable;
						break;
					}
				}

				if (found == null)
				{
					return null;
				}

				id = found;
			}
			else
			{
				id = defaultId;
			}
		}
		else
		{
			// Without the context requirement, the edit storage is used whatever its type.
			id = storageSettingsManager.getSettingsOrDefault(project).getEdit().getStorageId();
		}

		// The dialog validator and the save step both read language, storage and key from this
		// context; getStorage looks the storage up again on every call.
		final FeatureValueValidator.ValidationContext context = new FeatureValueValidator.ValidationContext()
		{

			public TranslateLanguage getLanguage()
			{
				return language;
			}

			@Override
			public ITranslationStorageProvider.Storage getStorage()
			{
				return storageManager.getStorage(project, id);
			}

			public IProject getProject()
			{
				return project;
			}

			@Override
			public TranslationKey getTranslationKey()
			{
				// EFeature settings get a context key built from the file, the feature key and the
				// current text. Other settings get a persistable value keyed by the file path and
				// the feature key with its last segment skipped and the current text plus Key
				// appended.
				if (settings instanceof EFeatureSettings)
				{
					FeatureKey featureKey = featureKeyProvider.getFeatureKey(object, settings);
					return new ContextTranslationKeyImpl(resourceLookup.getPlatformResource(object), featureKey,
							settings, featureString);
				}
				else
				{
					IFile file = resourceLookup.getPlatformResource(object);
					FeatureKey featureKey = featureKeyProvider.getKey(object);
					return new PersistableFeatureValue(file.getFullPath().toString(),
							featureKey.skipLast(1).append(featureString).append("Key"), settings, featureString, true); //$NON-NLS-1$
				}
			}
		};

		IInputValidator validator = createNewInputValidator(featureValidator, context);

		String title = MessageFormat.format(
				Messages.InputTranslationQuickfixProvider_Input_translation_in__L,
				languageName);
		String dialogMessage = MessageFormat.format(
				Messages.InputTranslationQuickfixProvider_Name__N__save_in__S,
				featureString, storageManager.getStorageProvider(id).getStorageDescription(project, id.getSegment()));
		// Display.getCurrent() is null off the UI thread, so this must run there.
		InputDialog input = new InputDialog(Display.getCurrent().getActiveShell(),
				title, dialogMessage, featureValue, validator);
		if (input.open() == InputDialog.OK)
		{
			// The entered text is saved only to a context storage with a context key, or to a
			// dictionary storage. Other storage kinds keep nothing, yet the edit below is still
			// returned.
			if (context.getStorage() instanceof ITranslationStorageProvider.ContextStorage
					&& context.getTranslationKey() instanceof ContextTranslationKey)
			{
				((ITranslationStorageProvider.ContextStorage)context.getStorage()).setTranslation(
						(ContextTranslationKey)context.getTranslationKey(),
						language, input.getValue(), true);
			}
			else if (context.getStorage() instanceof ITranslationStorageProvider.DictionaryStorage)
			{
				((ITranslationStorageProvider.DictionaryStorage)context.getStorage()).setTranslation(
						context.getTranslationKey(), language, input.getValue(), true);
			}

			// The edit replaces the feature's first node with the same text, or the element's
			// whole node with its own text, so the source text stays as it was. Non-EFeature
			// settings return null.
			if (settings instanceof EFeatureSettings)
			{
				List<INode> nodes = NodeModelUtils.findNodesForFeature(object,
						((EFeatureSettings) settings).getEFeature());
				if (!nodes.isEmpty()) {
					return new ReplaceEdit(nodes.get(0).getOffset(), featureString.length(), featureString);
				}
				else
				{
					ICompositeNode node = NodeModelUtils.findActualNodeFor(object);
					if (node != null)
					{
						return new ReplaceEdit(node.getOffset(), node.getLength(), node.getText());
					}
				}
			}

		}

		return null;
	}

}
