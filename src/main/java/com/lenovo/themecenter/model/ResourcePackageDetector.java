/*
 * Builds and keeps an in-memory catalogue of theme resources found on disk. The areas are a
 * Download area under the app's external files directory, an OEM preload directory and a system
 * preload directory under /system/etc. Each area holds category folders of resource folders, plus
 * a themesuite folder whose suites keep per-category sub-resources under "content". Each resource
 * folder is turned into a JsonParser and then a ThemeResInfo, and the results are cached in one
 * list. Preload entries are also kept in a second list, so duplicates can be settled by version
 * and a removed download can fall back to the preloaded copy. An inner generator writes meta.json,
 * thumbnail and preview JPEGs for installed packages into an InPackage area, and a runnable drives
 * it over a fixed package list.
 */
package com.lenovo.themecenter.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lenovo.themecenter.model.fileoperator.FileOperation;
import com.lenovo.themecenter.util.BitmapUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourcePackageDetector {

    public static final String TAG = "ResourcePackageDetector";
    /**
     * Lazily created by getInstance; the Context of the first call is kept and the contexts of
     * later calls are ignored.
     */
    private static volatile ResourcePackageDetector mResourcePackageDetector = null;

    /**
     * Selects which root directory a scan reads. INPACKAGE and UNDEFINED map to InPackage in
     * scanAllResParser, but in the per-category scans UNDEFINED falls through to the system
     * directory.
     */
    public static enum ResType {
        DOWNLOAD, INPACKAGE, SYSTEMPRELOAD, UNDEFINED, OEMPRELOAD
    }

    /**
     * Main cache that the query methods read; most public methods also lock on this list.
     */
    private ArrayList<ThemeInfo> mThemeResList = new ArrayList<ThemeInfo>();
    /**
     * Preload entries from the cache, kept here even after checkDuplicatesRes drops them from the
     * main list, so replaceThemeInfoWithOldItem can restore them.
     */
    private ArrayList<ThemeInfo> mThemeProloadResList = new ArrayList<ThemeInfo>();
    /**
     * Scratch list of entries to drop, rebuilt by each checkDuplicatesRes pass.
     */
    private ArrayList<ThemeInfo> mTheme2DelList = new ArrayList<ThemeInfo>();

    private Context mContext;

    /**
     * Groups of package names; initDefautRes tries every name in every group, not just the first
     * of each. Double-brace initialisation makes an anonymous ArrayList subclass, hence the
     * serialVersionUID.
     */
    private static final ArrayList<String[]> APPS_PKG = new ArrayList<String[]>() {
        private static final long serialVersionUID = 1L;
        {
            add(new String[]{ "com.android.systemui" });
            add(new String[]{ "com.lenovo.ideafriend" });
            add(new String[]{ "com.lenovo", "lenovo" });
            add(new String[]{ "com.android.phone" });
        }
    };

    /**
     * Scans all areas at once, so the cache is already filled when getInstance returns; if nothing
     * is found, the cache stays empty.
     */
    private ResourcePackageDetector(Context context) {
        mContext = context;

        scanAllThemeInfo();
    }

    public static ResourcePackageDetector getInstance(Context context) {
        if (mResourcePackageDetector == null) {
            mResourcePackageDetector = new ResourcePackageDetector(context);
        }
        return mResourcePackageDetector;
    }

    /**
     * Emptying all three lists makes the next scanAllThemeInfo call read the disk again, because
     * it only rescans when the cache is empty.
     */
    public void resetResList() {
        synchronized (mThemeResList) {
            mThemeResList.clear();
            mThemeProloadResList.clear();
            mTheme2DelList.clear();
        }
    }

    /**
     * Only non-preload entries can match, on a case-insensitive id and category. The first match
     * is removed and replaced by any preload entry with the same id and category. For example,
     * removing downloaded id "5" of category "wallpaper" brings back the preloaded "5"/"wallpaper"
     * if one exists. The cast assumes cached entries are ThemeResInfo, as every scan and add path
     * creates them.
     */
    public void removeThemeResbyId(String resourceId, String category) {
        synchronized (mThemeResList) {
            mTheme2DelList.clear();
            ThemeResInfo removeThemeInfo = null;
            for (ThemeInfo info : mThemeResList) {
                if (info.isPreloadRes())
                    continue;
                if (info.getResourceId().equalsIgnoreCase(resourceId) && info.getResourceCategory().equalsIgnoreCase(category)) {
                    removeThemeInfo = (ThemeResInfo)info;
                    break;
                }
            }
            if (removeThemeInfo != null) {
               replaceThemeInfoWithOldItem(removeThemeInfo);
               // A suite's sub-resources were cached as separate entries, so each is removed and
               // restored on its own; a null sub-list is treated as empty.
               if(removeThemeInfo.getResourceCategory().equals("themesuite")){
                   ArrayList<ThemeResInfo> subThemeInfoList = removeThemeInfo.getSubResourceThemeResInfo();
                   for(ThemeResInfo subinfo : subThemeInfoList != null ? subThemeInfoList : new ArrayList<ThemeResInfo>()){
                       replaceThemeInfoWithOldItem(subinfo);
                   }
               }
            }
        }
    }

    /**
     * Parses the resource at jsonPath and tags it DOWNLOAD. It is skipped if the parser is null,
     * the info is null, or an equal entry is already cached.
     */
    public void addThemeRes(String jsonPath) {
        synchronized (mThemeResList) {
            JsonParser parser = JsonParser.createJsonParser(jsonPath);
            if (parser != null) {
                parser.setResType(ResType.DOWNLOAD);
                ThemeResInfo info = ThemeResInfo.createThemeResInfo(parser);
                if (!mThemeResList.contains(info) && info!=null) {
                   // Sub-resources are put in before the suite itself. Each replaces any cached
                   // entry with the same id and category, including a preload one, whose copy
                   // stays in the preload list for a later restore.
                   if(info.getResourceCategory().equals("themesuite")){
                       ArrayList<ThemeResInfo> subinfolis = info.getSubResourceThemeResInfo();
                       for(ThemeResInfo subinfo : subinfolis != null ? subinfolis : new ArrayList<ThemeResInfo>()){
                           replaceThemeInfoWithNewItem(subinfo);
                       }
                   }
                   replaceThemeInfoWithNewItem(info);
                }
            }
        }
    }

    /**
     * Drops the first entry with the same id and category (case-insensitive), then appends the new
     * one at the end. The break right after remove is needed, because continuing the for-each
     * after changing the list would throw ConcurrentModificationException.
     */
    private void replaceThemeInfoWithNewItem(ThemeInfo info) {
        for(ThemeInfo oldInfo : mThemeResList){
            if(oldInfo.getResourceId().equalsIgnoreCase(info.getResourceId()) &&
                oldInfo.getResourceCategory().equalsIgnoreCase(info.getResourceCategory())){
                mThemeResList.remove(oldInfo);
                break;
            }
        }
        mThemeResList.add(info);
    }

    /**
     * Removes the given entry by equals, then re-adds every preload entry with the same id and
     * category. Adding inside the loop is fine because the loop walks the preload list, not the
     * cache.
     */
    private void replaceThemeInfoWithOldItem(ThemeInfo info) {
        mThemeResList.remove(info);
        for(ThemeInfo oldInfo : mThemeProloadResList){
            if(oldInfo.getResourceId().equalsIgnoreCase(info.getResourceId()) &&
                    oldInfo.getResourceCategory().equalsIgnoreCase(info.getResourceCategory())){
                mThemeResList.add(oldInfo);
            }
        }
    }

    /**
     * Appends the scan results, then copies those flagged as preload into the preload list before
     * deduplicating. It takes no lock itself; the scan methods call it while already holding the
     * lock on mThemeResList.
     */
    public void cacheAllThemeRes(ArrayList<ThemeInfo> resultList) {
        mThemeResList.addAll(resultList);
        for (ThemeInfo info : mThemeResList) {
            if (info.isPreloadRes())
                mThemeProloadResList.add(info);
        }
        checkDuplicatesRes();
    }

    /**
     * For each preload entry, every cached entry with the same id and category is compared by
     * integer version, and the lower one is marked. Example: preload v2 against download v3 marks
     * the preload; preload v4 against download v3 marks the download. When versions are equal, the
     * preload is marked only if the other entry is not preload, so a preload compared with itself
     * is kept. This method locks the scratch list rather than mThemeResList.
     */
    public void checkDuplicatesRes() {
        synchronized (mTheme2DelList) {
            mTheme2DelList.clear();

            for (ThemeInfo preload_info : mThemeProloadResList) {
                for (ThemeInfo info : mThemeResList) {
                    if (preload_info.getResourceId().equalsIgnoreCase(info.getResourceId())
                            && preload_info.getResourceCategory().equalsIgnoreCase(
                                    info.getResourceCategory())) {
                        // Versions are parsed with Integer.valueOf, so a non-numeric version
                        // throws NumberFormatException out of this method.
                        if (Integer.valueOf(info.getResourceVersion()) > Integer
                                .valueOf(preload_info.getResourceVersion())) {
                            mTheme2DelList.add(preload_info);
                        } else if (Integer.valueOf(info.getResourceVersion()) < Integer
                                .valueOf(preload_info.getResourceVersion())) {
                            mTheme2DelList.add(info);
                        }else if(info.isPreloadRes()==false){
                            mTheme2DelList.add(preload_info);
                        }
                    }
                }
            }
            // removeAll matches by equals, so it removes every marked entry, including any
            // duplicates.
            mThemeResList.removeAll(mTheme2DelList);
        }
    }

    /**
     * Returns a copy of the cache when it is non-empty, so callers cannot change it. Otherwise it
     * scans Download, then OEM, then system, each in its own try. scanAllResParser throws when an
     * area has nothing, so one empty area does not stop the others. Returns null, not an empty
     * list, when no area yields anything.
     */
    public ArrayList<ThemeInfo> scanAllThemeInfo() {

        synchronized (mThemeResList) {
            ArrayList<ThemeInfo> resultList = null;

            if (mThemeResList.size() > 0) {
                resultList = new ArrayList<ThemeInfo>(mThemeResList);
            } else {
                resultList = new ArrayList<ThemeInfo>();
                try {
                    resultList.addAll(scanAllThemeInfo(ResType.DOWNLOAD));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    resultList.addAll(this.scanAllThemeInfo(ResType.OEMPRELOAD));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    resultList.addAll(scanAllThemeInfo(ResType.SYSTEMPRELOAD));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (resultList.size() > 0) {
                    cacheAllThemeRes(resultList);
                    resultList = new ArrayList<ThemeInfo>(mThemeResList);
                } else {
                    resultList = null;
                }
            }

            return resultList;
        }
    }

    /**
     * Like scanAllThemeInfo but skips the Download area on a fresh scan. If the cache is already
     * filled, the whole cache is returned, downloads included.
     */
    public ArrayList<ThemeInfo> scanAllPreloadThemeInfo() {

        synchronized (mThemeResList) {
            ArrayList<ThemeInfo> resultList = null;

            if (mThemeResList.size() > 0) {
                resultList = new ArrayList<ThemeInfo>(mThemeResList);
            } else {
                resultList = new ArrayList<ThemeInfo>();

                try {
                    resultList.addAll(this.scanAllThemeInfo(ResType.OEMPRELOAD));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                    try {
                        resultList.addAll(scanAllThemeInfo(ResType.SYSTEMPRELOAD));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                if (resultList.size() > 0) {
                    cacheAllThemeRes(resultList);
                    resultList = new ArrayList<ThemeInfo>(mThemeResList);
                } else {
                    resultList = null;
                }
            }

            return resultList;
        }
    }

    /**
     * Filters the cache by case-insensitive category, in cache order, and returns null rather than
     * an empty list when nothing matches. A null category throws NullPointerException.
     */
    public ArrayList<ThemeInfo> scanResThemeInfoByCategory(String category) {

        synchronized (mThemeResList) {
            Log.i(TAG, "category IS : " + category);
            ArrayList<ThemeInfo> resultList = new ArrayList<ThemeInfo>();
            for (ThemeInfo info : mThemeResList) {
                Log.i(TAG, "info.getResourceCategory() IS : " + info.getResourceCategory());
                if (category.equalsIgnoreCase(info.getResourceCategory())) {
                    Log.i(TAG, "info.getResourceCategory() == category");
                    resultList.add(info);
                }
            }
            if (resultList.size() > 0)
                return resultList;
            return null;
        }
    }

    /**
     * Chooses the id-sorted or unsorted category query.
     */
    public ArrayList<ThemeInfo> scanResThemeInfoByCategory(String category, boolean sortornot) {
        if (sortornot == true)
            return scanResThemeInfoByCategorySorted(category);
        else
            return scanResThemeInfoByCategory(category);
    }

    /**
     * Maps id to info and sorts the ids as plain strings, so "10" comes before "9". If two entries
     * in the category share an id, the map keeps the later one and the id list holds the id twice,
     * so that later entry appears twice in the result.
     */
    public ArrayList<ThemeInfo> scanResThemeInfoByCategorySorted(String category) {

        synchronized (mThemeResList) {
            HashMap<String, ThemeInfo> hashMap = new HashMap<String, ThemeInfo>();
            List<String> idList = new ArrayList<String>();
            Log.i(TAG, "category IS : " + category);
            ArrayList<ThemeInfo> resultList = new ArrayList<ThemeInfo>();

            for (ThemeInfo info : mThemeResList) {

                Log.i(TAG, "info.getResourceCategory() IS : " + info.getResourceCategory());
                if (category.equalsIgnoreCase(info.getResourceCategory())) {
                    hashMap.put(info.getResourceId(), info);
                    idList.add(info.getResourceId());
                }
            }
            Collections.sort(idList);
            for (String s : idList) {
                Log.i(TAG, "info.getResourceCategory() == category");
                resultList.add(hashMap.get(s));
            }
            if (resultList.size() > 0)
                return resultList;
            return null;
        }
    }

    /**
     * Reads the disk directly and neither reads nor updates the cache. Parsers that yield a null
     * info are dropped, and the "no resources" exception from scanAllResParser propagates to the
     * caller.
     */
    public ArrayList<ThemeInfo> scanAllThemeInfo(ResType resType) throws Exception {
        ArrayList<ThemeInfo> infoList = new ArrayList<ThemeInfo>();
        ArrayList<JsonParser> parserList = scanAllResParser(resType);
        for (JsonParser parser : parserList) {
            ThemeInfo info = ThemeResInfo.createThemeResInfo(parser);
            if (info != null) {
                infoList.add(info);
            }
        }
        return infoList;
    }

    public ArrayList<ThemeInfo> scanResThemeInfoByCategory(String category, ResType resType)
            throws Exception {
        // Unlike the other scans, this returns an empty list rather than null when nothing is
        // found.
        ArrayList<ThemeInfo> infoList = new ArrayList<ThemeInfo>();
        ArrayList<JsonParser> parserList = scanResParserByCategory(category, resType);
        if (parserList != null) {
            for (JsonParser parser : parserList) {
                ThemeInfo info = ThemeResInfo.createThemeResInfo(parser);
                if (info != null) {
                    infoList.add(info);
                }
            }
        }
        // 找出themesuite下以主题类型命名文件下的主题subres
        if(!(category.equalsIgnoreCase("themesuite"))){
            // Each suite's content/<category> folder is parsed as one more resource of this
            // category.
            parserList =scanSubResParserByCategory(category, resType);
            if(parserList != null) {
                for (JsonParser parser : parserList) {
                    ThemeInfo info = ThemeResInfo.createThemeResInfo(parser);
                    if (info != null) {
                        infoList.add(info);
                    }
                }
            }
        }
        return infoList;
    }

    /**
     * Collects last-modified times, in milliseconds as strings, for every entry in the category
     * folder of InPackage, Download and the system directory, in that order. Returns null when
     * none of those folders has entries.
     */
    public ArrayList<String> scanResTimeByCategory(String category) {

        ArrayList<String> resultList = new ArrayList<String>();

        String localRootDir = null;
        for (int i = 0; i < 3; ++i) {
            if (i == 0) {
                localRootDir = ResourceUtils.getExternalFilesDir(null)
                        .getAbsolutePath() + "/InPackage" + File.separator + category;
            } else if (i == 1) {
                localRootDir = ResourceUtils.getExternalFilesDir(null)
                        .getAbsolutePath() + "/Download" + File.separator + category;
            } else if (i == 2) {
                localRootDir = "/system/etc/.LenovoTheme" + File.separator + category;
            }

            File localRootFile = new File(localRootDir);
            if (localRootFile.exists()) {
                for (File resourceFile : localRootFile.listFiles()) {
                    String time = String.valueOf(resourceFile.lastModified());
                    if (time != null) {
                        resultList.add(time);
                    }
                }
            }
        }
        if (resultList.size() <= 0) {
            resultList = null;
        }
        return resultList;
    }

    /**
     * Counts the entries directly in Download/<category>, plus one for each Download suite that
     * has a content/<category> directory. For example, 3 entries and 2 such suites give 5. Returns
     * 0 when the external files directory is unavailable.
     */
    public int getResNumByCategory(String category) {
        int i = 0;
        File filesDir = ResourceUtils.getExternalFilesDir(null);
        if (null == filesDir) {
            return i;
        }
        String localRootDir = ResourceUtils.getExternalFilesDir(null)
                .getAbsolutePath() + "/Download" + File.separator + category;
        File downloadFile = new File(localRootDir);
        if (downloadFile.exists() && downloadFile.isDirectory()) { // 判断downloadFile不为空，否则抛出异常
            i += downloadFile.list().length;

        }
        String themeSuiteDir = ResourceUtils.getExternalFilesDir(null)
                .getAbsolutePath() + "/Download" + File.separator + "themesuite";
        File downloadDir = new File(themeSuiteDir);
        // listFiles returns null when the themesuite folder is missing, so the loop is skipped and
        // only the direct count is returned.
        if (downloadDir.listFiles() != null && downloadDir.listFiles().length != 0) {
            for (File subFile : downloadDir.listFiles()) {

                String specificDir = subFile.getAbsolutePath() + "/content/" + category;
                File specificFile = new File(specificDir);
                if (specificFile.exists() && specificFile.isDirectory()) {
                    i += 1;
                }
            }
        }
        return i;
    }

    /**
     * Returns the Download category path and the Download themesuite path without checking that
     * either exists; the list is empty when the external files directory is unavailable.
     */
    public ArrayList<String> getResPathByCategory(String category) {
        ArrayList<String> arrayList = new ArrayList<String>();
        File filesDir = ResourceUtils.getExternalFilesDir(null);
        if (null == filesDir) {
            return arrayList;
        }
        String localRootDir = ResourceUtils.getExternalFilesDir(null)
                .getAbsolutePath() + "/Download" + File.separator + category;
        arrayList.add(localRootDir);

        localRootDir = ResourceUtils.getExternalFilesDir(null)
                .getAbsolutePath() + "/Download" + File.separator + "themesuite";
        arrayList.add(localRootDir);
        return arrayList;
    }

    /**
     * Searches the system themesuite folder first, then the Download one. It returns the
     * last-modified time of the first suite folder whose name matches id ignoring case, or null if
     * none matches.
     */
    public static String scanResTimeById(String id) {
        String resultList = null;

        String localRootDir = null;
        for (int i = 0; i < 2; ++i) {
            if (i == 0) {
                localRootDir = "/system/etc/.LenovoTheme" + File.separator + "themesuite";
            }
            if (i == 1) {
                localRootDir = ResourceUtils.getExternalFilesDir(null)
                        .getAbsolutePath() + "/Download" + File.separator + "themesuite";
            }

            File localRootFile = new File(localRootDir);
            if (localRootFile.exists()) {
                for (File resourceFile : localRootFile.listFiles()) {
                    if (resourceFile.getName().equalsIgnoreCase(id)) {
                        return String.valueOf(resourceFile.lastModified());
                    }
                }
            }
        }

        return resultList;
    }

    /**
     * Every child of the root is treated as a category folder, and every child of that as a
     * resource. The themesuite folder is one of these children, so each suite folder is also
     * parsed as a top-level resource, and its sub-resources are added afterwards by
     * scanAllSubResParser.
     */
    private ArrayList<JsonParser> scanAllResParser(ResType resType) throws Exception {
        ArrayList<JsonParser> parserList = new ArrayList<JsonParser>();

        String sRootDir = null;
        if (resType == ResType.DOWNLOAD)
            sRootDir = ResourceUtils.getExternalFilesDir(null)
                    .getAbsolutePath() + "/Download";
        else if (resType == ResType.SYSTEMPRELOAD) {
            sRootDir = "/system/etc/.LenovoTheme";
        }else if (resType == ResType.OEMPRELOAD) {
            sRootDir= ResourceUtils.OEM_PRELOAD_DIR;
        }
        else {
            sRootDir = ResourceUtils.getExternalFilesDir(null)
                    .getAbsolutePath() + "/InPackage";
        }
        File rootFile = new File(sRootDir);
        // Only the writable areas get their root created when missing; for the preload areas,
        // listFiles returns null and the loop is skipped.
        if (!rootFile.exists() && (resType != ResType.SYSTEMPRELOAD && resType != ResType.OEMPRELOAD)) {
            FileOperation.mkDir(rootFile);
        }
        File[] files = rootFile.listFiles();
        if (files != null) {
            for (File category : files) {
                File[] tmp = category.listFiles();
                for (File file : tmp) {
                    JsonParser tmpParser = JsonParser.createJsonParser(file.getAbsolutePath());
                    if (tmpParser != null) {
                        tmpParser.setResType(resType);
                        parserList.add(tmpParser);
                    }
                }
            }
        }
        ArrayList<JsonParser> tmpList = scanAllSubResParser(resType);
        if (tmpList != null){
            parserList.addAll(tmpList);
        }

        if (parserList.size() > 0) {
            return parserList;
        }
        else {
            // An empty result is signalled by throwing rather than by returning an empty list; the
            // scan callers catch it for each area separately.
            throw new Exception("no resources");
        }
    }

    /**
     * Here only INPACKAGE, DOWNLOAD and OEMPRELOAD have their own branch; SYSTEMPRELOAD and
     * UNDEFINED both use the system directory.
     */
    private ArrayList<JsonParser> scanResParserByCategory(String category, ResType resType) {
        ArrayList<JsonParser> parserList = new ArrayList<JsonParser>();

        String localRootDir = null;
        if (resType == ResType.INPACKAGE)
            localRootDir = ResourceUtils.getExternalFilesDir(null)
                    .getAbsolutePath() + "/InPackage" + File.separator + category;
        else if (resType == ResType.DOWNLOAD) {
            localRootDir = ResourceUtils.getExternalFilesDir(null)
                    .getAbsolutePath() + "/Download" + File.separator + category;
        }else if (resType == ResType.OEMPRELOAD) {
            localRootDir= ResourceUtils.OEM_PRELOAD_DIR + File.separator + category;
        }
        else {
            localRootDir = "/system/etc/.LenovoTheme" + File.separator + category;
        }

        File localRootFile = new File(localRootDir);
        if (localRootFile.exists()) {
            for (File resourceFile : localRootFile.listFiles()) {
                String filePath = resourceFile.getName();
                // Passes the bare folder name together with category and type to the
                // three-argument factory, unlike the full path used by the other scans.
                JsonParser tmpParser = JsonParser.createJsonParser(filePath, category, resType);
                if (tmpParser != null) {
                    tmpParser.setResType(resType);
                    parserList.add(tmpParser);
                }
            }
        }
        if (parserList.size() > 0) {
            return parserList;
        }

        Log.e(TAG, "no resources type , is " + resType);
        // Returns null rather than an empty list; scanResThemeInfoByCategory checks for that.
        return null;
    }

    /**
     * Every directory inside a suite's content folder becomes a parser tagged with that suite's
     * id.
     */
    private ArrayList<JsonParser> scanAllSubResParser(ResType resType) {
        ArrayList<JsonParser> parserList = new ArrayList<JsonParser>();
        String sRootDir = null;
        if (resType == ResType.INPACKAGE)
            sRootDir = ResourceUtils.getExternalFilesDir(null)
                    .getAbsolutePath() + "/InPackage" + File.separator + "themesuite";
        else if (resType == ResType.DOWNLOAD) {
            sRootDir = ResourceUtils.getExternalFilesDir(null)
                    .getAbsolutePath() + "/Download" + File.separator + "themesuite";
        }else if (resType == ResType.OEMPRELOAD) {
            sRootDir = ResourceUtils.OEM_PRELOAD_DIR + File.separator + "themesuite";
        }
        else {
            sRootDir = "/system/etc/.LenovoTheme" + File.separator + "themesuite";
        }

        File rootFile = new File(sRootDir);
        if (!rootFile.exists() && (resType != ResType.SYSTEMPRELOAD && resType != ResType.OEMPRELOAD))
            rootFile.mkdir();

        File[] suiteFiles = rootFile.listFiles();
        if (suiteFiles == null)
            return null;
        for (File categoryFile : suiteFiles) {
            if (categoryFile.isDirectory()) {
                String tmpString = categoryFile.getAbsoluteFile() + "/content";
                File d = new File(tmpString);
                File[] resourceFiles = d.listFiles();
                if (resourceFiles == null)
                    continue;
                for (File resourceFile : resourceFiles) {
                    if (resourceFile.isDirectory()) {
                        // The suite folder name must parse as an integer. A NumberFormatException
                        // is not caught here and ends the whole scan for that area.
                        int subResourceId = Integer.valueOf(categoryFile.getName());
                        JsonParser tmpParser = JsonParser.createJsonParser(resourceFile.getAbsolutePath());
                        if (tmpParser != null) {
                            try {
                                tmpParser.setSubResouceId(subResourceId);
                                tmpParser.setResType(resType);
                                parserList.add(tmpParser);
                            } catch (MetaFileErrorException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        if (parserList.size() > 0) {
            return parserList;
        }else {
            Log.e(TAG, "resource type is" + resType);
        }

        return null;
    }

    /**
     * Unlike scanAllSubResParser, no suite id is set on these parsers. Only suites that contain
     * content/<category> contribute, one parser each.
     */
    private ArrayList<JsonParser> scanSubResParserByCategory(String category, ResType resType) {
        ArrayList<JsonParser> parserList = new ArrayList<JsonParser>();
        String sRootDir = null;
        if (resType == ResType.INPACKAGE)
            sRootDir = ResourceUtils.getExternalFilesDir(null)
                    .getAbsolutePath() + "/InPackage" + File.separator + "themesuite";
        else if (resType == ResType.DOWNLOAD) {
            sRootDir = ResourceUtils.getExternalFilesDir(null)
                    .getAbsolutePath() + "/Download" + File.separator + "themesuite";
        }else if (resType == ResType.OEMPRELOAD) {
            sRootDir= ResourceUtils.OEM_PRELOAD_DIR + File.separator + "themesuite";
        }
        else {
            sRootDir = "/system/etc/.LenovoTheme" + File.separator + "themesuite";
        }

        File rootFile = new File(sRootDir);
        if (!rootFile.exists() && (resType != ResType.SYSTEMPRELOAD && resType != ResType.OEMPRELOAD))
            rootFile.mkdir();
        JsonParser tmpParser = null;
        File[] suiteFiles = rootFile.listFiles();
        if (suiteFiles == null)
            return null;
        for (File categoryFile : suiteFiles) {
            if (categoryFile.isDirectory()) {
                String t = categoryFile.getAbsoluteFile() + "/content" + File.separator + category;
                File targetFile = new File(t);
                if (targetFile.exists()) {
                    tmpParser = JsonParser.createJsonParser(t);
                    if (tmpParser != null){
                        tmpParser.setResType(resType);
                        parserList.add(tmpParser);
                    }
                }
            }
        }
        if (parserList.size() > 0) {
            return parserList;
        }
        else {
            Log.e(TAG, "resources type is" + resType);
        }
        return null;

    }

    /**
     * An inner class, so getDipString can read the outer mContext. The runnable calls save, then
     * generateThumbnail, then generatePreviews, and each step creates the directories it needs.
     */
    class MetaFileGenerator {

        private static final String FILE_NAME = "meta.json";
        private static final String THUMBNAIL="thumb.jpg";
        private static final String PREVIEW_FOLDER="preview";
        private static final String PREVIEW="preview";

        private final String ROOT_PATH; // <external files>/InPackage/category/id/
        private final File mFile;
        private ThemeApkInfo mInfo;
        private String mJsonData;

        MetaFileGenerator(ThemeApkInfo info) {
            mInfo = info;
            ROOT_PATH = ResourceUtils.getExternalFilesDir(null)
                    .getAbsolutePath()
                    + "/InPackage"
                    + File.separator
                    + info.getResourceCategory()
                    + File.separator
                    + info.getResourceId() + File.separator;
            String filepath = ROOT_PATH + FILE_NAME;
            mFile = new File(filepath);
        }

        /**
         * Maps the screen density to a folder name; any density other than xxhigh, xhigh or high
         * falls back to "hdpi". For example, a densityDpi of 160 gives "hdpi".
         */
        private String getDipString() {
            DisplayMetrics merics = mContext.getResources().getDisplayMetrics();
            String dpiString = "hdpi";
            switch (merics.densityDpi) {
            case DisplayMetrics.DENSITY_XXHIGH:
                dpiString = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                dpiString = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                dpiString = "hdpi";
                break;
            }

            return dpiString;
        }

        /**
         * The thumbnail goes into the same preview/<dpi> folder as the previews. It is written as
         * a JPEG at quality 100, and FileOutputStream truncates any existing file of that name.
         */
        void generateThumbnail() {
            String _filePath = ROOT_PATH + PREVIEW_FOLDER + File.separator + getDipString();
            File filePath = new File(_filePath);
            if(!filePath.exists())
                filePath.mkdirs();
            try {
                File thumbfile = new File(filePath + File.separator + THUMBNAIL);
                thumbfile.createNewFile();
                FileOutputStream os = new FileOutputStream(thumbfile);
                Bitmap bitmap = mInfo.getThumbnailBitmap();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                if (os != null) {
                    os.flush();
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes preview1.jpg, preview2.jpg and so on, in the order of the drawable ids. cnt
         * advances only after a successful compress, so an id that fails with IOException leaves
         * its number for the next id.
         */
        void generatePreviews() {
            String _filePath = ROOT_PATH + PREVIEW_FOLDER + File.separator + getDipString();
            File filePath = new File(_filePath);
            if (!filePath.exists())
                filePath.mkdirs();
            int cnt = 1;
            for (int resId : mInfo.getPreviewDrawabeIds()) {
                try {
                    File previewfile = new File(filePath + File.separator + PREVIEW + cnt + ".jpg");
                    previewfile.createNewFile();
                    FileOutputStream os = new FileOutputStream(previewfile);
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromResourceId(
                            mInfo.getResources(), resId, 1);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

                    cnt++;
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * resource_id is always written as 0 and inPackageRes as the string "true". The version
         * code and the version name are stored under separate keys.
         */
        void save() {

            try {
                JSONObject themeInfo = new JSONObject();
                themeInfo.put("resource_id", 0);
                themeInfo.put("resource_name", mInfo.getResourceName());
                themeInfo.put("resource_category", mInfo.getResourceCategory());
                themeInfo.put("resource_version", mInfo.getResourceVersionCode());
                themeInfo.put("resource_versionname", mInfo.getResourceVersion());
                themeInfo.put("resource_description", mInfo.getResourceDescription());
                themeInfo.put("resource_originate", mInfo.getResourceOriginate());
                themeInfo.put("resource_developer", mInfo.getResourceDeveloper());
                themeInfo.put("inPackageRes", String.valueOf(true));

                mJsonData = themeInfo.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // Creates the id folder under InPackage/<category> when it is missing, before the
                // file itself is created.
                if (!mFile.getParentFile().exists()) {
                    FileOperation.newDir(mFile.getParent());
                }
                if (!mFile.exists())
                    mFile.createNewFile();
                OutputStream os = new BufferedOutputStream(new FileOutputStream(mFile),
                        8192);
                DataOutputStream out = new DataOutputStream(os);
                // The JSON is written as UTF-8 bytes and replaces any earlier content of
                // meta.json.
                out.write(mJsonData.getBytes("UTF-8"));
                out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Does file and bitmap work on whatever thread runs it. For each package name whose
     * ThemeApkInfo passes checkIfPackageOK, it writes meta.json, a thumbnail and the previews into
     * InPackage.
     */
    class InitDefaultResRunnable implements Runnable {

        @Override
        public void run() {
            initDefautRes();
        }

        private void initDefautRes() {
            for (String[] list : APPS_PKG) {
                for (String pkg : list) {
                    ThemeApkInfo info = new ThemeApkInfo(mContext, pkg);
                    if (info.checkIfPackageOK()) {
                        MetaFileGenerator generator = new MetaFileGenerator(info);
                        generator.save();
                        generator.generateThumbnail();
                        generator.generatePreviews();
                    }
                }
            }
        }
    }
}
