package com.e1c.langtool.v8.dt.internal.bsl.ui.editorupdater;

import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextDocumentProvider;
import com.e1c.langtool.v8.dt.bsl.i18n.cache.BslContentCacheManager;
import com.e1c.langtool.v8.dt.bsl.i18n.cache.IBslCacheInvalidationListener;
import com.e1c.langtool.v8.dt.internal.bsl.ui.BslPlugin;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

/**
 * The Class EditorUpdateManager.
 */
public class EditorUpdateManager
		implements
		IBslCacheInvalidationListener, IWorkbenchListener {

	/** The Constant SCHEDULE_DELAY. */
	private static final int SCHEDULE_DELAY = 100;

	/**
	 * The Class BslFileTouchJob.
	 */
	private static class BslFileTouchJob extends Job {

		/** The files. */
		private final NavigableSet<IFile> files;

		/**
		 * Instantiates a new bsl file touch job.
		 *
		 * @param files the files
		 */
		public BslFileTouchJob(NavigableSet<IFile> files) {
			super("Touch BSL file");
			setPriority(Job.SHORT);
			this.files = files;
		}

		/**
		 * Run.
		 *
		 * @param monitor the monitor
		 * @return the i status
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				// All touches run as one workspace operation with AVOID_UPDATE, so resource change
				// notifications are batched instead of sent per file.
				ResourcesPlugin.getWorkspace().run(runnableMonitor -> {
					for (Iterator<IFile> iterator = files.iterator(); iterator.hasNext();) {
						IFile file = iterator.next();
						// Each file is removed before it is touched, so a file re-added by a
						// concurrent invalidation stays queued for the next run instead of being
						// lost.
						iterator.remove();
						if (DEBUG) {
							BslPlugin.logInfo("Touching file " + file);
						}

						// Bumping the local timestamp first makes the touch register as a change,
						// so open editors see the file as modified and reload it.
						file.setLocalTimeStamp(System.currentTimeMillis());
						file.touch(runnableMonitor);
					}
				}, ResourcesPlugin.getWorkspace().getRoot(), IWorkspace.AVOID_UPDATE, monitor);
			} catch (CoreException e) {
				BslPlugin.logError(e);
				return BslPlugin.createErrorStatus(e.getMessage(), e);
			}

			return Status.OK_STATUS;
		}

	}

	/** The Constant DEBUG. */
	private static final boolean DEBUG = BslPlugin.getDefault().isDebugging();

	/** The instance. */
	private static volatile EditorUpdateManager INSTANCE = null;

	/** The opened files. */
	private final ConcurrentMap<IFile, Integer> openedFiles = new ConcurrentHashMap<>();

	/** The part to file mapping. */
	private final ConcurrentMap<BslXtextDocumentProvider, Set<IFile>> partToFileMapping = new ConcurrentHashMap<>();

	/** The file update set. */
	private final NavigableSet<IFile> fileUpdateSet = new ConcurrentSkipListSet<>(
			Comparator.comparing(file -> file.getFullPath().toPortableString()));

	/** The file touch job. */
	private final BslFileTouchJob fileTouchJob;

	/** The bsl content cache manager. */
	private final BslContentCacheManager bslContentCacheManager;

	/**
	 * Instantiates a new editor update manager.
	 */
	public EditorUpdateManager() {
		// The job shares this set, so files added by invalidated are drained by the job's next
		// run.
		fileTouchJob = new BslFileTouchJob(fileUpdateSet);
		bslContentCacheManager = BslPlugin.getDefault().getInjector()
				.getInstance(BslContentCacheManager.class);
		bslContentCacheManager.addListener(this);

		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.addWorkbenchListener(this);
	}

	/**
	 * File editor opened.
	 *
	 * @param provider the provider
	 * @param file the file
	 */
	public void fileEditorOpened(BslXtextDocumentProvider provider, IFile file) {
		if (DEBUG) {
			BslPlugin.logInfo("EditorUpdateManager::fileEditorOpened()");
			BslPlugin.logInfo("Provider: " + provider);
			BslPlugin.logInfo("File:           " + file);
		}

		// Files are ordered by portable path, so one provider holding the same file twice keeps a
		// single entry.
		Set<IFile> filesSet = partToFileMapping.computeIfAbsent(provider,
				unusedReference -> new ConcurrentSkipListSet<>(
						Comparator.comparing(comparedFile -> comparedFile.getFullPath().toPortableString())));
		filesSet.add(file);
		openedFiles.compute(file,
				(unusedFile, counter) -> {
					// Counts editors per file: two editors on the same file give a count of 2, and
					// the file stays tracked until both close.
					int result = counter == null ? 1 : counter.intValue() + 1;
					if (DEBUG) {
						BslPlugin.logInfo(String.format("File counter updated: %d -> %d", counter, result));
					}
					return Integer.valueOf(result);
				});
	}

	/**
	 * Part closed.
	 *
	 * @param provider the provider
	 */
	public void partClosed(BslXtextDocumentProvider provider) {
		if (DEBUG) {
			BslPlugin.logInfo("EditorUpdateManager::partClosed()");
			BslPlugin.logInfo("Provider reference: " + provider);
		}

		// Removing the provider's entry first means a repeated close for the same provider finds
		// nothing and does not decrement the counts again.
		Set<IFile> filesSet = partToFileMapping.remove(provider);

		if (filesSet != null) {
			for (IFile file : filesSet) {
				// The file is dropped from the map when its last editor is closed
				openedFiles.compute(file,
						(unusedFile, counter) -> {
							// A count below 2 means this was the last editor on the file, so
							// returning null removes the entry; a missing entry stays missing.
							Integer result = counter == null || counter.intValue() < 2
									? null
									: Integer.valueOf(counter.intValue() - 1);
							if (DEBUG) {
								BslPlugin.logInfo(String.format("File counter updated: %d -> %d", counter, result));
							}
							return result;
						});
			}
		}
	}

	/**
	 * Invalidated.
	 *
	 * @param file the file
	 */
	@Override
	public void invalidated(IFile file) {
		if (DEBUG) {
			BslPlugin.logInfo("Invalidating file " + file);
		}

		// Only files with at least one open editor are queued; invalidations for closed files are
		// ignored.
		openedFiles.computeIfPresent(file, (openedFile, fileCounter) -> {
			fileUpdateSet.add(openedFile);
			// Rescheduling an already waiting job does not queue a second run, so a burst of
			// invalidations within 100 ms is handled by a single touch pass.
			fileTouchJob.schedule(SCHEDULE_DELAY);
			return fileCounter;
		});
	}

	/**
	 * Pre shutdown.
	 *
	 * @param workbench the workbench
	 * @param forced the forced
	 * @return true, if successful
	 */
	@Override
	public boolean preShutdown(IWorkbench workbench, boolean forced) {
		if (DEBUG) {
			BslPlugin.logInfo("EditorUpdatingManager.IWorkbenchListener::preShutdown()");
		}

		return true;
	}

	/**
	 * Post shutdown.
	 *
	 * @param workbench the workbench
	 */
	@Override
	public void postShutdown(IWorkbench workbench) {
		if (DEBUG) {
			BslPlugin.logInfo("EditorUpdatingManager.IWorkbenchListener::postShutdown()");
		}

		// Unregisters from the cache so that invalidations arriving after shutdown no longer
		// schedule touch jobs.
		bslContentCacheManager.removeListener(this);
	}

	/**
	 * Gets the single instance of EditorUpdateManager.
	 *
	 * @return single instance of EditorUpdateManager
	 */
	public static EditorUpdateManager getInstance() {
		// Double-checked locking on the volatile field creates exactly one manager, which
		// registers itself as a cache and workbench listener on creation.
		if (INSTANCE == null) {
			synchronized (EditorUpdateManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new EditorUpdateManager();
				}
			}
		}

		return INSTANCE;
	}

}
