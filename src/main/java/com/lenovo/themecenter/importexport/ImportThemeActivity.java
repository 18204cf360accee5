/*
 * Finds zip archives on external storage, keeps those whose meta.json describes a newer resource
 * of the requested category, lets the user choose among them, and hands each chosen archive to
 * FileZipWorker for import. onCreate reads the category and creates the search thread, then shows
 * its progress dialog. onCreateDialog starts a worker thread when it builds that thread's progress
 * dialog. Each thread dismisses its own dialog when done and posts a DialogDisplayer for the next
 * step: search, then verify, then selection, then import. The threads and dialogs share the two
 * file lists, so each thread field must be assigned before its progress dialog id is shown.
 */
package com.lenovo.themecenter.importexport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.ThemeResInfo;
import com.lenovo.themecenter.model.compression.FileZipWorker;
import com.lenovo.themecenter.ui.model.Resource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ImportThemeActivity extends Activity {
	static final String CACHED_URIS = "cached_uris";
	static final String VCARD_URI_ARRAY = "vcard_uri";
	static final String ENTRY_COUNT_ARRAY = "entry_count";
	static final String ESTIMATED_VCARD_TYPE_ARRAY = "estimated_vcard_type";
	static final String ESTIMATED_CHARSET_ARRAY = "estimated_charset";
	static final String VCARD_VERSION_ARRAY = "vcard_version";

	static final int VCARD_VERSION_AUTO_DETECT = 0;
	static final int VCARD_VERSION_V21 = 1;
	static final int VCARD_VERSION_V30 = 2;

	private static final String LOG_TAG = ImportThemeActivity.class
			.getSimpleName();

	private static final int SELECT_ACCOUNT = 0;
	private static final int FAILURE_NOTIFICATION_ID = 1;

	private static final String SECURE_DIRECTORY_NAME = ".android_secure";

	/**
	 * Not read by any code below; UI work is posted with runOnUiThread instead.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Shared by every result and error dialog, so any OK, Cancel or back press on them closes the
	 * activity.
	 */
	private CancelListener mCancelListener = new CancelListener();

	/**
	 * Filled by the search thread with every readable .zip found, then read by the verify thread.
	 * Set to null when any thread is canceled.
	 */
	private List<ThemeDataFile> mAllZipFileList;
	/**
	 * Filled by the verify thread. The selection dialogs and listeners index into it, so dialog
	 * item i is always list element i.
	 */
	private List<ThemeDataFile> mCandidateThemeDataList;
	private ProgressDialog mProgressDialogForSearchThemeData;
	private ProgressDialog mProgressDialogForVerifyThemeData;
	private ProgressDialog mProgressDialogForImportThemeData;
	private ThemeDataSearchThread mThemeDataSearchThread;
	private ThemeDataVerifyThread mThemeDataVerifyThread;
	private ThemeDataImportThread mThemeDataImportThread;

	/**
	 * Taken from the "category" intent extra. Archives count only when their resource_category
	 * matches it ignoring case.
	 */
	private String mCategory;
	/**
	 * Written by DialogDisplayer(String) and read when the dialog_error_with_message dialog is
	 * built.
	 */
	private String mErrorMessage;

	private class CancelListener implements DialogInterface.OnClickListener,
			DialogInterface.OnCancelListener {
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}

		public void onCancel(DialogInterface dialog) {
			finish();
		}
	}

	/**
	 * Posted to the UI thread by the worker threads so that showDialog runs there. The isFinishing
	 * check stops a dialog from opening after the activity has begun to close, for example after a
	 * cancel.
	 */
	private class DialogDisplayer implements Runnable {
		private final int mResId;

		public DialogDisplayer(int resId) {
			mResId = resId;
		}

		/**
		 * Stores the text in the activity field because onCreateDialog cannot take it as a
		 * parameter here. A later message for the same id reuses the dialog the activity has
		 * already created.
		 */
		public DialogDisplayer(String errorMessage) {
			mResId = R.id.dialog_error_with_message;
			mErrorMessage = errorMessage;
		}

		public void run() {
			if (!isFinishing()) {
				showDialog(mResId);
			}
		}
	}

	/**
	 * One candidate archive. The paths and modification time come from the scan, and mResource is
	 * filled from meta.json only when the archive passes verification.
	 */
	private static class ThemeDataFile {
		private final String mName;
		private final String mCanonicalPath;
		private final long mLastModified;
		private final String mAbsolutePath;
		private Resource mResource;

		public ThemeDataFile(String name, String canonicalPath,
				long lastModified, String absolutePath) {
			mName = name;
			mCanonicalPath = canonicalPath;
			mLastModified = lastModified;
			mAbsolutePath = absolutePath;
			mResource = new Resource();
		}

		public String getName() {
			return mName;
		}

		public String getCanonicalPath() {
			return mCanonicalPath;
		}

		public long getLastModified() {
			return mLastModified;
		}

		public String getAbsolutePath() {
			return mAbsolutePath;
		}

		public Resource getResource() {
			return mResource;
		}

		/**
		 * resource_id is produced with String.valueOf(getInt(...)) during verification, so
		 * parseInt cannot fail for values that come from that path. The description and platform
		 * arguments are not stored.
		 */
		public void setReource(String resource_id, String resource_category,
				String resource_version, String resource_versionname,
				String resource_name, String resource_description,
				String resource_developer, String resource_designer,
				String resource_originate, String resource_platform) {
			mResource.setResId(Integer.parseInt(resource_id));
			mResource.setCategory(resource_category);
			mResource.setVersionCode(resource_version);
			mResource.setVersionName(resource_versionname);
			mResource.setName(resource_name);
			mResource.setDeveloperName(resource_developer);
			mResource.setDesigner(resource_designer);
			mResource.setSource(resource_originate);
		}

		/**
		 * Builds a two-line list item: the resource name, then the file name and modification time
		 * at 70% size. For example, with a resource name of "Ocean", indexToBeSpanned is 6 (five
		 * letters plus the newline), so the smaller span runs from 6 to the end.
		 */
		public SpannableStringBuilder getThemeDataDescription() {
			final DateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			final SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
			stringBuilder.append(getResource().getResourceName());
			stringBuilder.append('\n');

			final int indexToBeSpanned = stringBuilder.length();
			stringBuilder.append(getName());
			stringBuilder
					.append(" (" + dateFormat.format(new Date(this.mLastModified))+ ")");
			stringBuilder.setSpan(new RelativeSizeSpan(0.7f),
					indexToBeSpanned, stringBuilder.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			return stringBuilder;
		}
	}

	/**
	 * Handles both the three-item single-choice list and the OK and Cancel buttons. Item clicks
	 * arrive as which >= 0, while the button constants are negative, so they cannot be mistaken
	 * for an index.
	 */
	private class ImportTypeSelectedListener implements
			DialogInterface.OnClickListener {
		public static final int IMPORT_ONE = 0;
		public static final int IMPORT_MULTIPLE = 1;
		public static final int IMPORT_ALL = 2;
		public static final int IMPORT_TYPE_SIZE = 3;

		/**
		 * Starts at 0 to match the item that is checked first in getSelectImportTypeDialog, so
		 * pressing OK without touching the list means "import one".
		 */
		private int mCurrentIndex;

		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				switch (mCurrentIndex) {
				case IMPORT_MULTIPLE:
					showDialog(R.id.dialog_select_multiple_theme_data);
					break;
				case IMPORT_ALL:
					importThemeDataFromSDCard(mCandidateThemeDataList);
					break;
				case IMPORT_ONE:
				default:
					showDialog(R.id.dialog_select_one_theme_data);
					break;
				}
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				finish();
			} else {
				mCurrentIndex = which;
			}
		}
	}

	/**
	 * One class serves both the single-choice and the multi-choice dialog. A non-null
	 * mSelectedIndexSet marks multi-choice mode.
	 */
	private class ThemeDataSelectedListener implements
			DialogInterface.OnClickListener,
			DialogInterface.OnMultiChoiceClickListener {
		private int mCurrentIndex = 0;

		private Set<Integer> mSelectedIndexSet;

		public ThemeDataSelectedListener(boolean multipleSelect) {
			if (multipleSelect) {
				mSelectedIndexSet = new HashSet<Integer>();
			}
		}

		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// In multi mode, walking indices from 0 to size-1 keeps the selection in candidate
				// order, whatever order the boxes were ticked in. An empty selection still starts
				// the import thread with an empty list.
				List<ThemeDataFile> selectedThemeDataFileList = new ArrayList<ThemeDataFile>();
				if (mSelectedIndexSet != null) {
					int size = mCandidateThemeDataList.size();
					for (int i = 0; i < size; i++) {
						if (mSelectedIndexSet.contains(i)) {
							selectedThemeDataFileList
									.add(mCandidateThemeDataList.get(i));
						}
					}
				} else {
					selectedThemeDataFileList.add(mCandidateThemeDataList
							.get(mCurrentIndex));
				}

				importThemeDataFromSDCard(selectedThemeDataFileList);
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				finish();
			} else {
				// In single mode this records the chosen row (default 0, matching the row that
				// starts checked). In multi mode the same index is toggled in the set.
				mCurrentIndex = which;
				if (mSelectedIndexSet != null) {
					if (mSelectedIndexSet.contains(which)) {
						mSelectedIndexSet.remove(which);
					} else {
						mSelectedIndexSet.add(which);
					}
				}
			}
		}

		/**
		 * Toggles only when the set disagrees with the new checkbox state. Ticking item 2 while
		 * the set lacks 2 gives false != true, so 2 is added. A repeated event with the same state
		 * does not flip it back.
		 */
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			if (mSelectedIndexSet != null
					&& mSelectedIndexSet.contains(which) != isChecked) {
				onClick(dialog, which);
			} else {
				Log.e(LOG_TAG, String.format(
						"Inconsist state in index %d (%s)", which,
						mCandidateThemeDataList.get(which).getCanonicalPath()));
			}
		}
	}

	/**
	 * First stage: walks the directory tree below the root and collects readable .zip files into
	 * mAllZipFileList. It also acts as the cancel listener for its own progress dialog.
	 */
	private class ThemeDataSearchThread extends Thread implements
			DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
		// Directories skipped while scanning for theme archives
		private String[] mExceptionDirectory = new String[] { Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + ".LenovoTheme" };

		/**
		 * Set from the dialog callbacks and polled during the walk, where a set value turns into
		 * CanceledException.
		 */
		private boolean mCanceled = false;
		private boolean mGotIOException = false;
		private PowerManager.WakeLock mWakeLock;

		private File mRootDirectory;
		/**
		 * Canonical paths already visited. Links that resolve to a seen path are not walked again,
		 * which also stops the walk from looping.
		 */
		private Set<String> mCheckedPaths;

		private class CanceledException extends Exception {
		}

		public ThemeDataSearchThread(File sdcardDirectory) {
			mRootDirectory = sdcardDirectory;
			mCheckedPaths = new HashSet<String>();

			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, LOG_TAG);
		}

		@Override
		public void run() {
			// A fresh Vector is created on every run, so results from an earlier scan never carry
			// over.
			mAllZipFileList = new Vector<ThemeDataFile>();
			try {
				// The wake lock is held only while walking. finally releases it on cancel or on an
				// I/O error as well.
				mWakeLock.acquire();
				getThemeResourceFileRecursively(mRootDirectory);
			} catch (CanceledException e) {
				mCanceled = true;
			} catch (IOException e) {
				mGotIOException = true;
			} finally {
				mWakeLock.release();
			}

			if (mCanceled) {
				mAllZipFileList = null;
				mCandidateThemeDataList = null;
			}

			mProgressDialogForSearchThemeData.dismiss();
			mProgressDialogForSearchThemeData = null;

			if (mGotIOException) {
				runOnUiThread(new DialogDisplayer(R.id.dialog_io_exception));
			} else if (mCanceled) {
				finish();
			} else {
				int size = mAllZipFileList.size();
				if (size == 0) {
					runOnUiThread(new DialogDisplayer(
							R.id.dialog_theme_data_not_found));
				} else {
					// The verify thread must exist before the verifying dialog is shown, because
					// onCreateDialog starts it.
					mThemeDataVerifyThread = new ThemeDataVerifyThread();
					runOnUiThread(new DialogDisplayer(
							R.id.dialog_verifying_theme_data));
				}
			}
		}

		/**
		 * Depth-first walk. The cancel check runs before each directory and each entry, so a
		 * cancel stops the walk within one file. getCanonicalPath may throw IOException, which
		 * ends the whole scan with the I/O error dialog.
		 */
		private void getThemeResourceFileRecursively(File directory)
				throws CanceledException, IOException {
			if (mCanceled) {
				throw new CanceledException();
			}

			File[] fileArray = directory.listFiles();
			if (fileArray != null) {
				// The exclusion check runs only for directories that could be listed. An
				// unreadable directory falls through to the warning branch instead.
				for (int i = 0; i < mExceptionDirectory.length; i++) {
					if (directory.getAbsolutePath().startsWith(
							mExceptionDirectory[i])) {
						Log.i(LOG_TAG, "ignore (directory: "
								+ directory.getAbsolutePath() + ")");
						return;
					}
				}

				for (File file : directory.listFiles()) {
					if (mCanceled) {
						throw new CanceledException();
					}

					String path = file.getCanonicalPath();
					if (!mCheckedPaths.contains(path)) {
						mCheckedPaths.add(path);
						if (file.isDirectory()) {
							getThemeResourceFileRecursively(file);
						} else {
							// The extension check ignores case, so ".ZIP" also matches. Unreadable
							// files are skipped silently.
							if (path.toLowerCase().endsWith(".zip")
									&& file.canRead()) {
								String fileName = file.getName();
								ThemeDataFile zipFile = new ThemeDataFile(
										fileName, path, file.lastModified(),
										file.getAbsolutePath());
								mAllZipFileList.add(zipFile);
								Log.d(LOG_TAG, "zip file: "
										+ zipFile.getAbsolutePath());
							}
						}
					}
				}
			} else {
				String currentDirectoryPath = directory.getCanonicalPath();
				String secureDirectoryPath = (mRootDirectory.getCanonicalPath())
						.concat(SECURE_DIRECTORY_NAME);
				// A null listing for the root's secure directory is normal, so only other
				// directories are logged.
				if (!TextUtils.equals(currentDirectoryPath,
						secureDirectoryPath)) {
					Log.w(LOG_TAG, "listFiles() returned null (directory: "
							+ directory + ")");
				}
			}
		}

		public void onCancel(DialogInterface dialog) {
			mCanceled = true;
		}

		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				mCanceled = true;
			}
		}
	}

	/**
	 * Second stage: opens each collected zip and reads meta.json. It keeps an archive only if the
	 * category matches and its version is newer than both the stored resource info and any
	 * candidate already accepted.
	 */
	private class ThemeDataVerifyThread extends Thread implements
			DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
		private boolean mCanceled = false;
		private boolean mGotIOException = false;
		private PowerManager.WakeLock mWakeLock;

		private class CanceledException extends Exception {
		}

		public ThemeDataVerifyThread() {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, LOG_TAG);
		}

		@Override
		public void run() {
			try {
				// A new candidate list is made before verifying, so a cancel partway through still
				// leaves a list to set to null.
				mCandidateThemeDataList = new Vector<ThemeDataFile>();
				mWakeLock.acquire();
				verfyThemeData(mAllZipFileList);
			} catch (CanceledException e) {
				mCanceled = true;
			} finally {
				mWakeLock.release();
			}

			if (mCanceled) {
				mAllZipFileList = null;
				mCandidateThemeDataList = null;
			}

			mProgressDialogForVerifyThemeData.dismiss();
			mProgressDialogForVerifyThemeData = null;

			if (mGotIOException) {
				runOnUiThread(new DialogDisplayer(R.id.dialog_io_exception));
			} else if (mCanceled) {
				finish();
			} else {
				int size = mCandidateThemeDataList.size();
				if (size == 0) {
					runOnUiThread(new DialogDisplayer(
							R.id.dialog_theme_data_not_found));
				} else if (size == 1) {
					runOnUiThread(new DialogDisplayer(
							R.id.dialog_select_one_theme_data));
				} else {
					runOnUiThread(new DialogDisplayer(
							R.id.dialog_select_import_type));
				}
			}
		}

		/**
		 * Each archive is handled on its own. Open, read and JSON failures skip just that file via
		 * continue, and only a cancel ends the loop early.
		 */
		private void verfyThemeData(List<ThemeDataFile> themeDataFileList)
				throws CanceledException {
			if (mCanceled) {
				throw new CanceledException();
			}

			if (themeDataFileList == null || themeDataFileList.size() == 0) {
				Log.w(LOG_TAG, "no zip files, so there is no theme data!");
				return;
			}

			nextFile:
			for (ThemeDataFile file : themeDataFileList) {
				if (mCanceled) {
					throw new CanceledException();
				}
				InputStream is = null;
				BufferedReader reader = null;
				ZipFile zipFile = null;
				try {
					zipFile = new ZipFile(file.getAbsolutePath());
				} catch (IOException e1) {
					e1.printStackTrace();
					continue;
				}
				// The metadata must be an entry named exactly "meta.json" at the archive root.
				// Archives without it are closed and skipped.
				ZipEntry entry = zipFile.getEntry("meta.json");
				if (entry == null) {
					try {
						zipFile.close();
					} catch (IOException e2) {
					}
					continue;
				}

				StringBuilder json = new StringBuilder();

				try {
					is = zipFile.getInputStream(entry);

					reader = new BufferedReader(new InputStreamReader(is));
					String line;
					// Lines are joined without separators. That is harmless for JSON, where line
					// breaks are only whitespace.
					while ((line = reader.readLine()) != null) {
						json.append(line);
					}

					reader.close();
					is.close();
					zipFile.close();

				} catch (IOException e) {
					e.printStackTrace();
					try {
						zipFile.close();
					} catch (IOException e2) {
					}
					continue;
				}
				if (TextUtils.isEmpty(json.toString())) {
					continue;
				}

				JSONObject mJsonObj;
				String resource_id;
				String resource_category;
				String resource_version;
				String resource_versionname;
				String resource_name;
				String resource_description;
				String resource_developer;
				String resource_designer;
				String resource_originate;
				String resource_platform;
				try {
					// All ten keys must be present, or JSONException skips the archive.
					// resource_id and resource_version must also read as integers through getInt,
					// so the later parseInt calls on them succeed.
					mJsonObj = new JSONObject(json.toString());
					resource_id = String.valueOf(mJsonObj
							.getInt("resource_id"));
					resource_category = mJsonObj
							.getString("resource_category");
					resource_version = String.valueOf(mJsonObj
							.getInt("resource_version"));
					resource_versionname = mJsonObj
							.getString("resource_versionname");
					resource_name = mJsonObj
							.getString("resource_name");
					resource_description = mJsonObj
							.getString("resource_description");
					resource_developer = mJsonObj
							.getString("resource_developer");
					resource_designer = mJsonObj
							.getString("resource_designer");
					resource_originate = mJsonObj
							.getString("resource_originate");
					resource_platform = mJsonObj
							.getString("resource_platform");
				} catch (JSONException e) {
					Log.w(LOG_TAG, "not available json file");
					continue;
				}

				if (resource_category.equalsIgnoreCase(mCategory)) {
					Log.d(LOG_TAG, "absolutePath: " + file.getAbsolutePath() + "\n" +
							"resource_id: " + resource_id + "\n" +
							"resource_category: " + resource_category + "\n" +
							"resource_name: " + resource_name + "\n" +
							"resource_version: " + resource_version);
				}

				if (TextUtils.isEmpty(resource_category)
						|| TextUtils.isEmpty(resource_id)
						|| TextUtils.isEmpty(resource_version)) {
					continue;
				}

				if (!resource_category.equalsIgnoreCase(mCategory)) {
					continue;
				}

				// Archives that reach this point have a category matching mCategory and non-empty
				// id and version strings.
				int current_version = Integer.parseInt(resource_version);

				// When stored resource info exists for this category and id, the archive is kept
				// only if its version is strictly greater. An equal version is skipped.
				ThemeResInfo themeResInfo = ThemeResInfo.createThemeResInfo(
						mCategory, resource_id);
				if (themeResInfo != null) {
					int previous_version = Integer.parseInt(themeResInfo
							.getResourceVersion());
					if (current_version <= previous_version) {
						Log.d(LOG_TAG, "previous_version: " + previous_version
								+ " ignore....");
						continue;
					}

				}

				// Only a strictly higher version gets past an accepted candidate that has the same
				// id and a category exactly equal to mCategory. For example, with a.zip at v3
				// accepted, b.zip at v2 is skipped, but a later c.zip at v5 is also added and
				// a.zip stays in the list.
				for (ThemeDataFile candidate : mCandidateThemeDataList) {
					if (mCategory.equals(candidate.getResource()
							.getResourceCategory())
							&& resource_id.equals(candidate.getResource()
									.getResourceId())) {
						int candidate_version = Integer.parseInt(candidate
								.getResource().getResourceVersion());
						if (current_version <= candidate_version) {
							Log.d(LOG_TAG, "candidate_version: "
									+ candidate_version + " ignore....");
							continue nextFile;
						}
					}
				}

				file.setReource(resource_id, resource_category,
						resource_version, resource_versionname, resource_name,
						resource_description, resource_developer,
						resource_designer, resource_originate,
						resource_platform);
				// Every archive that passes all checks is added, so duplicate ids can remain in
				// the list as shown above.
				mCandidateThemeDataList.add(file);

			}

		}

		public void onCancel(DialogInterface dialog) {
			mCanceled = true;
		}

		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				mCanceled = true;
			}
		}
	}

	/**
	 * Final stage: for each selected archive it posts an import call to the UI thread, then posts
	 * the success dialog.
	 */
	private class ThemeDataImportThread extends Thread implements
			DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
		private List<ThemeDataFile> mSelectedThemeDataFileList;
		private boolean mCanceled = false;
		private boolean mGotIOException = false;
		private PowerManager.WakeLock mWakeLock;

		private class CanceledException extends Exception {
		}

		public ThemeDataImportThread(
				List<ThemeDataFile> selectedThemeDataFileList) {
			mSelectedThemeDataFileList = selectedThemeDataFileList;

			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, LOG_TAG);
		}

		@Override
		public void run() {
			try {
				mWakeLock.acquire();
				importThemeResource(mSelectedThemeDataFileList);
			} catch (CanceledException e) {
				mCanceled = true;
			} finally {
				mWakeLock.release();
			}

			if (mCanceled) {
				mAllZipFileList = null;
				mCandidateThemeDataList = null;
			}

			mProgressDialogForImportThemeData.dismiss();
			mProgressDialogForImportThemeData = null;

			if (mGotIOException) {
				runOnUiThread(new DialogDisplayer(R.id.dialog_io_exception));
			} else if (mCanceled) {
				finish();
			} else {
				runOnUiThread(new DialogDisplayer(
						R.id.dialog_import_theme_success));

			}
		}

		/**
		 * doImport runs on the UI thread, not in this worker. The loop only queues the calls, so
		 * the cancel check can stop queuing further imports but cannot stop imports that are
		 * already queued.
		 */
		private void importThemeResource(
				List<ThemeDataFile> selectedThemeDataFileList)
				throws CanceledException {
			if (mCanceled) {
				throw new CanceledException();
			}

			for (final ThemeDataFile themeData : selectedThemeDataFileList) {
				if (mCanceled) {
					throw new CanceledException();
				}
				Log.d(LOG_TAG, "import: "
						+ themeData.getResource().getResourceId());
				// themeData is final so the anonymous Runnable can capture it. The success dialog
				// is posted after the loop, so it reaches the UI queue after every import call.
				runOnUiThread(new Runnable() {
					public void run() {
						FileZipWorker.doImport(
								ImportThemeActivity.this,
								themeData.getResource().getResourceId(),
								themeData.getResource().getResourceCategory(),
								themeData.getAbsolutePath());

					}
				});

			}

		}

		public void onCancel(DialogInterface dialog) {
			mCanceled = true;
		}

		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				mCanceled = true;
			}
		}
	}

	/**
	 * The thread must be assigned before showDialog, because building the importing dialog starts
	 * mThemeDataImportThread.
	 */
	private void importThemeDataFromSDCard(
			List<ThemeDataFile> selectedThemeDataFileList) {
		mThemeDataImportThread = new ThemeDataImportThread(
				selectedThemeDataFileList);
		showDialog(R.id.dialog_importing_theme_data);
	}

	private void importVCard(final String[] uriStrings) {
		int length = uriStrings.length;
		Uri[] uris = new Uri[length];
		for (int i = 0; i < length; i++) {
			uris[i] = Uri.parse(uriStrings[i]);
		}
	}

	private Dialog getSelectImportTypeDialog() {
		DialogInterface.OnClickListener listener = new ImportTypeSelectedListener();
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.select_theme_title)
				.setPositiveButton(android.R.string.ok, listener)
				.setOnCancelListener(mCancelListener)
				.setNegativeButton(android.R.string.cancel, mCancelListener);

		// Items are placed at the IMPORT_* indices, so the position of a clicked row is the
		// constant the listener switches on.
		String[] items = new String[ImportTypeSelectedListener.IMPORT_TYPE_SIZE];
		items[ImportTypeSelectedListener.IMPORT_ONE] = getString(R.string.import_one_theme_string);
		items[ImportTypeSelectedListener.IMPORT_MULTIPLE] = getString(R.string.import_multiple_theme_string);
		items[ImportTypeSelectedListener.IMPORT_ALL] = getString(R.string.import_all_theme_string);
				// Initial checked item 0 matches the listener's default mCurrentIndex.
				builder.setSingleChoiceItems(items, 0, listener);

		return builder.create();
	}

	private Dialog getThemeDataSelectDialog(boolean multipleSelect) {
		int size = mCandidateThemeDataList.size();
		ThemeDataSelectedListener listener = new ThemeDataSelectedListener(
				multipleSelect);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.select_theme_title)
				.setPositiveButton(android.R.string.ok, listener)
				.setOnCancelListener(mCancelListener)
				.setNegativeButton(android.R.string.cancel, mCancelListener);

		// Descriptions are built in list order, which the listener relies on to map a row index
		// back to mCandidateThemeDataList.
		CharSequence[] items = new CharSequence[size];
		for (int i = 0; i < size; i++) {
			ThemeDataFile themeDataFile = mCandidateThemeDataList.get(i);
			items[i] = themeDataFile.getThemeDataDescription();
		}

		if (multipleSelect) {
			// A null checked array leaves every box unchecked, which matches the empty selection
			// set.
			builder.setMultiChoiceItems(items, (boolean[]) null, listener);
		} else {
			builder.setSingleChoiceItems(items, 0, listener);
		}

		return builder.create();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		// Nothing starts unless the category is non-empty. Without it no dialog is shown and the
		// activity does not close itself.
		if (intent != null) {
			mCategory = intent.getStringExtra("category");
		} else {
			Log.e(LOG_TAG, "intent does not exist");
		}

		if (!TextUtils.isEmpty(mCategory)) {
			doScanExternalStorageAndImportThemeData();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog;
		// The activity calls this once per id and reuses the result. The three progress cases also
		// start their worker thread, guarded by a null field check that each thread resets after
		// dismissing its dialog.
		switch (id) {
		case R.id.dialog_select_import_type: {
			dialog = getSelectImportTypeDialog();
			break;
		}
		case R.id.dialog_select_one_theme_data: {
			dialog = getThemeDataSelectDialog(false);
			break;
		}
		case R.id.dialog_select_multiple_theme_data: {
			dialog = getThemeDataSelectDialog(true);
			break;
		}
		case R.id.dialog_sdcard_not_found: {
			dialog = new AlertDialog.Builder(this)
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setMessage(R.string.no_sdcard_message)
					.setOnCancelListener(mCancelListener)
					.setPositiveButton(android.R.string.ok, mCancelListener)
					.create();
			break;
		}
		case R.id.dialog_searching_theme_data: {
			if (mProgressDialogForSearchThemeData == null) {
				String message = getString(R.string.searching_theme_data_message);
				// Arguments: empty title, indeterminate true, cancelable false.
				mProgressDialogForSearchThemeData = ProgressDialog.show(this,
						"", message, true, false);
				mProgressDialogForSearchThemeData
						.setOnCancelListener(mThemeDataSearchThread);
				// The thread is started only after its progress dialog is assigned, because the
				// thread dismisses that dialog when it finishes.
				mThemeDataSearchThread.start();
			}
			dialog = mProgressDialogForSearchThemeData;
			break;
		}
		case R.id.dialog_verifying_theme_data: {
			if (mProgressDialogForVerifyThemeData == null) {
				String message = getString(R.string.verifying_theme_data_message);
				mProgressDialogForVerifyThemeData = ProgressDialog.show(this,
						"", message, true, false);
				mProgressDialogForVerifyThemeData
						.setOnCancelListener(mThemeDataVerifyThread);
				mThemeDataVerifyThread.start();
			}
			dialog = mProgressDialogForVerifyThemeData;
			break;
		}
		case R.id.dialog_importing_theme_data: {
			if (mProgressDialogForImportThemeData == null) {
				String message = getString(R.string.importing_theme_data_message);
				mProgressDialogForImportThemeData = ProgressDialog.show(this,
						"", message, true, false);
				mProgressDialogForImportThemeData
						.setOnCancelListener(mThemeDataImportThread);
				mThemeDataImportThread.start();
			}
			dialog = mProgressDialogForImportThemeData;
			break;
		}
		case R.id.dialog_theme_data_not_found: {
			String message = getString(R.string.import_failure_no_theme_file);
			dialog = new AlertDialog.Builder(this).setMessage(message)
					.setOnCancelListener(mCancelListener)
					.setPositiveButton(android.R.string.ok, mCancelListener)
					.create();
			break;
		}
		case R.id.dialog_io_exception: {
			// The I/O failure reason is substituted into the scan-failed format string.
			String message = getString(R.string.scanning_sdcard_failed_message,
					getString(R.string.fail_reason_io_error));
			dialog = new AlertDialog.Builder(ImportThemeActivity.this)
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setMessage(message)
					.setOnCancelListener(mCancelListener)
					.setPositiveButton(android.R.string.ok, mCancelListener)
					.create();
			break;
		}
		case R.id.dialog_error_with_message: {
			String message = mErrorMessage;
			// Falls back to a generic reason when no message was supplied, so the dialog never
			// shows blank text.
			if (TextUtils.isEmpty(message)) {
				Log.e(LOG_TAG, "Error message is null while it must not.");
				message = getString(R.string.fail_reason_unknown);
			}
			dialog = new AlertDialog.Builder(ImportThemeActivity.this)
					.setTitle(getString(R.string.reading_theme_failed_title))
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setMessage(message)
					.setOnCancelListener(mCancelListener)
					.setPositiveButton(android.R.string.ok, mCancelListener)
					.create();
			break;
		}
		case R.id.dialog_import_theme_success: {
			dialog = new AlertDialog.Builder(this)
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setMessage(R.string.import_theme_successfully)
					.setPositiveButton(android.R.string.ok, mCancelListener)
					.create();
			break;
		}
		default: {
			dialog = super.onCreateDialog(id, bundle);
			break;
		}
		}

		return dialog;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
	}

	private void doScanExternalStorageAndImportThemeData() {
		File file = Environment.getExternalStorageDirectory();
		// The search thread is created only when the storage root exists, is a directory and is
		// readable. Otherwise the no-SD-card dialog is shown, and closing it finishes the
		// activity.
		if (file.exists() && file.isDirectory() && file.canRead()) {
			mThemeDataSearchThread = new ThemeDataSearchThread(file);
			showDialog(R.id.dialog_searching_theme_data);
		} else {
			showDialog(R.id.dialog_sdcard_not_found);
		}
	}
}
