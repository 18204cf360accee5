/*
 * Central holder of shared constants and process-wide mutable state for the file-browsing code:
 * storage mount paths, numeric menu-option and request codes, string keys for progress and result
 * bundles, category and action names, and the enums that select display, operation and source
 * modes. Most members are compile-time constants, but several fields are plain mutable statics
 * (rootFolder, the mount-path pair, the network and pad flags, mClipBoardList) that any class can
 * read or reassign, so they act as global shared state. bIsCanConnectNet is the only field
 * computed by a call when the class is initialised.
 */
package com.lenovo.themecenter.model.fileoperator;

import com.lenovo.themecenter.model.base.ListItem;
import com.lenovo.themecenter.util.AdapterUtils;

import java.util.ArrayList;
import java.util.List;

public final class FileGlobal {

	public static final boolean DEBUG = false;
	public static final String TAG = "FileGlobal";
	public static final String FILEBROWSER_EXTRA_NAME = "download path";
	public static final String FILEBROWSER_SELECT_PATH = "select_path";

	public static final boolean bIsBTSupport = false;
	public static final boolean bIsSupportDualMMC = true;

	/**
	 * Mutable and shared, starting equal to storageSD1; unlike storageSD1 and storageSD2 it can be
	 * reassigned at runtime, and every reader sees the latest value.
	 */
	public static String rootFolder = "/mnt/sdcard";

	public static final String storageSD1 = "/mnt/sdcard";
	public static final String storageSD2 = "/mnt/sdcard2";

	public static String lenovoFolder = "lenovoFolder";

	/**
	 * Copies the reference held by lenovoFolder at class initialisation, so it starts as
	 * "lenovoFolder"; reassigning lenovoFolder later does not change this field.
	 */
	public static String rootFolder2 = lenovoFolder;

	public static String rootOtgPath = "/mnt/usbotg";
	public static String rootOtgPath2 = "/mnt/usbotg2";

	/**
	 * Evaluated once, when FileGlobal is first initialised; the value then stays fixed unless some
	 * caller reassigns the field.
	 */
	public static boolean bIsCanConnectNet = AdapterUtils
			.isNetworkPermitProject();
	public static boolean bIsPad = false;
	public static boolean bIsGetContent = false;
	public static boolean bIsGetDownLoadPath = false;
	public static String sENCODEUTF = "UTF-8";
	public static String sENCODEGBK = "GBK";

	public final static int subDirBtnTotel = 7;
	public final static int history_Num_Max = 20;

	/**
	 * Every menu option ID is an offset from optionsIDSort (1), giving distinct values 1 to 29
	 * with 4 and 5 unused. Declaration order does not follow numeric order: optionsIDDeleteMode is
	 * 1 + 10 = 11 while optionsIDZipMode is 10. Changing optionsIDSort shifts every ID together.
	 */
	public final static int optionsIDSort = 1;
	public final static int optionsIDSearch = optionsIDSort + 1;
	public final static int optionsIDUnZipMode = optionsIDSort + 2;
	public final static int optionsIDSetting = optionsIDSort + 5;

	public final static int optionsIDNewFolder = optionsIDSort + 6;
	public final static int optionsIDCopyMode = optionsIDSort + 7;
	public final static int optionsIDCutMode = optionsIDSort + 8;
	public final static int optionsIDDeleteMode = optionsIDSort + 10;
	public final static int optionsIDZipMode = optionsIDSort + 9;
	public final static int optionsIDCopy = optionsIDSort + 11;
	public final static int optionsIDCut = optionsIDSort + 12;
	public final static int optionsIDPaste = optionsIDSort + 13;
	public final static int optionsIDDelete = optionsIDSort + 14;
	public final static int optionsIDSelectAll = optionsIDSort + 15;
	public final static int optionsIDUnSelectAll = optionsIDSort + 16;
	public final static int optionsIDZip = optionsIDSort + 17;
	public final static int optionsIDExit = optionsIDSort + 18;
	/**
	 * Value 21; 20 belongs to optionsIDExtracthere (1 + 19), declared further down, so any new ID
	 * must be checked against the whole block to stay distinct.
	 */
	public final static int optionsIDCancel = optionsIDSort + 20;

	public final static int optionsIDOk = optionsIDSort + 21;
	public final static int optionsIDAbout = optionsIDSort + 22;

	public final static int optionsIDMore = optionsIDSort + 23;

	public final static int optionsIDExtracthere = optionsIDSort + 19;
	public final static int optionsIDInstallMode = optionsIDSort + 24;
	public final static int optionsIDCleanMode = optionsIDSort + 25;
	public final static int optionsIDOutCleanMode = optionsIDSort + 26;
	public final static int optionsIDMulSendMode = optionsIDSort + 27;

	public final static int optionsIDSubAbout = optionsIDSort + 28;

	// constants to request other activity
	public static final int requestCodeOpenUnzipFile = 1;
	/**
	 * Equals 2, one past requestCodeOpenUnzipFile, which keeps the two request codes distinct.
	 */
	public final static int requestCodeSetting = requestCodeOpenUnzipFile + 1;

	public static final String FILEBROWSER_SCANNER_FINISHED = "FileBrowser_scanner_finished";
	/**
	 * Non-final counterparts of storageSD1 and storageSD2. They start with the same paths but can
	 * be reassigned at runtime, while the final pair keeps the defaults.
	 */
	public static String storageSD1MountPath = "/mnt/sdcard";
	public static String storageSD2MountPath = "/mnt/sdcard2";

	public static final int FILEPATH_MAXLEN = 255;

	public static final String SEARCH_PATH_ITEM = "search_path_item";

	public static final int PASSWORD_LEN = 6;
	public static final String GET_FILE_ACTION = "com.lenovo.filebrowser.ADD_FILE";
	public static final String GET_DOWNLOADPATH_ACTION = "com.lenovo.filebrowser.DOWNLOAD_LOCATION";

	/**
	 * Keys for progress and result bundles; FileInstallWorker.sendOverState sends UPDATE_OVER with
	 * the value "InstallFinish".
	 */
	public static final String UPDATE_MSG = "update_msg";
	public static final String UPDATE_VALUE = "update_value";
	public static final String UPDATE_OVER = "update_over";
	public static final String UPDATE_MAX = "update_max";
	public static final String UPDATE_LIST_OVER = "update_listover";

	public static final String UPDATEZIP_FAIL = "update_zipFail";
	public static final String UPDATEUNZIPFUNSUB_OVER = "update_unzipfunsubtover";
	public static final String UPDATEUNZIPFUNLIST_OVER = "update_unzipfunlistover";
	public static final String UPDATEUNZIPFUNOPEN_OVER = "update_unzipfunopentover";
	public static final String UPDATEUNZIP_OVER = "update_unzipover";
	public static final String UPDATEUNZIP_FAIL = "update_unzipFail";
	public static final String UPDATE_GETSIZE_OVER = "update_getsizeover";
	public static final String UPDATEENCRYPTEDMESSAGE = "update_Encrypted_message";
	public static final String UPDATE_GENERATIONINFO_OVER = "update_generationinfoover";
	public static final String UPDATEIMPORT_FAIL = "update_importFail";
	public static final String UPDATEIMPORT_OVER = "update_importover";
	public static final String UPDATESAFEBOXFUNOPEN_OVER = "update_safeboxfunopenover";
	public static final String UPDATE_RENAME_SCAN_OVER = "update_rename_scan_over";
	public static final String UPDATE_SEARCHSIMPLE_OVER = "update_searchsimpleover";
	public static final String UPDATE_CATEGORY_DOC = "update_category_doc";
	public static final String UPDATE_CATEGORY_APP = "update_category_app";
	public static final String UPDATE_CATEGORY_MEIDA = "update_category_media";
	public static final String UPDATE_DIRLIST = "update_dirlist";

	// category
	public static final String CATEGORY_BOOKMARK = "Bookmark";
	public static final String CATEGORY_QUICKDIR = "QuickDir";
	public static final String CATEGORY_IMAGE = "Image";
	public static final String CATEGORY_MUSIC = "Music";
	public static final String CATEGORY_VIDEO = "Video";
	public static final String CATEGORY_DOC = "Doc";
	public static final String CATEGORY_APP = "Application";

	public static final String CATEGORY_ONLINEPICLISTACTIVITY = "OnlinePicListActivity";

	public static final String CATEGORY_ONLINEPICPREVIEWACTIVITY = "OnlinePicPreviewActivity";

	public static final String CATEGORY_ONLINEAPPLISTACTIVITY = "OnlineAppListActivity";

	public static final String CATEGORY_ONLINEAPPSEARCHACTIVITY = "OnlineAppSearchActivity";

	public static final String CATEGORY_ONLINEAPPPREVIEWACTIVITY = "OnlineAppPreviewActivity";

	public static final String CATEGORY_EXTERNELEMMC = "ExternelEMMC";
	public static final String CATEGORY_NATIVEEMMC = "NativeEMMC";

	public static final String CATEGORY_TOOLSACTIVITY = "ToolsActivity";
	public static final String CATEGORY_COMPRESS = "Compression";

	public static final String CATEGORY_HISTORY = "History";

	public static final String CATEGORY_SEARCHPROVIDER = "SearchProvider";

	public static final String CATEGORY_SEARCHACTIVITY = "SearchActivity";
	public static final String CATEGORY_ONLINEPICFRAGMENT = "OnlinePicFragment";

	public static final String CATEGORY_SAFEBOXACTIVITY = "SafeBoxActivity";

	// action
	public static final String ACTION_OPEN = "Open";
	public static final String ACTION_ENTER = "Enter";

	public static final String ACTION_ADDBOOKMARK = "AddBookmark";

	public static final String ACTION_DOWNLOAD = "DownLoad";

	public static final String ACTION_SET = "Setting";

	public static final String ACTION_ZIP = "Zip";
	public static final String ACTION_UNZIP = "UnZip";

	public static final String ACTION_NEWFOLDER = "NewFolder";

	public static final String ACTION_COPY = "Copy";

	public static final String ACTION_RENAME = "Rename";

	public static final String ACTION_DELETE = "Delete";

	public static final String ACTION_SEARCHALL = "GlobalSearch";

	public static final String ACTION_PAGE_SEARCH = "PageSearch";

	public static final String ACTION_CLEANMODE = "CleanMode";

	public static final String ACTION_MOVEINSAFEBOX = "MoveInSafeBox";

	public static final String ACTION_TYPE = "Type";

	public static final String ACTION_SORT = "Sort";

	public static final String ACTION_SETWALLPAPER = "setwallpaper";

	/**
	 * Single clipboard shared by every user of FileGlobal. It is created empty when the class
	 * loads and keeps its entries until someone clears it, and the reference itself is non-final,
	 * so it can also be replaced outright.
	 */
	public static List<ListItem> mClipBoardList = new ArrayList<ListItem>();
	public static final String SET_CLIPBOARDLIST = "set_clipboardlist";

	public static final String COPY_ALERT = "copy_alert";
	public static final String COPY_ERROR = "copy_error";
	public static final String COPY_ERROR_SUBDIR = "copy_error_subdir";
	public static final String UNZIP_ALERT = "unzip_alert";
	public static final String NO_ENOUGHMEMEORY = "no_enoughmemory";
	public static final String SEARCH_DIR = "search_dir";

	public static final String IS_CUT = "is_cut";
	public static final int sizeNeedWaitDialog = 1500;

	/**
	 * Two negative sentinels with different values, -1 and -2, so a caller can tell a non-DRM file
	 * apart from an invalid DRM action id.
	 */
	public static final int NOT_DRM_FILE = -1;
	public static final int INVALID_DRM_ACTION_ID = -2;

	// display mode
	public enum fbMode {
		/**
		 * fbMode and fTypeMode share constant names such as FB_MUSIC but are separate types with
		 * different ordinals (FB_MUSIC is 1 here and 9 in fTypeMode). Converting between them must
		 * therefore go by name, not by ordinal.
		 */
		FB_HOME, FB_MUSIC, FB_IMAGE, FB_VIDEO, FB_DOC, FB_APP, FB_COMPRESS
	}

	// operator mode
	public enum fbOpeMode {
		OPE_GETDATA, OPE_LIST, OPE_DEL, OPE_COPY
	}

	public enum fTypeMode {
		/**
		 * FB_NULL is an ordinary constant with ordinal 15, not a Java null, so a variable holding
		 * it passes null checks.
		 */
		FB_HOME, FB_CARD, FB_CARD2, FB_QUICK, FB_BOOKMARK, FB_HISTORY, FB_TOOLS, FB_SAFEBOX, FB_NETCARD, FB_MUSIC, FB_IMAGE, FB_VIDEO, FB_DOC, FB_APP, FB_COMPRESS, FB_NULL
	}
}
