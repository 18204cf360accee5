/*
 * Loads a resource package's meta.json into fields and finds the package's "preview" and "content"
 * subdirectories. The factories choose the directory in one of two ways. One is by id, category
 * and source type under the matching base directory, falling back to a sub-resource inside a
 * themesuite's content folder. The other is by an explicit path. In both, failure comes back as
 * null rather than as an exception. The construction order matters: mRootPath must be set before
 * loadThemePackage, because parseFile derives mSubTheme from it, and isInPkgRes needs mJsonData
 * already read. A themesuite parser can then build child parsers for its sub-categories and hand
 * its res type down to them.
 */
package com.lenovo.themecenter.model;

import android.util.Log;

import com.lenovo.themecenter.model.reflect.EnvironmentEx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser implements Serializable {

	private static final long serialVersionUID = 4631802094988959345L;

	private String mResId;
	private String mResCategory;
	private String mResName;
	private String mResVersion;
	private String mResVersionName;
	private String mTemplate;
	private String mWeatherPkgName;
	private String mDescription;
	private String mOriginate;
	private String mDeveloper;
	private String mDesigner;
	// resource path
	private String mRootPath;
	private String mPreviewDirPath;
	private String mResourcesDirPath;
	/**
	 * True when the root path contains "/content/", that is, when the package sits inside another
	 * package's content folder.
	 */
	private boolean mSubTheme;
	/**
	 * Raw meta.json text with line breaks removed; kept so that optional keys (template, subtype,
	 * platform, inPackageRes) are re-parsed on each call.
	 */
	private String mJsonData;
	/**
	 * Modification time of the root directory in milliseconds, as text; only the path constructor
	 * sets it, so parsers built by id, category and type return null here.
	 */
	private String mLastModifiedTime;

	/**
	 * Starts as UNDEFINED; isInPkgRes can switch it to INPACKAGE during construction, and
	 * setResType only fills it while it is still UNDEFINED.
	 */
	private ResourcePackageDetector.ResType mResType = ResourcePackageDetector.ResType.UNDEFINED;

	private JsonParser(String rootPath) throws MetaFileErrorException {
		// resource id maybe not equal to directory name
		File mFile = new File(rootPath);
		// Taken from the directory as it was passed in, before the possible rename below.
		mLastModifiedTime = String.valueOf(mFile.lastModified());

		// mRootPath is assigned before loadThemePackage because parseFile reads it to set
		// mSubTheme; loading first would dereference a null path.
		mRootPath = rootPath;
		loadThemePackage(mRootPath);
		
		mPreviewDirPath = rootPath + "/preview";
		if (!((new File(mPreviewDirPath)).isDirectory())) {
			mPreviewDirPath = null;
		}
		mResourcesDirPath = rootPath + "/content";
		// A missing content folder is tolerated only for in-package resources (inPackageRes set to
		// true); that check also marks this parser as INPACKAGE.
		if (!(new File(mResourcesDirPath)).isDirectory()) {
			mResourcesDirPath = null;
			if (!isInPkgRes())
				throw new MetaFileErrorException("resources file not found");
		}

		String id = String.valueOf(getResourceId());
		File dir = new File(rootPath);
		
		// Renames a top-level directory whose name is not the resource id, so .../launcher/abc
		// with resource_id 123 becomes .../launcher/123; paths under a content folder and
		// in-package resources keep their names.
		if (!dir.getName().equalsIgnoreCase(id)
				&& !rootPath.contains("/content") && !isInPkgRes()) {
			// Cuts the path at the last occurrence of the directory name and appends the id, which
			// keeps the parent path.
			String correctPath = rootPath.substring(0, rootPath.lastIndexOf(dir.getName())) + id;
			// After a successful rename, root, content and preview point into the renamed directory.
			if (dir.renameTo(new File(correctPath))) {
				mRootPath = correctPath;
				mResourcesDirPath = correctPath + "/content";
				mPreviewDirPath = correctPath + "/preview";
			} else {
				throw new MetaFileErrorException("file not found");
			}
		}
	}

	private JsonParser(String id, String resCategory,
			ResourcePackageDetector.ResType sourceType)
			throws MetaFileErrorException {
		// The base stays empty when the type is UNDEFINED, or when external storage is unavailable
		// for INPACKAGE and DOWNLOAD; the path then becomes /category/id.
		String rootdir = "";
		if (sourceType == ResourcePackageDetector.ResType.INPACKAGE
				&& ResourceUtils.getExternalFilesDir(null) != null) {
			rootdir = ResourceUtils.getExternalFilesDir(null).getAbsolutePath()
					+ ResourceUtils.INPKG_DIR;
		} else if (sourceType == ResourcePackageDetector.ResType.DOWNLOAD
				&& ResourceUtils.getExternalFilesDir(null) != null) {
			rootdir = ResourceUtils.getExternalFilesDir(null).getAbsolutePath()
					+ ResourceUtils.DOWNLOAD_DIR;
		} else if (sourceType == ResourcePackageDetector.ResType.OEMPRELOAD) {
			rootdir = ResourceUtils.OEM_PRELOAD_DIR;
		} else if (sourceType == ResourcePackageDetector.ResType.SYSTEMPRELOAD) {
			rootdir = ResourceUtils.INTERNAL_SYSTEM_DIR;
		}

		// For example, DOWNLOAD with category launcher and id 123 gives <external
		// dir>/Download/launcher/123.
		mRootPath = rootdir + File.separator + resCategory + File.separator + id;

		File rootDir = new File(mRootPath);
		if (!rootDir.exists()) {
			throw new MetaFileErrorException("file not found");
		}

		// Unlike the path constructor, this one attempts no rename and leaves mLastModifiedTime
		// null.
		loadThemePackage(mRootPath);

		mPreviewDirPath = mRootPath + "/preview";
		if (!(new File(mPreviewDirPath)).isDirectory()) {
			mPreviewDirPath = null;
		}
		mResourcesDirPath = mRootPath + "/content";
		if (!(new File(mResourcesDirPath)).isDirectory()) {
			mResourcesDirPath = null;
			if (!isInPkgRes())
				throw new MetaFileErrorException("resources file not found");
		}
	}

	/**
	 * Tries the standalone location first; on any MetaFileErrorException it looks for the same
	 * category inside the themesuite named by id, so the result is null only when both attempts
	 * fail.
	 */
	public static JsonParser createJsonParser(String id, String resCategory,
			ResourcePackageDetector.ResType sourceType) {
		JsonParser parser = null;
		try {
			parser = new JsonParser(id, resCategory, sourceType);
		} catch (MetaFileErrorException e) {
			parser = JsonParser.createSubJsonParser(id, resCategory, sourceType);
		}
		return parser;
	}

	/**
	 * Builds <base>/themesuite/<id>/content/<category> for the source type and parses it with the
	 * path constructor; returns null when that directory is absent or parsing fails.
	 */
	private static JsonParser createSubJsonParser(String id,
			String resCategory, ResourcePackageDetector.ResType sourceType) {
		JsonParser parser = null;
		try {
			String subThemeRootPath = "";
			if (sourceType == ResourcePackageDetector.ResType.INPACKAGE
					&& ResourceUtils.getExternalFilesDir(null) != null) {
				subThemeRootPath = ResourceUtils.getExternalFilesDir(null)
						.getAbsolutePath()
						+ ResourceUtils.INPKG_DIR
						+ File.separator
						+ "themesuite"
						+ File.separator
						+ id + "/content/" + resCategory;
			} else if (sourceType == ResourcePackageDetector.ResType.DOWNLOAD
					&& ResourceUtils.getExternalFilesDir(null) != null) {
				subThemeRootPath = ResourceUtils.getExternalFilesDir(null)
						.getAbsolutePath()
						+ ResourceUtils.DOWNLOAD_DIR
						+ File.separator
						+ "themesuite"
						+ File.separator
						+ id + "/content/" + resCategory;
			} else if (sourceType == ResourcePackageDetector.ResType.OEMPRELOAD) {
				subThemeRootPath = ResourceUtils.OEM_PRELOAD_DIR + File.separator + "themesuite"
						+ File.separator + id + "/content/" + resCategory;
			} else if (sourceType == ResourcePackageDetector.ResType.SYSTEMPRELOAD) {
				subThemeRootPath = ResourceUtils.INTERNAL_SYSTEM_DIR + File.separator + "themesuite"
						+ File.separator + id + "/content/" + resCategory;
			}
			// An UNDEFINED type leaves the path empty, which does not exist, so null is returned.
			if (!new File(subThemeRootPath).exists()) {
				return null;
			}
			parser = new JsonParser(subThemeRootPath);
		} catch (MetaFileErrorException e) {
			e.printStackTrace();
		}
		return parser;
	}

	public static JsonParser createJsonParser(String path) {
		JsonParser parser = null;
		try {
			parser = new JsonParser(path);
		} catch (MetaFileErrorException e) {
			e.printStackTrace();
		}
		return parser;
	}

	/**
	 * Throws when <rootPath>/meta.json is absent; otherwise parseFile fills the metadata fields.
	 */
	public void loadThemePackage(String rootPath) throws MetaFileErrorException {
		File metaFile = new File(rootPath + File.separator + "meta.json");

		if (!metaFile.exists())
			throw new MetaFileErrorException("file not found");

		parseFile(metaFile);
	}

	private void parseFile(File metaFile) throws MetaFileErrorException {
		try {
			// Lines are joined without separators, so the stored text has no line breaks; read
			// errors are swallowed here and caught below when mJsonData is still null.
			BufferedReader reader = new BufferedReader(new FileReader(metaFile));
			String line;
			StringBuilder temp = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				temp.append(line);
			}
			mJsonData = temp.toString();
			reader.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		mSubTheme = mRootPath.contains("/content/");
		if (mJsonData == null) {
			throw new MetaFileErrorException("file parse error!!");
		}
		try {
			JSONObject mJsonObj = new JSONObject(mJsonData);
			// Every key in this block is required: a missing key, or a resource_id or
			// resource_version that is not a number, fails the whole parse. resource_weather is
			// the only optional key.
			mResId = String.valueOf(mJsonObj.getInt("resource_id"));
			mResCategory = mJsonObj.getString("resource_category");
			mResVersion = String.valueOf(mJsonObj.getInt("resource_version"));
			mResVersionName = mJsonObj.getString("resource_versionname");
			mResName = mJsonObj.getString("resource_name");
			mDescription = mJsonObj.getString("resource_description");
			mDeveloper = mJsonObj.getString("resource_developer");
			mDesigner = mJsonObj.getString("resource_designer");
			mOriginate = mJsonObj.getString("resource_originate");
			if (mJsonObj.has("resource_weather"))
				mWeatherPkgName = mJsonObj.getString("resource_weather");
		} catch (JSONException e1) {
			e1.printStackTrace();
			throw new MetaFileErrorException("file parse error!!");
		}
	}

	// the parser may be for resource and first init is not in sub-theme
	// directory ,we get resource id here
	public void setSubResouceId(int id) throws MetaFileErrorException {
		// Applies only to sub-themes, and an id already read from meta.json takes precedence so
		// the argument is ignored; for a top-level package it throws with the path in the message.
		if (mSubTheme == true)
			if (mResId == null || mResId.isEmpty())
				mResId = String.valueOf(id);
			else
				return;
		else
			throw new MetaFileErrorException("SubResource Error, path is"
					+ mRootPath);
	}

	public String getResourceId() {
		return mResId;
	}

	public String getResourceCategory() {
		return mResCategory;
	}

	public String getResourceName() {
		return mResName;
	}

	public String getResourceVersion() {
		return mResVersion;
	}

	public String getResourceVersionName() {
		return mResVersionName;
	}

	/**
	 * Re-parses mJsonData on every call; if resource_templateversion is missing or not numeric, it
	 * returns the previous value, which is null at first.
	 */
	public String getResourceTemplate() {
		try{
			JSONObject mJsonObj = new JSONObject(mJsonData);
			mTemplate = String.valueOf(mJsonObj.getInt("resource_templateversion"));
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return mTemplate;
	}
	
	/**
	 * Returns null when resource_subtype is missing; getResourcePlatform below handles
	 * resource_platform the same way.
	 */
	public String getResourceSubType() {
        String resource_subtype = null;
        try {
            JSONObject jsonObject = new JSONObject(mJsonData);
            resource_subtype = String.valueOf(jsonObject.getString("resource_subtype"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return resource_subtype;
    }
	
	public String getResourcePlatform() {
        String resource_platform = null;
        try {
            JSONObject jsonObject = new JSONObject(mJsonData);
            resource_platform = String.valueOf(jsonObject.getString("resource_platform"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return resource_platform;
    }

	public String getResourceDescription() {
		return mDescription;
	}

	public String getResourceOriginate() {
		return mOriginate;
	}

	public String getResourceDeveloper() {
		return mDeveloper;
	}

	public String getResourceDesigner() {
		return mDesigner;
	}

	/**
	 * Only a themesuite produces children. Each category in THEMESUITE_PREVIEW_CATE_LIST that
	 * exists under this parser's content folder is parsed by path and given this parser's res
	 * type, unless the child already marked itself INPACKAGE. An empty result is returned as null
	 * rather than as an empty list.
	 */
	public ArrayList<JsonParser> createSubResourceJsonParsers() {
		ArrayList<JsonParser> jsonParsers = new ArrayList<JsonParser>();

		if (getResourceCategory().equalsIgnoreCase("themesuite")) {
			String subRootPath = this.getFileDir();

			for (String category : ThemeInfo.THEMESUITE_PREVIEW_CATE_LIST) {
				String rootPath = subRootPath + File.separator + category;
				File f = new File(rootPath);
				if (f.exists()) {
					JsonParser parser = JsonParser.createJsonParser(rootPath);
					if (parser != null) {
						parser.setResType(getResType());
						jsonParsers.add(parser);
					}
				}
			}
		}

		if (jsonParsers.size() <= 0)
			jsonParsers = null;

		return jsonParsers;
	}

	/**
	 * Single-category version; returns null for a package that is not a themesuite or for a
	 * missing folder, and does not hand down the res type.
	 */
	public JsonParser createSubResourceJsonParser(String category) {
		JsonParser parser = null;

		if (getResourceCategory().equalsIgnoreCase("themesuite")) {
			String subRootPath = this.getFileDir();
			String rootPath = subRootPath + File.separator + category;
			File f = new File(rootPath);
			if (f.exists()) {
				parser = JsonParser.createJsonParser(rootPath);
			}
		}
		return parser;
	}
	
	/**
	 * True only when meta.json has inPackageRes equal to "true", ignoring case; as a side effect
	 * it sets mResType to INPACKAGE, which setResType then will not override. A missing key logs
	 * at debug level and returns false.
	 */
	public boolean isInPkgRes() {
		boolean ret = false;
		try {
			JSONObject mJsonObj = new JSONObject(mJsonData);
			String val = mJsonObj.getString("inPackageRes");
			if ("true".equalsIgnoreCase(val)) {
				ret = true;
				mResType = ResourcePackageDetector.ResType.INPACKAGE;
			}
		} catch (JSONException e1) {
			Log.d(ResourceUtils.TAG, "it's not a inpkg resource");
		}
		 catch(NullPointerException e){
		     e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The first defined type wins: once mResType leaves UNDEFINED, later calls have no effect.
	 */
	public void setResType(ResourcePackageDetector.ResType resType){
    	if (mResType == ResourcePackageDetector.ResType.UNDEFINED) {
			mResType = resType;
		}
    }
     
     public ResourcePackageDetector.ResType getResType(){
    	return mResType;
     }
	
	/**
	 * Decided only by path prefix: the system etc directory or the etc directory under the OEM
	 * path.
	 */
	public boolean isPreloadRes() {
		if (mRootPath.startsWith("/system/etc") 
				|| mRootPath.startsWith(EnvironmentEx.getOemDirectoryPath() + "/etc"))
			return true;
		else
			return false;
	}

	public String getPreviewDir() {
		return mPreviewDirPath;
	}

	public String getFileDir() {
		return mResourcesDirPath;
	}

	public String getRootPath() {
		return mRootPath;
	}
	public String getLastModifiedTime() {
    	return mLastModifiedTime;
    }

	public String getResWeatherPkgName() {
		return mWeatherPkgName;
		
	}
}
