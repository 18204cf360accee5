/*
 * Reads ringtone, alarm and notification audio from the platform media store and from files, turns
 * each row into a Music object, and serves the ring list screens with artwork, time and size text,
 * download paths, media rescans and deletion. The query methods (getlists, getSdCardlists,
 * getSystemlists) read cursors from the internal and external audio tables, copy the same columns
 * into Music, and close their cursors in finally. scanSdCard posts message 2 to the Handler stored
 * by setHandler, so a screen should call setHandler before scanning and closeHandler when it goes
 * away. setMsmSelect fills the SIM and project flags through is3GCallTabletProject or
 * isSimJudgment and should run before their getters are read.
 */
package com.lenovo.themecenter.ui.list.ring;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.Utils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * All members are static, so the handler, the cached bitmap, the change list and the device flags
 * are shared by every caller in the process.
 */
public class MediaUtil {
    private static final String TAG = "MediaUtil";
    /**
     * Set to true, so every log guarded by DBG is written; scanSdCardDelete also logs some lines
     * without the guard.
     */
    private static final boolean DBG = true;
    /**
     * Base URIs for album art; changeAlbumArtUri picks the internal one for paths under
     * /system/media/ and the external one otherwise, and getArtworkFromFile appends the album id.
     */
    private static final Uri sysAlbumArtUri = Uri.parse("content://media/internal/audio/albumart");
    private static final Uri sdAlbumArtUri
            = Uri.parse("content://media/external/audio/albumart");
    /**
     * Joined with SYSTEM_PATH this gives "/system/media/audio/", the prefix getSystemlists
     * requires.
     */
    final static String AUDIO = "audio/";
    public static final String MTK_RINGTONE = "ringtone";
    public static final String MTK_RINGTONE_2 = "ringtone_2";
     /**
     List列表中的类型名称
     */
    public static final String RING_LIST = "RingList";
    public static final String RING_HOTTEST = "RingHottest";
    public static final String RING_PREVIEW = "RingPreview";
    public static final String RINGFRAGMENT_ADAPTER = "ring.download.finish";

    final static String SYSTEM_PATH = "/system/media/"; // 系统音乐的目录
    private final static String UI_PATH = "ui/"; //不需要显示的uitone
    public static final String SDCARD_MUSIC = "/ThemeCenter/music/download";                // 通过联网下载到本地的存储路径

    /**
     * Download folder: the external storage root plus SDCARD_MUSIC, fixed once when the class
     * loads. getSdCardlists keeps only .mp3 files under this prefix, getLocalPath builds names
     * inside it, and createTmpDir and folderScan work on it.
     */
    public static final String SDcard = Environment.getExternalStorageDirectory()
            + SDCARD_MUSIC;

    /**
     * Default tones under the system root directory, also fixed when the class loads.
     */
    public static final String Ring_Default = Environment.getRootDirectory()
            + "/media/audio/ringtones/SaltWater.ogg";

    public static final String Msm_Default = Environment.getRootDirectory()
            + "/media/audio/notifications/HeavenNearby.ogg";

    public static final String Clock_Default = Environment.getRootDirectory()
            + "/media/audio/alarms/Dreamland.ogg";

    /**
     * Receives scan-finished messages (what = 2). Set by setHandler and cleared by closeHandler;
     * each scan callback checks it for null because scans finish asynchronously.
     */
    private static Handler mHandler;

    /**
     * Holds the last non-null bitmap that getArtworkFromFile decoded.
     */
    private static Bitmap mCachedBit = null;

    /**
     * List handed between screens through setChangeList and changeList/getChangeList; it starts as
     * null, so readers must handle null until setChangeList has run.
     */
    private static ArrayList<Music> addlist = null;
    private static boolean bIsSigneSim = false;//双SIM双卡=false,单SIM单卡=true
    /**
     * bIsNoneSim, bIsMtkProject and bIsTabletProject are only ever set to true in this class, so a
     * second setMsmSelect call cannot clear them; bIsSigneSim is the one flag that isSimJudgment
     * can set back to false.
     */
    private static boolean bIsNoneSim = false;//无SIM卡=true
    private static boolean bIsMtkProject = false;//MTK项目
    private static boolean bIsTabletProject = false;//Tablet项目

    /**
     * Prefix that getImageUrlWithNoCompress puts before relative image paths; it ends with a
     * slash, so the relative path is appended directly.
     */
    static String URL_OF_STATIC_RESOURCE_HOST
            = "http://static.themes.example/static/theme2/";


    // 获取内部存储和SD卡中铃声/闹钟/通知类型的音频列表
    public static ArrayList<Music> getlists(Context context, int type) {
        ArrayList<Music> lists = new ArrayList<Music>();
        Cursor cursor = null;
        Cursor csSD = null;
        Cursor cur = null;

        RingtoneManager mgr = new RingtoneManager(context);
        mgr.getCursor();

        try {
            String WHERE_CLAUSES_RINGTONE = "(is_ringtone=1)";
            String WHERE_CLAUSES_ALARM = "(is_alarm=1)";
            String WHERE_CLAUSES_NOTIFICATION = "(is_notification=1)";
            String WHERE_CLAUSES = null;
            // type selects one media-store flag; any other value, e.g. RingtoneManager.TYPE_ALL,
            // matches rows with any of the three flags, giving "((is_ringtone=1) or (is_alarm=1)
            // or (is_notification=1))".
            if (type == RingtoneManager.TYPE_RINGTONE) {
                WHERE_CLAUSES = WHERE_CLAUSES_RINGTONE;
            } else if (type == RingtoneManager.TYPE_ALARM) {
                WHERE_CLAUSES = WHERE_CLAUSES_ALARM;
            } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
                WHERE_CLAUSES = WHERE_CLAUSES_NOTIFICATION;
            } else {
                WHERE_CLAUSES = "(" + WHERE_CLAUSES_RINGTONE + " or " + WHERE_CLAUSES_ALARM + " or " + WHERE_CLAUSES_NOTIFICATION + ")";
            }
            // System tones are queried first and ordered by title_key.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    null, WHERE_CLAUSES, null, "title_key");
            // Without external storage csSD stays null and a toast is shown, so only internal rows
            // can be returned.
            if (Utils.hasSdcard()) {
                csSD = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                null, WHERE_CLAUSES, null, "title_key");
            } else {
                Toast.makeText(context, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
            }
            // Internal rows come first, then external rows; each block is sorted by title_key on
            // its own, so a title in the external block can sort before the last internal one.
            cur = new MergeCursor(new Cursor[] {cursor, csSD});

            // moveToFirst returns false when both sources are empty, which leaves lists empty.
            if (cur != null && cur.moveToFirst()) {
                do {
                    Music mp3 = new Music();
                    int id = cur.getColumnIndex(Audio.Media._ID);
                    mp3.setId(cur.getLong(id));

                    int title = cur.getColumnIndex(Audio.Media.TITLE);
                    mp3.setTitle(cur.getString(title));

                    int artist = cur.getColumnIndex(Audio.Media.ARTIST);
                    mp3.setSinger(cur.getString(artist));

                    int album = cur.getColumnIndex(Audio.Media.ALBUM);
                    mp3.setAlbum(cur.getString(album));

                    int albumid = cur.getColumnIndex(Audio.Media.ALBUM_ID);
                    mp3.setAlbumId(cur.getInt(albumid));

                    int duration = cur.getColumnIndex(Audio.Media.DURATION);
                    mp3.setTime(cur.getLong(duration));

                    int size = cur.getColumnIndex(Audio.Media.SIZE);
                    mp3.setSize(cur.getLong(size));

                    int path = cur.getColumnIndex(Audio.Media.DATA);
                    mp3.setPath(cur.getString(path));
                    lists.add(mp3);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each cursor is closed separately; the null checks cover a query that never ran or a
            // failure before the merge.
            if (cursor != null) {
                cursor.close();
            }

            if (csSD != null) {
                csSD.close();
            }

            if (cur != null) {
                cur.close();
            }
        }

        return lists;
    }

    /**
     * Lists downloaded .mp3 files from the external media store that still exist on disk, and asks
     * for rescans of entries whose file is gone.
     */
    public static ArrayList<Music> getSdCardlists(Context context) {

        ArrayList<Music> lists = new ArrayList<Music>();
        Cursor cSDcard = null;
        String title, singer, album, path;
        long id, time, size, album_id;
        try {

            if (Utils.hasSdcard()) {
                // Makes sure the download folder exists before querying.
                createTmpDir(context);
                // Reads every external audio row without a selection; the download-folder filter
                // is applied per row below.
                cSDcard = context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null, null, null, "title_key");
            } else {
                Toast.makeText(context, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
            }

            if (cSDcard != null && cSDcard.moveToFirst()) {
                do {
                    Music mp3 = new Music();
                    id = cSDcard.getLong(cSDcard.getColumnIndex(Audio.Media._ID));
                    title = cSDcard.getString(cSDcard.getColumnIndex(Audio.Media.TITLE));
                    singer = cSDcard.getString(cSDcard.getColumnIndex(Audio.Media.ARTIST));
                    album = cSDcard.getString(cSDcard.getColumnIndex(Audio.Media.ALBUM));
                    album_id = cSDcard.getInt(cSDcard.getColumnIndex(Audio.Media.ALBUM_ID));
                    time = cSDcard.getLong(cSDcard.getColumnIndex(Audio.Media.DURATION));
                    size = cSDcard.getLong(cSDcard.getColumnIndex(Audio.Media.SIZE));
                    path = cSDcard.getString(cSDcard.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // Keeps only .mp3 paths under SDcard: SDcard + "/song.mp3" passes, while
                    // SDcard + "/song.ogg" or a path in another folder is skipped. In a do-while,
                    // continue jumps to the moveToNext condition, so the loop still advances.
                    if (!path.startsWith(SDcard) || !path.endsWith(".mp3")) {
                        continue;
                    }
                    File file = new File(path);
                    // stale media store entry: rescan so it gets removed
                    if (file == null || !file.exists() || file.isDirectory()) {
                        // The path is handed to the scanner, and the row is left out of this list.
                        scanSdCardDelete(context, path);
                        continue;
                    }
                    mp3.setId(id);
                    mp3.setTitle(title);
                    mp3.setSinger(singer);
                    mp3.setAlbum(album);
                    mp3.setAlbumId(album_id);
                    mp3.setTime(time);
                    mp3.setSize(size);
                    mp3.setPath(path);
                    lists.add(mp3);
                } while (cSDcard.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cSDcard != null ) {
                cSDcard.close();
            }
        }

        return lists;
    }

    /**
     * Lists built-in tones from the internal media store, filtered by path.
     */
    public static ArrayList<Music> getSystemlists(Context context) {

        ArrayList<Music> lists = new ArrayList<Music>();
        Cursor cSystem = null;
        String title, singer, album, path;
        long id, time, size;
        int album_id;

        try {
            // Reads the whole internal audio table; the filter is applied per row below.
            cSystem = context.getContentResolver().query(
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    null, null, null, "title_key");
            if (cSystem != null && cSystem.moveToFirst()) {
                do {
                    Music mp3 = new Music();
                    id = cSystem.getLong(cSystem.getColumnIndex(Audio.Media._ID));
                    title = cSystem.getString(cSystem.getColumnIndex(Audio.Media.TITLE));
                    singer = cSystem.getString(cSystem.getColumnIndex(Audio.Media.ARTIST));
                    album = cSystem.getString(cSystem.getColumnIndex(Audio.Media.ALBUM));
                    album_id = cSystem.getInt(cSystem.getColumnIndex(Audio.Media.ALBUM_ID));
                    time = cSystem.getLong(cSystem.getColumnIndex(Audio.Media.DURATION));
                    size = cSystem.getLong(cSystem.getColumnIndex(Audio.Media.SIZE));
                    path = cSystem.getString(cSystem.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // Keeps files under /system/media/audio/ but not under
                    // /system/media/audio/ui/; e.g. /system/media/audio/ringtones/x.ogg is kept
                    // and /system/media/audio/ui/a.ogg is dropped.
                    if (path.startsWith(SYSTEM_PATH + AUDIO)
                            && !path.startsWith(SYSTEM_PATH + AUDIO + UI_PATH)) {
                        mp3.setId(id);
                        mp3.setTitle(title);
                        mp3.setSinger(singer);
                        mp3.setAlbum(album);
                        mp3.setAlbumId(album_id);
                        mp3.setTime(time);
                        mp3.setSize(size);
                        mp3.setPath(path);
                        lists.add(mp3);
                    }
                } while (cSystem.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cSystem != null) {
                cSystem.close();
            }
        }

        return lists;
    }

    /**
     * Builds a Music from one file's embedded metadata rather than from the media store, so id and
     * album id are not set. Returns null when storage is not mounted or when any step throws.
     * Because mp3 is created before the check, a path that is not a regular .mp3 file returns a
     * Music with no fields set.
     */
    public static Music startGetSDcardList(String filePath) {
        Music mp3 = null;
        String sDStateString = Environment.getExternalStorageState();
        if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
            try {
                mp3 = new Music();
                File mFile = new File(filePath);
                String path = mFile.getPath();
                if (path.endsWith(".mp3") && mFile.isFile()) {
                    long size = mFile.length();
                    String album, artist, title;
                    long duration;
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(path);
                    title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                    // Long.valueOf throws NumberFormatException when the duration key is absent,
                    // and the catch then turns the result into null.
                    duration = Long.valueOf(mmr.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION));
                    mp3.setTitle(title);
                    mp3.setSinger(artist);
                    mp3.setAlbum(album);
                    mp3.setTime(duration);
                    mp3.setSize(size);
                    mp3.setPath(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mp3 = null;
            }

        }

        return mp3;
    }

    /**
     * changeList and getChangeList return the same shared addlist; getChangeList does not read its
     * context argument.
     */
    public static ArrayList<Music> changeList() {
        return addlist;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it are seen by every
     * reader.
     */
    public static void setChangeList(ArrayList<Music> list) {
        addlist = list;
    }

    public static ArrayList<Music> getChangeList(Context mContext) {
        return addlist;
    }

    /**
     * Flattens each Music, in input order, into a map keyed by title, Singer (capital S), album,
     * album_id, size and path, with the numbers as strings; duration and id are not copied. A null
     * argument throws NullPointerException at iterator().
     */
    public static List<HashMap<String, String>> getMusicMaps(ArrayList<Music> mp3Infos) {
        List<HashMap<String, String>> mp3list = new ArrayList<HashMap<String, String>>();

        Iterator<Music> iterator = mp3Infos.iterator();
        while (iterator.hasNext()) {
            Music mp3Info = iterator.next();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("title", mp3Info.getTitle());
            map.put("Singer", mp3Info.getSinger());
            map.put("album", mp3Info.getAlbum());
            map.put("album_id", String.valueOf(mp3Info.getAlbumId()));
            map.put("size", String.valueOf(mp3Info.getSize()));
            map.put("path", mp3Info.getPath());
            mp3list.add(map);
        }

        return mp3list;
    }

    /**
     * Any path not starting with /system/media/ is treated as external, including other internal
     * folders.
     */
    private static Uri changeAlbumArtUri(String path) {
        Uri sAlbumArtUri;
        if (!path.startsWith("/system/media/")) {
            sAlbumArtUri = sdAlbumArtUri;
        } else {
            sAlbumArtUri = sysAlbumArtUri;
        }
        return sAlbumArtUri;
    }

    public static Bitmap getArtworkFromFile(
            Context context, String filepath, long song_id, long album_id) {
        Bitmap bm = null;

        if (album_id < 0 && song_id < 0) {
            throw new IllegalArgumentException(
                    "Must specify an album or a song id");
        }

        try {
            if (album_id < 0) {
                Uri uri
                        = Uri.parse("content://media/external/audio/media/" + song_id + "/albumart");
                // openFileDescriptor throws FileNotFoundException when the song has no art; the
                // catch then leaves bm null.
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    bm = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                }
                if (DBG) {
                    Log.i(TAG, "getArtworkFromFile" + (album_id < 0));
                }
            } else {
                Uri sArtworkUri = changeAlbumArtUri(filepath);
                Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
                if (DBG) {
                    Log.i(TAG, "getArtworkFromFile && albumView_url = " + uri);
                }

                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    bm = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only a successful decode replaces the cached bitmap, so a failed lookup keeps the
        // previous one.
        if (null != bm) {
            mCachedBit = bm;
        }

        return bm;
    }

    /**
     * Decodes the picture embedded in the audio file itself, not the media-store art. Returns null
     * when the file has no picture or reading fails, and throws only for a null path.
     */
    public static Bitmap getIconDrawableForAudio(String filepath) {
        Bitmap bm = null;

        if (filepath == null) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filepath);
            byte[] art = retriever.getEmbeddedPicture();
            if (art != null) {
                final BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The first pass only measures the image and allocates no pixels; the second pass,
                // with the flag cleared, decodes the full image in ARGB_8888 with no sampling.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(art, 0, art.length, opt);

                opt.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeByteArray(art, 0, art.length, opt);
            }
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Converts milliseconds to mm:ss, dropping whole hours; e.g. 3725000 ms is 3725 s, 3725 % 3600
     * = 125, which gives 2 minutes and 5 seconds, "02:05".
     */
    public static String toTime(int time) {
        int second = time / 1000;

        int mm = second % 3600 / 60;

        int ss = second % 3600 % 60;

        int min = mm % 60;

        return String.format("%02d:%02d", min, ss);
    }

    /**
     * Same format from seconds; minutes wrap at 60, e.g. 3725 gives mm 62, min 2, ss 5, "02:05".
     */
    public static String toTimeSecond(int second) {

        int mm = second / 60;

        int ss = second % 60;

        int min = mm % 60;

        return String.format("%02d:%02d", min, ss);
    }

    /**
     * Divides by 1024 twice and prints two decimals, e.g. 5242880 bytes gives "5.00" and 1500000
     * gives "1.43". It uses the default locale, so the decimal separator may be a comma.
     */
    public static String formatByteToMB(long size) {
        float temp_size = (((float)size / 1024) / 1024);
        return String.format("%.2f", temp_size);
    }

    /**
     * Creates the whole SDcard path with mkdirs and makes it writable for all users (ownerOnly is
     * false). An existing folder is left as it is, failures are only logged, and the context
     * argument is not read.
     */
    public static void createTmpDir(Context context) {
        try {
            File filedir = new File(SDcard);
            if (filedir != null && !filedir.exists()) {
                filedir.mkdirs();
                filedir.setWritable(true, false);
            }
        } catch (Exception e) {
            Log.d(TAG, "createTmpDir fail");
        }
    }

    /**
     * Null in gives null out; e.g. "a/b.png" becomes URL_OF_STATIC_RESOURCE_HOST + "a/b.png",
     * while any value starting with "http", https included, is returned unchanged.
     */
    public static String getImageUrlWithNoCompress(String originUrl) {
        String imageFullUrl = null;
        if (originUrl == null) {
            Log.d(TAG, "getImageUrlWithNoCompress oriUrl == null");
            return null;
        }
        // resource has begun with http & https, so use absolute url
        if (originUrl.startsWith("http")) {
            imageFullUrl = originUrl;
        } else {
            imageFullUrl = URL_OF_STATIC_RESOURCE_HOST + originUrl;
        }
        return imageFullUrl;
    }

    /**
     * Download location for an item name: SDcard + "/" + iName + ".mp3", e.g. "Rain" maps to
     * SDcard + "/Rain.mp3". The name is used as it stands, and a null name gives null.
     */
    public static String getLocalPath(String iName) {
        String localPath = null;
        if (iName == null) {
            return null;
        }
        localPath = SDcard + "/" + iName + ".mp3";
        if (DBG) {
            Log.i("MusicItemOnlineAdapter", "~~~getLocalPath && localPath = " + localPath);
        }
        return localPath;
    }

    /**
     * An item counts as downloaded only if SDcard/iName.mp3 exists and its length equals the
     * expected size in bytes, so a partly written file reads as absent. A null iName makes
     * getLocalPath return null, and new File then throws NullPointerException.
     */
    public static boolean isInLocalMusic(String iName, long size) {
        boolean isInLocal = false;
        String path = getLocalPath(iName);
        File filedir = new File(path);
        if (filedir.exists() && filedir.length() == size) {
            isInLocal = true;
            if (DBG) {
                Log.i(TAG, "isInLocalMusic" + " = " + isInLocal + " itemName = " + iName);
            }
        } else {
            if (DBG) {
                Log.i(TAG, "isInLocalMusic" + " = " + isInLocal + " itemName = " + iName);
            }
        }
        return isInLocal;
    }

    public static long reTime() {

        return System.currentTimeMillis();

    }

    /**
     * With a path, scans just that file; with null, scans what folderScan lists in the download
     * folder, or the folder itself when that list is empty. The scanner reports each path
     * separately, so a scan of n paths can send n messages. Nothing runs when storage is not
     * mounted, and exceptions are swallowed.
     */
    public static void scanSdCard(Context mContext, String path) {
        if (DBG) {
            Log.i(TAG, "scanSdCard " + " path = " + path);
        }
        String sDStateString = Environment.getExternalStorageState();
        if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
            try {
                if (path != null) {
                    if (DBG) {
                        Log.i(TAG, "path != null");
                    }
                    MediaScannerConnection.scanFile(mContext, new String[] { path }, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    if (DBG) {
                                        Log.i(TAG, "onScanCompleted() path = " + path);
                                        Log.i(TAG, "onScanCompleted() uri = " + uri);
                                    }
                                    // The scan completes later, possibly after closeHandler has
                                    // cleared the field, so the handler is checked at callback
                                    // time.
                                    if (mHandler != null) {
                                        Message msg = new Message();
                                        msg.what = 2;
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            });
                } else {
                    if (DBG) {
                        Log.i(TAG, "path == null");
                    }

                    // scan every file of the download folder, or the folder itself when it is empty
                    String namesList[];
                    if (folderScan().length != 0) {
                        namesList = folderScan();
                    } else {
                        namesList = new String[] { SDcard };
                    }

                    if (DBG) {
                        Log.i(TAG, "namesList == " + namesList.length);
                    }

                    MediaScannerConnection.scanFile(mContext, namesList, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    if (DBG) {
                                        Log.i(TAG, "onScanCompleted() path = " + path.toString());
                                        Log.i(TAG, "onScanCompleted() uri = " + uri);
                                    }
                                    if (mHandler != null) {
                                        Message msg = new Message();
                                        msg.what = 2;
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            });

                }
            } catch (Exception e) {

            }
        }
        if (DBG) {
            Log.i(TAG, "scanSdCard()");
        }

    }

    /**
     * Asks the scanner to look at one path again. getSdCardlists uses it for entries whose file is
     * missing. Unlike scanSdCard it posts nothing to mHandler, and it does nothing for a null path
     * or unmounted storage.
     */
    public static void scanSdCardDelete(Context mContext, String path) {
        Log.i( TAG, "scanSdCard" );
        String sDStateString = Environment.getExternalStorageState();
        Log.i( TAG, "sDStateString = " + sDStateString );
        if ( sDStateString.equals( Environment.MEDIA_MOUNTED )) {
            if (path != null) {
                try {
                    Log.i( TAG, "path != null" );

                        MediaScannerConnection.scanFile( mContext, new String[]{path},null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                             public void onScanCompleted(String path, Uri uri) {
                             if (DBG) Log.i( TAG, "onScanCompleted() path = " + path );
                             if (DBG) Log.i( TAG, "onScanCompleted() uri = " + uri );
                             }
                              });
                } catch ( Exception e ) {

                }
            }
        }

    }

    /**
     * Only one handler is held; a later call replaces the earlier one.
     */
    public static void setHandler( Handler handler ) {
        mHandler = handler;
    }

    public static void closeHandler() {
        mHandler = null;
    }

    /**
     * Fills the device flags from AdapterUtils. Tablets set bIsTabletProject and take the SIM
     * answer from is3GCallTabletProject. Other devices use isSimJudgment, then set bIsMtkProject
     * from AdapterUtils.isMtkProject unless AdapterUtils.isIntelProject is true.
     */
    public static void setMsmSelect() {
        if (AdapterUtils.isTabletProject()) {
            bIsTabletProject = true;
            is3GCallTabletProject();
            if (DBG) {
                Log.d(TAG, "bIsTabletProject = " + true);
            }
        } else {
            isSimJudgment();
            if (AdapterUtils.isIntelProject()) {
                if (DBG) {
                    Log.d(TAG, "isIntelProject = " + true);
                }
            } else {
                if (AdapterUtils.isMtkProject()) {
                    bIsMtkProject = true;
                }
                if (DBG) {
                    Log.d(TAG, "isMtkProject = :" + bIsMtkProject);
                }
            }
        }
    }

    /**
     * A tablet for which AdapterUtils.is3GCallTabletProject is true counts as single SIM; any
     * other tablet counts as having no SIM.
     */
    public static void is3GCallTabletProject() {// judge whether the tablet has SIM card
        if (AdapterUtils.is3GCallTabletProject()) {
            bIsSigneSim = true;
        } else {
            bIsNoneSim = true;
        }
        if (DBG) {
            Log.d(TAG, "bIsSigneSim = " + bIsSigneSim);
        }
    }

    /**
     * Checks single, dual and none in that order and stops at the first match; when none match,
     * the flags keep their earlier values.
     */
    public static void isSimJudgment() {
        if (AdapterUtils.isSingleSimCardProject()) {// 单SIM
            bIsSigneSim = true;
        } else if (AdapterUtils.isDualSimCardProject()) {// 双SIM
            bIsSigneSim = false;
        } else if (AdapterUtils.isNoneSimCardProject()) {// 无SIM
            bIsNoneSim = true;
        }
        if (DBG) {
            Log.i(TAG, "bIsSigneSim = " + bIsSigneSim + " / bIsNoneSim = " + bIsNoneSim);
        }
    }

    /**
     * These getters return false until setMsmSelect, or one of the two judgment methods, has set
     * the flags.
     */
    public static boolean getbIsSigneSim() {
        return bIsSigneSim;
    }

    public static boolean getbIsNoneSim() {
        return bIsNoneSim;
    }

    public static boolean getbIsTabletProject() {
        return bIsTabletProject;
    }

    public static boolean getbIsMtkProject() {
        return bIsMtkProject;
    }

    /**
     * Collects the paths of regular files directly inside SDcard, in listFiles order, and returns
     * null when the folder is missing or is not a directory.
     */
    private static String[] folderScan() {
        File file = new File(SDcard);
        String[] names;
        if (file.exists() && file.isDirectory()) {
            names = new String[file.listFiles().length];
            int i = 0;

            for (File temp : file.listFiles()) {
                if (temp.isFile()) {
                    names[i] = temp.getPath().toString();
                    i++;
                }
            }
        } else {
            names = null;
        }
        return names;
    }

    // orders files newest first
    static class CompratorByLastModified implements Comparator<File> {
        public int compare(File o1, File o2) {
            // The newer file sorts first: when o1 is newer the difference is positive and -1 is
            // returned, e.g. 2000 against 1000 gives -1. Testing the sign rather than returning
            // the long difference avoids cutting it down to an int.
            long diff = o1.lastModified() - o2.lastModified();
            if (diff > 0) {
                return -1;
            } else if (diff == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Builds the new path by cutting filePath just before the first occurrence of formerName and
     * appending laterName; e.g. "/d/a.tmp" with "a.tmp" and "b.mp3" renames to "/d/b.mp3". It
     * returns the old path string, since renameTo leaves f1 unchanged. If formerName is absent,
     * indexOf gives -1 and substring throws.
     */
    public static String reName(String filePath, String formerName, String laterName) {
        String path = null;
        if (filePath != null) {
            File f1 = new File(filePath);
            final String oldpath = filePath;
            File f2 = new File(oldpath.substring(0, oldpath.indexOf(formerName)) + laterName);
            f1.renameTo(f2);
            path = f1.toString();
        }
        return path;
    }

    /**
     * Deletes rows in the external files table whose _data equals any of the given paths, with one
     * bound placeholder per path; e.g. three paths give "_data IN(?,?,?)". Null or empty input
     * returns at once, and a null context skips the delete. Only media-store rows are removed
     * here, not the files.
     */
    public static void deleteFileInMediaStore( final Context context, ArrayList< String > files) {
        if ( files == null || files.size() < 1) {
            return;
        }

        Uri uri = MediaStore.Files.getContentUri("external");
        StringBuilder where = new StringBuilder();
        where.append("?");
        // The loop adds size minus one placeholders after the first, so the number of ? marks
        // equals files.size().
        for(int k = 0; k < files.size() - 1; k++) {
            where.append(",?");
        }
        where.insert(0, MediaStore.Files.FileColumns.DATA + " IN(");
        where.append(")");

        if (context != null && !files.isEmpty()) {
            try {
                ContentResolver cr = context.getContentResolver();
                String[] selectionArgs = new String[files.size()];
                files.toArray(selectionArgs);
                if (DBG) {
                    Log.v(TAG, "deleteFileInMediaStore,delete.");
                }
                cr.delete(uri, where.toString(), selectionArgs);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

   /**
    * Only a regular file is handled: its media-store row is removed first, then the file. A
    * directory or a missing path does nothing.
    */
   public static void deleteMusic(final Context context,final String path) {
        final File file = new File(path);
        if (file.isFile()) {
            final ArrayList< String > filelist = new ArrayList< String >();
            filelist.add(path);
            deleteFileInMediaStore(context, filelist);
            file.delete();
        }
    }
}
