/*
 * Tells the plugin's injector which outside services classes in this UI bundle can receive by
 * injection. It covers three groups: langtool platform services, DT platform services and langtool
 * DT services. Handlers depend on it: the EmfObjectProvider that CompareBslFileTranslationHandler
 * injects is among the types bound here.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui;

import com._1c.g5.v8.dt.bsl.stringliteral.contenttypes.IStringLiteralTypeComputer;
import com._1c.g5.v8.dt.bsl.ui.editor.IBslDocumentProviderExtensionManager;
import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupportProvider;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.core.platform.IWorkspaceOrchestrator;
import com._1c.g5.v8.dt.lifecycle.IServicesOrchestrator;
import com.e1c.g5.dt.core.api.naming.INamingService;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.platform.ITranslatedProjectManager;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.settings.ValidatorRegistry;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;
import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.i18n.cache.BslContentCacheManager;
import com.e1c.langtool.v8.dt.bsl.i18n.loader.IBslLoadingPreprocessor;
import com.e1c.langtool.v8.dt.documentprocessingsettings.IDocumentProcessingSettingsManager;
import com.e1c.langtool.v8.dt.sync.EmfObjectProvider;
import com.e1c.langtool.v8.dt.translator.V8ObjectIdProvider;
import com.e1c.langtool.v8.dt.xtext.AbstractRspModule;

import org.eclipse.core.runtime.Plugin;

class ExternalDependenciesModule extends AbstractRspModule {

	/**
	 * Passes the plugin straight to AbstractRspModule; nothing in doConfigure reads it directly.
	 */
	public ExternalDependenciesModule(Plugin xtextPlugin) {
		super(xtextPlugin);
	}

	@Override
	protected void doConfigure() {
		// lang tool platform services
		bind(ITranslationFeatureKeyProvider.class).toService();
		bind(ValidatorRegistry.class).toService();
		bind(IStorageSettingsManager.class).toService();
		bind(ITranslationStorageManager.class).toService();
		bind(ITranslatingProjectManager.class).toService();

	    // DT services
	    bind(IResourceLookup.class).toService();
	    bind(IProjectFileSystemSupportProvider.class).toService();
	    bind(IBmModelManager.class).toService();
	    bind(IServicesOrchestrator.class).toService();
	    bind(IBslDocumentProviderExtensionManager.class).toService();
	    bind(IWorkspaceOrchestrator.class).toService();
	    bind(IDtProjectManager.class).toService();
	    bind(IV8ProjectManager.class).toService();
	    bind(IQualifiedNameFilePathConverter.class).toService();
	    // This is the one binding that uses bindToRspService, with the key "bsl", instead of the
	    // plain toService form used for every other type in this method.
	    bindToRspService(IStringLiteralTypeComputer.class, "bsl");
	    bind(INamingService.class).toService();
	    
	    // BslPreferences sits apart from the grouped DT services but is bound the same way, as a
	    // service.
	    bind(BslPreferences.class).toService();
	    
	    // lang tool dt services
	    bind(V8ObjectIdProvider.class).toService();
	    bind(ITranslatedProjectManager.class).toService();
	    bind(IDocumentProcessingSettingsManager.class).toService();
	    bind(IBslLoadingPreprocessor.class).toService();
		// CompareBslFileTranslationHandler injects this provider to map a selected file to its
		// model object, so that handler depends on this binding.
		bind(EmfObjectProvider.class).toService();
		bind(BslContentCacheManager.class).toService();
 	
	}

}
