/*
 * Derives display and classification data for file paths: formatted timestamps and sizes,
 * recursive folder sizes and entry counts, MIME types, and file-kind checks. Almost every check
 * goes through getFileNameExt, which lowercases the name and returns the text after its last dot,
 * so extension lists and comparisons work in lowercase. MIME resolution tries a DRM rule first,
 * then the local sFileTypeMap, then the platform MimeTypeMap. The type-based checks and
 * getMultipleMimeType build on that result. timeToString reuses one static Date across calls.
 */
package com.lenovo.themecenter.model.fileoperator;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.media.MediaFile;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.lenovo.themecenter.model.base.ListItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileStr {
	public final static String Tag = "FileBrowser";
    /**
     * Returned by getMultipleMimeType when no usable type is found among the selected files.
     */
    public final static String MIMETYPE_UNRECOGNIZED = "application/zip";
    public final static String MIMETYPE_LCA = ".lca";
    public final static String MIMETYPE_APK = "application/vnd.android.package-archive";

    /**
     * These lists must stay lowercase: isFileType compares exactly against the extension, which
     * getFileNameExt has already lowercased.
     */
    static final String[] audioExt = {"mp3", "wav", "amr", "midi", "ogg", "wma", "aac", "mid", "imy"};
    static final String[] videoExt = {"mp4", "3gpp", "3gp", "avi", "rm", "rmvb", "wmv", "mpeg", "mpg", "mpe", "mov", "3g2"};
    static final String[] imageExt = {"jpg", "jpeg", "gif", "png", "bmp", "mpo", "wbmp", "ico"};
    static final String[] webExt = {"htm", "html", "php"};
    static final String[] packageExt = { "jar", "gz"};

    static final String[] docExt = { "doc", "docx", "wps"};
    static final String[] xlsExt = { "xls", "xlsx", "et", "ett"};
    static final String[] pptExt = { "ppt", "pptx", "dps", "dpt"};

    /**
     * Created on first use and then reused by every timeToString call, which resets its time
     * before formatting.
     */
    static Date date = null;

    public final static String DRM_MIMETYPE = "application/vnd.oma.drm.content";
    public final static String EXT_DRM_CONTENT = "dcf";
    /*
     * extra extension to mime type mappings, consulted before MimeTypeMap
     */
    private static HashMap < String, String > sFileTypeMap
        = new HashMap < String, String > ();
    static {
        // Keys are lowercase extensions without the dot, matching what getFileNameExt returns; a
        // key here takes precedence over MimeTypeMap for that extension.
        sFileTypeMap.put("mpg", "video/mp2p");
        sFileTypeMap.put("mpeg", "video/mp2p");
        sFileTypeMap.put("flac", "audio/flac");
        sFileTypeMap.put("wbm", "image/vnd.wap.wbmp");
        sFileTypeMap.put("webp", "image/webp");
        sFileTypeMap.put("mpo", "image/mpo");
        sFileTypeMap.put("wmv", "video/x-ms-wmv");
        sFileTypeMap.put("asf", "video/x-ms-asf");
        sFileTypeMap.put("flv", "video/x-flv");
        sFileTypeMap.put("fla", "audio/x-flv");
        sFileTypeMap.put("rmvb", "video/rmff");
        sFileTypeMap.put("rm", "video/rmff");
        sFileTypeMap.put("ram", "video/rmff");
        sFileTypeMap.put("rv", "video/rmff");
        sFileTypeMap.put("ra", "audio/rmff");
        sFileTypeMap.put("avi", "video/avi");
        sFileTypeMap.put("mov", "video/quicktime");
        sFileTypeMap.put("qt", "video/quicktime");
        sFileTypeMap.put("mp4", "video/mp4");
        sFileTypeMap.put("mpeg4", "video/mp4");
        sFileTypeMap.put("mkv", "video/x-matroska");
        sFileTypeMap.put("vcf", "text/x-vcard");
        sFileTypeMap.put("ape", "audio/x-ape");
        sFileTypeMap.put("wps","application/wps");
        sFileTypeMap.put("et", "application/et");
        sFileTypeMap.put("ett","application/ett");
        sFileTypeMap.put("dps","application/dps");
        sFileTypeMap.put("dpt","application/dpt");
        sFileTypeMap.put("aac", "audio/aac");
        sFileTypeMap.put("imy","audio/melody");
        sFileTypeMap.put("webm", "video/webm");
        sFileTypeMap.put("7z", "application/7z");
        sFileTypeMap.put("jar", "application/java-archive");
    }

    /**
     * Formats the time LocalUtils reports for the path as yyyy-MM-dd HH:mm, using the default time
     * zone and locale.
     */
    public static String getFileTimeStr(String FilePath) {
        long longTime = LocalUtils.getFileTime(FilePath);
        String fileTimeStr = timeToString(longTime);
        return fileTimeStr;
    }

    /**
     * timeStyle is milliseconds since the epoch, as Date.setTime expects; for example 0 gives
     * 1970-01-01 00:00 when the default zone is UTC.
     */
    public static String timeToString(long timeStyle) {
        if (date == null)
            date = new Date();
        date.setTime(timeStyle);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String timeStr = df.format(date);
        return timeStr;
    }

    /*
     * get the fileSizeStr
     */
    public static String getFileSizeStr(Context c, long fsize) {
        // Unit names and number formatting come from the platform Formatter and the context's
        // locale.
        return Formatter.formatFileSize(c, fsize);
    }

    /*
     * get the short fileSizeStr
     */
    public static String getFileSizeStrShort(long fsize) {
        String sizestr = "";
        // Units step by 1024 and the quotient is truncated by shifting, so 5000 bytes gives 5000
        // >> 10 = 4 and "4K", and 1048575 gives "1023K".
        if (fsize < 1024) {//B
            sizestr = String.valueOf(fsize);
            sizestr += "B";
        } else if (fsize < 1048576) {//KB
            sizestr = String.valueOf(fsize >> 10);
            sizestr += "K";
        } else if (fsize < 1073741824) {//MB
            sizestr = String.valueOf(fsize >> 20);
            sizestr += "M";
        } else {
        	// The one decimal digit comes from the leftover megabytes divided by 1000, with %
        	// binding before >>. For 1610612736 bytes, 1610612736 >> 30 = 1 and the remainder
        	// 536870912 >> 20 = 512, giving 1.512, which split trims to "1.5" and then "1.5G".
        	float sizef = (fsize >> 30);
        	sizef +=((fsize % 1073741824 >> 20))/1000.0f;
            sizestr = split(String.valueOf(sizef));
            sizestr += "G";
        }
        return sizestr;
    }

    /**
     * Keeps exactly one character after the first dot, so "1.512" becomes "1.5" and "1.0" stays
     * "1.0"; a string without a dot, or null, is returned unchanged.
     */
    private static String split(String s){
    	if(s != null && s.indexOf(".") != -1){
    		return s.substring(0, s.indexOf(".") + 2);
    	}else {
    		return s;
    	}
    }

    /*
     * get the folder size ,for items in folder will do auto calculations
     */
    public static long getDirSizeStr(String filePath) {
        // Returns a byte count, not a string. It starts from the value LocalUtils gives for the
        // folder path itself, adds each listed file's size and recurses into each subfolder, so
        // nested folders add their own entries too.
        long dSize = 0;
        dSize += LocalUtils.getFileSize(filePath);
        // A null or empty listing leaves only the folder's own size.
        List < FileEx.fileInfo > flist = FileOperation.list2(filePath, false);
        if ((flist != null) && (flist.size() > 0)) {
            for (int i = 0; i < flist.size(); i++) {
                FileEx.fileInfo currentFileinfo = flist.get(i);
                String path = currentFileinfo.filePath;
                if (!currentFileinfo.bIsDir)
                    dSize += currentFileinfo.fileSize;
                else
                    dSize += getDirSizeStr(path);
            }
        }
        return dSize;
    }

    /**
     * Folders in the list are measured recursively through getDirSizeStr using the item's complete
     * path, while files use the size already stored on the item; data must not be null.
     */
    public static long getFileListSize(List < ListItem > data) {
        long size = 0;
        for (int i = 0; i < data.size(); i++) {
            ListItem item = data.get(i);
            if (item.getIsDir()) {
                String path = item.getCompleteText();
                size += getDirSizeStr(path);
            } else
                size += item.getSize();
        }
        return size;
    }

    public static String getFileListSizeStr(Context c, List < ListItem > data) {
        long size = getFileListSize(data);
        return getFileSizeStr(c, size);
    }

    /**
     * Returns false whenever the DRM flag in LocalUtils is off or the path is null; otherwise only
     * a "dcf" extension, in any case, counts.
     */
    public static boolean isDrmFile(String drmFilePath) {
        boolean isDrmFile = false;
        if (LocalUtils.LENOVO_DRM_APP == false || drmFilePath == null)
            return isDrmFile;
        else {
            String ext = getFileNameExt(drmFilePath);
            if ((ext != null) && (ext.equalsIgnoreCase(EXT_DRM_CONTENT)))
                isDrmFile = true;
        }
        return isDrmFile;
    }

    /**
     * A name without an extension, or an extension neither map knows, returns null. The local map
     * is consulted before MimeTypeMap.
     */
    public static String getMimeType(String filepath) {
        String mimetype = null;
        String ext = getFileNameExt(filepath);
        if (ext != null) {
        	// With the DRM flag on, a "dcf" extension gets DRM_MIMETYPE directly and neither map
        	// is consulted.
        	if (LocalUtils.LENOVO_DRM_APP && ext.equalsIgnoreCase(EXT_DRM_CONTENT)) {
                mimetype = DRM_MIMETYPE;
            }
        	else
        	{
                mimetype = getMimeTypeEx(ext);
                if (TextUtils.isEmpty(mimetype))
                    mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
        }

        return mimetype;
    }

    public static String getFileOriginalMimeType(String drmFilePath,
            DrmManagerClient drmManagerClient) {
        String originalMimeType = null;
        // Asks the DRM client for the wrapped content's type only when the DRM flag is on and the
        // extension starts with "dcf", a prefix test rather than isDrmFile's exact match;
        // otherwise the result is null. The path must not be null, because getFileNameExt
        // lowercases it.
        if (LocalUtils.LENOVO_DRM_APP) {
            String ext = getFileNameExt(drmFilePath);
            if (ext != null && ext.startsWith(EXT_DRM_CONTENT))
                originalMimeType = drmManagerClient
                        .getOriginalMimeType(drmFilePath);
        }
        return originalMimeType;
    }

    private static String getMimeTypeEx(String ext) {
        return sFileTypeMap.get(ext);
    }

    public static String getFileOriginalMimetype(ContentResolver cr,
            String fileName) {
        String originalMimeType = null;
        if (cr != null) {
            // Looks up the external-volume MediaStore row whose data column equals fileName
            // exactly, so fileName must be the same absolute path string stored in that column.
            Cursor cursor = cr.query(MediaStore.Files.getContentUri("external"),
                    new String[] { MediaStore.Files.FileColumns.MIME_TYPE },
                    MediaStore.Files.FileColumns.DATA + "=?", new String[] { fileName },
                    null);
            if (cursor != null) {
                try {
                    // Only the first matching row is read; no row leaves the result null, and the
                    // finally block closes the cursor even if reading throws.
                    if (cursor.moveToFirst()) {
                        originalMimeType = cursor.getString(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return originalMimeType;
    }

    public static boolean isAudioFile(String mimetype) {
        boolean isAudio = false;
        if (mimetype == null)
            return isAudio;
        int fileType = MediaFile.getFileTypeForMimeType(mimetype);
        // A type counts as audio either by its audio/ prefix or by the platform MediaFile
        // classification, so a type without that prefix can still match; the video and image
        // checks below follow the same two-way test.
        isAudio = mimetype.startsWith("audio/")
                || MediaFile.isAudioFileType(fileType);
        return isAudio;
    }

    public static boolean isVideoFile(String mimetype) {
        boolean isVideo = false;
        if (mimetype == null)
            return isVideo;
        int fileType = MediaFile.getFileTypeForMimeType(mimetype);
        isVideo = mimetype.startsWith("video/")
                || MediaFile.isVideoFileType(fileType);
        return isVideo;
    }

    public static boolean isImageFile(String mimetype) {
        boolean isImage = false;
        if (mimetype == null)
            return isImage;
        int fileType = MediaFile.getFileTypeForMimeType(mimetype);
        isImage = mimetype.startsWith("image/")
                || MediaFile.isImageFileType(fileType);
        return isImage;
    }

    public static boolean isTtfFile(String filePath){
        boolean bttf = false;

        String ext = getFileNameExt(filePath);
        if(ext == null)
            return bttf;

        // Matches "ttf" in any case; the other single-extension checks use exact compareTo, which
        // behaves the same because getFileNameExt already lowercased the extension.
        if(ext.compareToIgnoreCase("ttf") == 0)
            bttf = true;

        return bttf;

    }

    public static boolean isZipFile(String filePath){
        boolean bzip = false;

        String ext = getFileNameExt(filePath);
        if(ext == null)
            return bzip;

        if(ext.compareTo("zip") == 0)
            bzip = true;

        return bzip;

    }

    public static boolean isRarFile(String filePath){
        boolean brar = false;

        String ext = getFileNameExt(filePath);
        if(ext == null)
            return brar;

        if(ext.compareTo("rar") == 0)
            brar = true;

        return brar;

    }
    
    public static boolean is7zFile(String filePath){
        boolean b7z = false;

        String ext = getFileNameExt(filePath);
        if(ext == null)
            return b7z;

        if(ext.compareTo("7z") == 0)
        	b7z = true;

        return b7z;

    }

    public static boolean isTarFile(String filePath){
        boolean btar = false;

        String ext = getFileNameExt(filePath);
        if(ext == null)
            return btar;

        if(ext.compareTo("tar") == 0)
        	btar = true;

        return btar;

    }
    
    public static boolean isJarFile(String filePath){
        boolean btar = false;

        String ext = getFileNameExt(filePath);
        if(ext == null)
            return btar;

        if(ext.compareTo("jar") == 0)
        	btar = true;

        return btar;

    }

    public static boolean isWebFile(String filePath){

        return isFileType(filePath, webExt);
    }

    public static boolean isPackageFile(String filePath){

        return isFileType(filePath, packageExt);
    }

    public static boolean isTxtFile(Context c, String filePath){
        boolean isTXT = false;
        // Decided by MIME type, not extension: any type starting with text/ counts, so a .vcf
        // file, mapped to text/x-vcard in sFileTypeMap, is treated as text.
        String type = getMimeType(filePath);
        if(type == null)
            return isTXT;
        if(type.startsWith("text/"))
            isTXT = true;
        return isTXT;
    }

    public static boolean isPdfFile(String filePath){
        boolean bpdf = false;

        String ext = getFileNameExt(filePath);
        if(ext == null)
            return bpdf;

        if(ext.compareTo("pdf") == 0)
            bpdf = true;

        return bpdf;
    }

    public static boolean isPptFile(String filePath){

        return isFileType(filePath, pptExt);
    }

    public static boolean isXlsFile(String filePath){

        return isFileType(filePath, xlsExt);
    }

    public static boolean isDocFile(String filePath){

        return isFileType(filePath, docExt);
    }

    public static boolean isVcfFile(String filePath){
        boolean bvcf = false;

        String ext = getFileNameExt(filePath);
        if(ext == null)
            return bvcf;

        if(ext.compareTo("vcf") == 0)
        	bvcf = true;

        return bvcf;
    }

    public static boolean isApkPackage(String filePath){
        boolean bApk = false;

        String ext = getFileNameExt(filePath);
        if(ext == null)
            return bApk;

        if(ext.compareTo("apk") == 0)
            bApk = true;

        return bApk;
    }

    public static int getFileSizeFromFolder(String dirPath) {
        int fSize = 0;
        // Counts entries rather than bytes, with the folder itself counted once: a folder holding
        // two files and one empty subfolder gives 1 + 2 + 1 = 4.
        fSize += 1;
        List < FileEx.fileInfo > flist = FileOperation.list2(dirPath, false);
        if ((flist != null) && (flist.size() > 0)) {
            for (int i = 0; i < flist.size(); i++) {
                FileEx.fileInfo currentFileinfo = flist.get(i);
                String path = currentFileinfo.filePath;
                if (!currentFileinfo.bIsDir)
                    fSize += 1;
                else
                    fSize += getFileSizeFromFolder(path);
            }
        }
        return fSize;
    }

    public static String getFilrDir(String path) {
        // Returns the parent directory as text by calling toString on whatever
        // FileOperation.getParent returns.
        String dir = FileOperation.getParent(path).toString();
        return dir;
    }

    public static String getFileNameExt(String fileName) {
        // fileName must not be null, since it is lowercased first; the returned extension is
        // therefore always lowercase.
        fileName = fileName.toLowerCase();
        String ext = null;
        int i = fileName.lastIndexOf('.');
        int len = fileName.length();
        // A dot at index 0 or at the end yields no extension: ".nomedia" and "file." give null,
        // "Photo.JPG" gives "jpg", and "a.tar.gz" gives only "gz".
        if (i > 0 && i < len - 1)
            ext = fileName.substring(i + 1, len);

        return ext;
    }

    public static String getFileNameNoExt(String fileName) {
        String ext = getFileNameExt(fileName);
        // Cuts the extension and its dot from the name in its original case, so "Photo.JPG"
        // becomes "Photo"; names without an extension come back unchanged.
        if (ext != null)
            return fileName.substring(0, fileName.length() - ext.length() - 1);
        else
            return fileName;
    }

    public static boolean isFileType(String fileName, String[] ext) {
        boolean is = false;
        String endExt = getFileNameExt(fileName);
        if (endExt == null)
            return is;
        int i = 0;
        // Linear scan. The loop leaves i equal to ext.length only when nothing matched, and the
        // check below turns that into false, so an empty array always gives false.
        for (i = 0; i < ext.length; i++) {
            if (endExt.compareTo(ext[i]) == 0)
                break;
        }
        if (i < ext.length)
            is = true;

        return is;
    }

    public static boolean isCorrectPath(String Path) {
        boolean bResult = true;
        if (Path == null)
            return false;

        // reject names containing \ : * ? " < > | /
        char tmp;
        int len = Path.length();

        // Checks a single name rather than a path, since '/' is rejected too; names longer than
        // 255 characters fail, while an empty string passes.
        if (len > 255)
            return false;

        for (int i = len - 1; i >= 0; i--) {
            tmp = Path.charAt(i);
            if ((tmp == '\\') || (tmp == ':') ||
                    (tmp == '*') || (tmp == '?') ||
                    (tmp == '"') || (tmp == '<') ||
                    (tmp == '>') || (tmp == '|') ||
                    (tmp == '/')) {
                bResult = false;
                break;
            }
        }
        return bResult;
    }

    public static String getDefaultLan(){
        // Reads the build's default locale language property, turning an absent value into an
        // empty string so callers never get null.
        String lan = SystemProperties.get("ro.product.locale.language", null);
        if(lan == null)
            lan = "";
        return lan;
    }

    public static boolean IsDefaultLanZh(){
        boolean bZh = false;
        String lan = getDefaultLan();
        // Only an exact lowercase "zh" matches.
        if( (lan != null) && lan.equals("zh"))
            bZh = true;
        return bZh;
    }

    protected static int binarySearch( String[] A, String key) {
    	// A must be sorted ascending by compareToIgnoreCase; the result is the index of a
    	// case-insensitive match or -1, and an empty array gives -1 at once because imax starts at
    	// -1.
    	return binarySearch(A, key, 0, A.length - 1);
    }

    private static int binarySearch(String[] A, String key, int imin, int imax) {
        // continue searching while [imin,imax] is not empty
        int imid = 0;
        // The midpoint adds the shared bits to half the differing bits, giving the floor of the
        // average without forming imin + imax: for imin 3 and imax 6, 3 & 6 = 2 and (3 ^ 6) >> 1 =
        // 2, so imid is 4.
        if(imin > imax){
            imid = -1;
        }else{
            // calculate midpoint to cut set in half
            imid = (imin & imax) + ((imin ^ imax) >> 1);
            if(A[imid].compareToIgnoreCase(key) == 0){
                    return imid;
            } else {
                // key is in lower subset
                if(A[imid].compareToIgnoreCase(key) > 0)
                   imid = binarySearch(A, key, imin, imid-1);
                // key is in upper subset
                else
                   imid = binarySearch(A, key, imid+1, imax);
            }
        }

        return imid;
    }

    public static boolean isMountPath( String currentPath){
        // Compares the string exactly against the four root paths in FileGlobal, so a trailing
        // slash or another spelling of the same folder does not match.
        if((currentPath != null)
        && (currentPath.equals(FileGlobal.rootFolder2) ||
            currentPath.equals(FileGlobal.rootFolder) ||
            currentPath.equals(FileGlobal.rootOtgPath) ||
            currentPath.equals(FileGlobal.rootOtgPath2))){
            return true;
        }

        return false;
    }

    /**
     * Checks whether the string contains a Chinese character.
     * 
     * @param str
     * @return true if a Chinese character is found
     */
    public static boolean existZH(String str) {
        // The range U+4E00 to U+9FA5 covers the common CJK unified ideographs. One such character
        // anywhere is enough, and str must not be null.
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * Picks a mime type for sharing several files at once.
     * 
     * @param c
     * @param data
     * @return
     */
    public static String getMultipleMimeType(Context c, List<ListItem> data) {
        String mimeType = null;
        // Stops at the first image or video type; if none is found, mimeType ends as the last
        // item's type, so the result depends on list order.
        for (ListItem info : data) {
            mimeType = FileStr.getMimeType(info.getCompleteText());
            // if mimeType is image or video, we'll use it
            if ((mimeType != null)
                    && (mimeType.startsWith("image/") || (mimeType
                            .startsWith("video/")))) {
                break;
            }
        }
        // fall back to zip when the type is unknown
        if (TextUtils.isEmpty(mimeType) || mimeType.startsWith(("unknown"))) {
            // An empty list, a last item with no known type, or a type starting with "unknown" all
            // lead to application/zip.
            mimeType = FileStr.MIMETYPE_UNRECOGNIZED;
        }

        Log.d("FileGlobal", "Multiple files' mimetype is "+mimeType);
        return mimeType;
    }
}
