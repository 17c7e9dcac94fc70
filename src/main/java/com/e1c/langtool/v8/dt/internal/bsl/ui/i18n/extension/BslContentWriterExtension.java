/*
 * Hooks into the BSL document provider to rewrite module text on save and on load, and to report
 * which files editors have open. Before a save, when save processing is enabled and the project is
 * translating with a context storage chosen for editing, a cleanup visitor walks the parsed
 * module, collects translations per language and builds text edits. The edited text replaces the
 * saved document and is put into the content cache. The collected translations and the storage
 * travel to afterSaveDocument through the save context's client context, where they are written
 * out. Editor connect and disconnect events go to EditorUpdateManager, and loads pass through the
 * loading preprocessor unless an ignored class is on the call stack.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui.i18n.extension;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.ui.editor.BslDocumentProviderSaveDocumentExtensionContext;
import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextDocument;
import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextDocumentProvider;
import com._1c.g5.v8.dt.bsl.ui.editor.IBslDocumentProviderExtension;
import com._1c.g5.v8.dt.bsl.ui.editor.IBslDocumentProviderExtensionManager;
import com._1c.g5.v8.dt.common.Pair;
import com._1c.g5.v8.dt.lifecycle.LifecycleParticipant;
import com._1c.g5.v8.dt.lifecycle.LifecyclePhase;
import com._1c.g5.v8.dt.lifecycle.LifecycleService;
import com.e1c.langtool.ContextTranslationKey;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.storage.ITranslationStorageProvider;
import com.e1c.langtool.storage.StorageID;
import com.e1c.langtool.v8.dt.bsl.cleaner.BslNStrCleanupVisitor;
import com.e1c.langtool.v8.dt.bsl.i18n.cache.BslContentCacheManager;
import com.e1c.langtool.v8.dt.bsl.i18n.loader.IBslLoadingPreprocessor;
import com.e1c.langtool.v8.dt.documentprocessingsettings.IDocumentProcessingSettingsManager;
import com.e1c.langtool.v8.dt.internal.bsl.ui.BslPlugin;
import com.e1c.langtool.v8.dt.internal.bsl.ui.editorupdater.EditorUpdateManager;
import com.e1c.langtool.v8.dt.xtext.XtextUtils;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;

/**
 * The Class BslContentWriterExtension.
 */
@LifecycleService(name = "BslContentWriterExtension") //$NON-NLS-1$
@Singleton
public class BslContentWriterExtension implements
		IBslDocumentProviderExtension {

	/**
	 * Carries what beforeSaveDocument gathered over to afterSaveDocument of the same save, via the
	 * context's client context. Whenever storage is null, translations is empty, because only the
	 * cleanup visitor fills it and the visitor runs only when a context storage was found.
	 */
	private static class SaveDocumentContext {
		public Map<TranslateLanguage, Map<ContextTranslationKey, String>> translations = new HashMap<>();
		public final ITranslationStorageProvider.ContextStorage storage;

		public SaveDocumentContext(Map<TranslateLanguage, Map<ContextTranslationKey, String>> translations,
				ITranslationStorageProvider.ContextStorage storage) {
			this.translations = translations;
			this.storage = storage;
		}

	}

	/** The Constant DEBUG. */
	private static final boolean DEBUG = BslPlugin.getDefault().isDebugging();

	/**
	 * Fully qualified class names matched exactly against stack frame class names; a document load
	 * reached from any of these classes gets the unprocessed stream.
	 */
	private static final Set<String> IGNORE_STACK_CALLER_CLASS = ImmutableSet.of(
			"org.eclipse.compare.CompareEditorInput",
			"com.e1c.langtool.v8.dt.sync.AbstractExternalPropertySynchronizer");

	/** The translating project manager. */
	private final ITranslatingProjectManager translatingProjectManager;

	/**
	 * Resolves the translation storage for a project and storage ID in beforeSaveDocument.
	 */
	private final ITranslationStorageManager storageManager;

	/** The translation key provider. */
	private final ITranslationFeatureKeyProvider translationKeyProvider;

	/**
	 * Supplies the per-project settings whose edit part names the storage ID used when saving.
	 */
	private final IStorageSettingsManager storageSettingsManager;

	/** The document processing settings manager. */
	private final IDocumentProcessingSettingsManager documentProcessingSettingsManager;

	/** The bsl document provider extension manager. */
	private final IBslDocumentProviderExtensionManager bslDocumentProviderExtensionManager;

	/** The bsl loading preprocessor. */
	private final IBslLoadingPreprocessor bslLoadingPreprocessor;

	/** The type computer. */
	private final IStringLiteralTypeComputer typeComputer;

	/** The bsl content cache manager. */
	private final BslContentCacheManager bslContentCacheManager;

	/** The initialized flag. */
	private boolean initialized = false;

	/**
	 * Instantiates a new bsl content writer extension.
	 *
	 * @param translatingProjectManager the translating project manager
	 * @param storageManager the storage manager
	 * @param translationKeyProvider the translation key provider
	 * @param storageSettingsManager the storage settings manager
	 * @param documentProcessingSettingsManager the document processing settings manager
	 * @param bslDocumentProviderExtensionManager the bsl document provider extension manager
	 * @param bslLoadingPreprocessor the bsl loading preprocessor
	 * @param typeComputer the type computer
	 * @param bslContentCacheManager the bsl content cache manager
	 */
	@Inject // NOSONAR: S107
	public BslContentWriterExtension( //
			ITranslatingProjectManager translatingProjectManager, //
			ITranslationStorageManager storageManager, //
			ITranslationFeatureKeyProvider translationKeyProvider, //
			IStorageSettingsManager storageSettingsManager, //
			IDocumentProcessingSettingsManager documentProcessingSettingsManager, //
			IBslDocumentProviderExtensionManager bslDocumentProviderExtensionManager, //
			IBslLoadingPreprocessor bslLoadingPreprocessor, //
			IStringLiteralTypeComputer typeComputer, //
			BslContentCacheManager bslContentCacheManager) {
		this.translatingProjectManager = translatingProjectManager;
		this.storageManager = storageManager;
		this.translationKeyProvider = translationKeyProvider;
		this.storageSettingsManager = storageSettingsManager;
		this.documentProcessingSettingsManager = documentProcessingSettingsManager;
		this.bslDocumentProviderExtensionManager = bslDocumentProviderExtensionManager;
		this.bslLoadingPreprocessor = bslLoadingPreprocessor;
		this.typeComputer = typeComputer;
		this.bslContentCacheManager = bslContentCacheManager;
	}

	/**
	 * After save document.
	 *
	 * @param context the context
	 * @param monitor the monitor
	 * @param element the element
	 * @param overwrite the overwrite
	 */
	@Override
	public void afterSaveDocument(BslDocumentProviderSaveDocumentExtensionContext context, IProgressMonitor monitor,
			Object element,
			boolean overwrite) {

		// The cast relies on beforeSaveDocument having run first for this context, since it stores
		// a SaveDocumentContext as the client context at its end.
		SaveDocumentContext saveDocumentContext = (SaveDocumentContext) context.getClientContext();

		// Writes every collected translation, language by language, into the storage captured
		// before the save; with a null storage the map is empty and the loop writes nothing.
		for (Map.Entry<TranslateLanguage, Map<ContextTranslationKey, String>> translation : saveDocumentContext.translations
				.entrySet()) {
			TranslateLanguage language = translation.getKey();
			for (Map.Entry<ContextTranslationKey, String> entry : translation.getValue().entrySet()) {
				saveDocumentContext.storage.setTranslation(entry.getKey(), language, entry.getValue(), true);
			}
		}
	}

	/**
	 * Before save document.
	 *
	 * @param context the context
	 * @param monitor the monitor
	 * @param element the element
	 * @param overwrite the overwrite
	 */
	@Override
	public void beforeSaveDocument(BslDocumentProviderSaveDocumentExtensionContext context, IProgressMonitor monitor,
			Object element, boolean overwrite) {
		// Stays null unless the project's edit storage is a context storage, and is passed on to
		// afterSaveDocument either way.
		ITranslationStorageProvider.ContextStorage currentStorage = null;
		IDocument document = context.getDocument();
		// Filled by the cleanup visitor as it walks the module and then handed to
		// afterSaveDocument; it stays empty when any check below fails.
		Map<TranslateLanguage, Map<ContextTranslationKey, String>> translations = new HashMap<>();

		// With processing disabled or a document that is not a BslXtextDocument, the original
		// document is saved unchanged and an empty context is recorded.
		if (document instanceof BslXtextDocument && documentProcessingSettingsManager.isDocumentSaveProcessingEnabled()) {

			BslXtextDocument sourceBslDocument = (BslXtextDocument) document;
			IFile file = sourceBslDocument.getAdapter(IFile.class);
			IProject project = file.getProject();
			// The storage ID is taken from the edit part of the project's storage settings.
			StorageID storageId = storageSettingsManager.getSettingsOrDefault(project).getEdit().getStorageId();
			ITranslationStorageProvider.Storage storage = storageManager.getStorage(project, storageId);

			if (storage instanceof ITranslationStorageProvider.ContextStorage) {
				currentStorage = (ITranslationStorageProvider.ContextStorage) storage;
			}

			if (currentStorage != null) {
				ITranslatingProject translatingProject = translatingProjectManager.getProject(project);

				// Only projects the manager knows and that report isTranslating get their module
				// text cleaned.
				if (translatingProject != null && translatingProject.isTranslating()) {
					// The module is read under the document's read-only access; the unit of work
					// yields the edits plus a fresh copy of the module text, or null when the
					// resource has no contents or its first root object is not a Module.
					@SuppressWarnings("nls")
					Pair<MultiTextEdit, IDocument> result = sourceBslDocument
							.readOnlyDataModel(new IUnitOfWork<Pair<MultiTextEdit, IDocument>, XtextResource>() {
								@Override
								public Pair<MultiTextEdit, IDocument> exec(XtextResource resource) throws Exception {
									EList<EObject> contents = resource.getContents();

									if (contents != null && !contents.isEmpty()) {
										EObject result = contents.get(0);
										if (result instanceof Module) {
											Module module = (Module) result;
											ICompositeNode rootNode = NodeModelUtils.getNode(module);
											String originalText = rootNode.getText();

											// The copy is built from the parse tree's text, so the
											// edits are applied to a detached document and the
											// editor's own document is not modified here.
											IDocument cleanedDocument = new Document(originalText);

											MultiTextEdit multiTextEdit = new MultiTextEdit();

											// Receives the project's default language code and
											// interface languages; as it visits the parse tree it
											// appends edits to multiTextEdit and records
											// translations into the shared map.
											BslNStrCleanupVisitor cleanupVisitor = new BslNStrCleanupVisitor( //
													multiTextEdit, //
													file, //
													translatingProject.getDefaultLanguage().getLanguageCode(), //
													translatingProject.getInterfaceLanguages(), //
													translations, //
													translationKeyProvider, //
													typeComputer);

											XtextUtils.walkParseTree(rootNode, cleanupVisitor);
											return Pair.newPair(multiTextEdit, cleanedDocument);
										}
									}
									return null;
								}
							});

					// Null means no Module was found, so the save proceeds with the original
					// document.
					if (result != null) {
						try {
							IDocument cleanedDocument = result.second;
							// The text is read before applying the edits so a change can be
							// detected; for example, if the visitor produced no edits,
							// processedText equals originalText and neither the saved document nor
							// the cache is touched.
							String originalText = cleanedDocument.get();
							result.first.apply(cleanedDocument);
							String processedText = cleanedDocument.get();
							if (processedText != null && !processedText.equals(originalText)) {
								// Do modify changes here
								document = cleanedDocument;
								// The saved document becomes the cleaned copy, and the same text
								// is stored in the content cache for this file.
								bslContentCacheManager.put(file, processedText);
							}
						} catch (MalformedTreeException | BadLocationException e) {
							// A malformed edit tree or bad offset is logged, and the original
							// document is saved as is.
							BslPlugin.logError(e);
						}
					}
				}
			}
		}

		// Runs on every path that returns normally, so afterSaveDocument finds a context, possibly
		// with null storage and no translations.
		context.setDocument(document);
		context.setClientContext(new SaveDocumentContext(translations, currentStorage));
	}

	/**
	 * Link.
	 */
	@LifecycleParticipant(phase = LifecyclePhase.LINKING)
	public void link() {
		// Repeated LINKING calls register this extension with the provider extension manager only
		// once.
		if (initialized) {
			return;
		}

		initialized = true;
		bslDocumentProviderExtensionManager.setProviderExtension(this);
	}

	/**
	 * On connect.
	 *
	 * @param provider the provider
	 * @param editorInput the editor input
	 */
	@Override
	public void onConnect(BslXtextDocumentProvider provider, IEditorInput editorInput) {
		if (editorInput instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) editorInput).getFile();

			if (DEBUG) {
				BslPlugin.logInfo("AbstractTextEditor::doSetInput()");
				BslPlugin.logInfo("Provider: " + provider);
				BslPlugin.logInfo("File:           " + file);
			}

			// Each connect raises that file's open count and records it under this provider;
			// onDisconnect later releases every file recorded for the provider in one step.
			EditorUpdateManager.getInstance().fileEditorOpened(provider, file);
		}
	}

	/**
	 * On disconnect.
	 *
	 * @param provider the provider
	 * @param editorInput the editor input
	 */
	@Override
	public void onDisconnect(BslXtextDocumentProvider provider, IEditorInput editorInput) {
		if (DEBUG) {
			BslPlugin.logInfo("Closing part..."); //$NON-NLS-1$
		}

		// The editor input is not used here; the provider alone identifies which files to release.
		EditorUpdateManager.getInstance().partClosed(provider);
	}

	/**
	 * Replace stream on document load.
	 *
	 * @param file the file
	 * @param originalStream the original stream
	 * @return the input stream
	 */
	@Override
	public InputStream replaceStreamOnDocumentLoad(IFile file, InputStream originalStream) {
		InputStream resultStream = null;

		// Files the preprocessor cannot handle are returned with their original stream.
		if (bslLoadingPreprocessor.isFileCanBeProcessed(file)) {
			// Only the 50 innermost frames, this method's own included, are checked against the
			// ignore set, so an ignored class deeper in the stack does not prevent processing.
			StackWalker walker = StackWalker.getInstance(
					StackWalker.Option.RETAIN_CLASS_REFERENCE);

			// Loads requested by ignored callers get the original content
			Optional<String> callerClass = walker.walk(frames -> frames
					.limit(50)
					.map(StackWalker.StackFrame::getClassName)
					.filter(IGNORE_STACK_CALLER_CLASS::contains).findFirst());

			if (callerClass.isPresent()) {
				return originalStream;
			}

			// Otherwise the preprocessor's stream replaces the original one for the document being
			// loaded.
			resultStream = bslLoadingPreprocessor.processFile(
					file,
					false,
					originalStream);
		} else {
			resultStream = originalStream;
		}

		return resultStream;
	}

}
