/*
 * Backs a list of local ringtone tracks. Each Music entry is bound to a row with title, artist,
 * duration, size and album art, plus markers for tracks that are the current default ringtone,
 * message tone or alarm. Album art loads off the UI thread: getView queues a missing position and
 * releases a semaphore permit, and a lazily started UpdateThread takes one position per permit,
 * caches a drawable and posts the position to mHandler, which updates the matching visible row.
 * Set and delete actions on the playing row go through RingDialog, a confirmation dialog and
 * MediaUtil, then report to the handler given to setHandler.
 */
package com.lenovo.themecenter.ui.list.ring;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.reflect.RingtoneManagerEx;
import com.lenovo.themecenter.util.AdapterUtils;
import com.lenovo.themecenter.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;

/**
 * Row data lives in mLists, which getView, the delete paths and the loader thread all index into;
 * getView and mHandler lock on mLists so row binding and image updates do not interleave.
 */
public class MusicItemAdapter extends BaseAdapter {

    private String TAG = "MusicItemAdapter";
    /**
     * While true, every getView call logs the bound item's path.
     */
    private boolean DBG = true;

    private Context mContext;
    /**
     * Filled by the constructor with the caller's entries, so later additions to the caller's list
     * are not seen here; entries leave only through deleteItem and the delete dialog.
     */
    private ArrayList<Music> mLists = new ArrayList<Music>();

    /**
     * Set by setPlayingItem and cleared to null whenever a delete stops playback; the row whose
     * path equals it gets the set/delete controls.
     */
    private String mCurrentPlayingPath = null;
    /**
     * Cleared to -1 together with mCurrentPlayingPath.
     */
    private int mCurrentPlayingPosition = -1;

    /**
     * While true, getView shows only cached art or the placeholder and queues no loads.
     */
    private boolean mBIsScrolling = false;

    /**
     * Every row view this adapter inflated; mHandler scans it to find the view bound to a loaded
     * position. It grows by one per inflation and is emptied only by freeRes.
     */
    private List<View> mViewList = new ArrayList<View>();
    /**
     * FIFO of positions waiting for art; each cache miss adds one entry and one permit, so a row
     * bound several times before its image is ready is queued several times.
     */
    private List<Integer> mPriUpdateItem = new ArrayList<Integer>();
    /**
     * Starts with zero permits, so UpdateThread blocks until getView or freeRes releases one; the
     * fair flag hands permits out in arrival order.
     */
    private Semaphore mSemaphore = new Semaphore(0, true);
    /**
     * Created on the first cache miss outside scrolling and never replaced.
     */
    private Thread mUpdateThread = null;
    /**
     * Set by freeRes and checked by the loader right after each acquire.
     */
    private boolean bIsUpdateThreadQuit = false;
    private LruCache<String, cacheHolder> mCache;

    /**
     * The 50 here is replaced by 32 MiB in the constructor before initCache reads it; the unit is
     * bytes because sizeOf weighs entries by bitmap byte count.
     */
    private int mBitmapCacheSize = 50;
    /**
     * Placeholder shown while a row's art is missing or loading, wrapped from the constructor's
     * defaultIcon.
     */
    public Drawable mDefaultBitmap1;
    private int mUpdatePos;

    /**
     * Bundle key carrying a row position from the loader to mHandler.
     */
    private static final String HANDLER_SET_IMAGE_POS = "set_icon_pos";

    private MusicControler mMusicControler;
    private Handler mLocalHandler;

    /**
     * Initial values only; Systeminfo replaces all four with codes from RingtoneManagerEx before
     * loadActualDefaultRingtone reads them.
     */
    public int TYPE_SMS_NOTIFI = 32;
    public int TYPE_SMS_NOTIFI_2 = 32;
    public int TYPE_RINGTONE_2G = 64;
    public int TYPE_RINGTONE = 1;

    /**
     * bIsSigneSim and bIsNoneSim suppress the second-SIM ringtone and message markers in getView.
     */
    private boolean bIsSigneSim = false;
    private boolean bIsNoneSim = false;
    private boolean bIsMtkProject = false;
    private boolean bIsTabletProject = false;

    /**
     * File paths of the current default sounds, filled by loadActualDefaultRingtone and null where
     * a URI could not be resolved. A row whose path equals one gets that marker, and deleting such
     * a file resets that default.
     */
    private String mSys_ring_path;
    private String mSys_ring_path2;
    private String mSys_msm_path;
    private String mSys_msm_path2;
    private String mSys_clock_path;
    /**
     * On row layouts, picks the single marker getView shows: 1 ringtone, 2 message tone, 4 alarm;
     * the four-argument constructor leaves 0, which shows none of them there.
     */
    private int mRingtoneType = 0;
    private RingDialog mRingDialog;
    public SelectDialog selectDialog;

    /**
     * The eight album images; getIconDrawbel picks one at random for tracks without embedded art.
     */
    private static int[] defaultBitmaps_8 = new int[] { R.drawable.ring_album_image1,
            R.drawable.ring_album_image2, R.drawable.ring_album_image3,
            R.drawable.ring_album_image4, R.drawable.ring_album_image5,
            R.drawable.ring_album_image6, R.drawable.ring_album_image7,
            R.drawable.ring_album_image8 };
    private static int size = defaultBitmaps_8.length;
    public Drawable mDefaultBitmap;
    private Bitmap mRingBitmap;

    /**
     * lastimg holds the previous pick so changeimg never returns the same index twice in a row; it
     * starts at 0.
     */
    int lastimg;
    int img;
    int nowimg;

    /**
     * Order matters: the cache size is set before initCache builds the cache, and Systeminfo sets
     * the type codes before loadActualDefaultRingtone queries them. This constructor leaves
     * mRingDialog null, so setHandler, getmRingDialog and the row buttons need the five-argument
     * form.
     */
    public MusicItemAdapter(Context context, MusicControler mc, ArrayList<Music> ms,
            Bitmap defaultIcon) {
        this.mContext = context;
        this.mMusicControler = mc;

        this.mLists.clear();
        this.mLists.addAll(ms);

        this.mUpdatePos = 0;

        // 32 * 1024 * 1024 = 33,554,432 bytes of bitmap data.
        mBitmapCacheSize = 1024 * 1024 * 32;
        mDefaultBitmap1 = new BitmapDrawable(mContext.getResources(), defaultIcon);
        this.initCache();
        this.Systeminfo();
        this.loadActualDefaultRingtone();
    }

    public MusicItemAdapter(Context context, MusicControler mc, ArrayList<Music> ms,
            Bitmap defaultIcon, int mRingtoneType) {
        // Runs the four-argument setup first, then builds the RingDialog for the given type.
        this(context, mc, ms, defaultIcon);

        this.mRingtoneType = mRingtoneType;
        this.mRingDialog = new RingDialog(mContext, this.mRingtoneType);
    }

    /**
     * Also forwards the handler to RingDialog. callMeDataSetChanged sends to this handler, so it
     * must be set before any delete is confirmed.
     */
    public void setHandler(Handler handler) {
        mLocalHandler = handler;
        mRingDialog.setLocalHandler(mLocalHandler);
    }

    public SelectDialog getmRingDialog() {
        return mRingDialog.getSelectDialog();
    }

    /**
     * Runs MediaUtil.setMsmSelect first, then copies the type codes and the SIM and device flags
     * that getView and loadActualDefaultRingtone depend on.
     */
    private void Systeminfo() {
        MediaUtil.setMsmSelect();
        TYPE_RINGTONE = RingtoneManagerEx.getTYPE_RINGTONE(mContext);
        TYPE_RINGTONE_2G = RingtoneManagerEx.getTYPE_RINGTONE_2(mContext);
        TYPE_SMS_NOTIFI = RingtoneManagerEx.getTYPE_SMS_NOTIFI(mContext);
        TYPE_SMS_NOTIFI_2 = RingtoneManagerEx.getTYPE_SMS_NOTIFI_2(mContext);
        bIsSigneSim = MediaUtil.getbIsSigneSim();
        bIsNoneSim = MediaUtil.getbIsNoneSim();
        bIsMtkProject = MediaUtil.getbIsMtkProject();
        bIsTabletProject = MediaUtil.getbIsTabletProject();
    }

    /**
     * Decodes a fresh bitmap for a random image on each call and replaces mDefaultBitmap, so each
     * track without embedded art gets its own drawable that cache eviction can release without
     * touching other rows.
     */
    public void defaultBitmapsChange() {
        int imgs = changeimg();
        mRingBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                defaultBitmaps_8[imgs]);
        mDefaultBitmap = new BitmapDrawable(mContext.getResources(), mRingBitmap);

    }

    /**
     * Draws an index from 0 to 7 and recurses until it differs from lastimg. Example: lastimg is 0
     * and the draws are 0, then 5; the 0 triggers a retry, 5 is recorded and returned, and the
     * next call cannot return 5.
     */
    public int changeimg() {
        Random rand = new Random();
        img = rand.nextInt(size);
        nowimg = img;

        if (lastimg != nowimg) {
            lastimg = nowimg;
            return nowimg;
        } else {
            return changeimg();
        }
    }

    public int listSize() {
        return mLists.size();
    }

    /**
     * Builds the cache only once; synchronized so concurrent calls cannot create two.
     */
    private synchronized void initCache() {
        if (mCache == null) {
            mCache = new LruCache<String, cacheHolder>(mBitmapCacheSize) {
                // Weighs an entry by its bitmap's byte count; a 200x200 ARGB_8888 bitmap counts
                // 200 * 200 * 4 = 160,000 bytes. A null drawable, or any exception such as a
                // drawable that is not a BitmapDrawable, weighs 0.
                protected int sizeOf(String key, cacheHolder value) {
                    int initCacheSize = 0;
                    try {
                        if (value.drawable != null) {
                            initCacheSize += (((BitmapDrawable) value.drawable).getBitmap()
                                    .getByteCount());
                        }
                    } catch (Exception e) {
                    }
                    return initCacheSize;
                }

                // Called on eviction, replacement, removal and evictAll; it hands the old bitmap
                // to BitmapUtils.releaseBitmap and swallows any error.
                protected void entryRemoved(boolean evicted, String key, cacheHolder oldValue,
                        cacheHolder newValue) {
                    try {
                        if (oldValue.drawable != null) {
                            BitmapUtils.releaseBitmap((BitmapDrawable) oldValue.drawable);
                        }

                    } catch (Exception e) {
                    }
                }
            };
        }
    }

    /**
     * Resolves the URIs of the two ringtone types, the two message types and the alarm into file
     * paths. It is public, so callers can re-run it after the defaults change and then redraw the
     * list.
     */
    public void loadActualDefaultRingtone() {
        Uri sys_ring_uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, TYPE_RINGTONE);
        Uri sys_ring_uri2 = RingtoneManager.getActualDefaultRingtoneUri(mContext, TYPE_RINGTONE_2G);
        Uri sys_msm_uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, TYPE_SMS_NOTIFI);
        Uri sys_msm_uri2 = RingtoneManager
                .getActualDefaultRingtoneUri(mContext, TYPE_SMS_NOTIFI_2);
        Uri sys_clock_uri = RingtoneManager.getActualDefaultRingtoneUri(mContext,
                RingtoneManager.TYPE_ALARM);

        mSys_ring_path = getInternalMediaPath(sys_ring_uri);
        mSys_ring_path2 = getInternalMediaPath(sys_ring_uri2);
        mSys_msm_path = getInternalMediaPath(sys_msm_uri);
        mSys_msm_path2 = getInternalMediaPath(sys_msm_uri2);
        mSys_clock_path = getInternalMediaPath(sys_clock_uri);

    }

    /**
     * Only records the row; call notifyDataSetChanged afterwards so the set/delete controls move
     * to it.
     */
    public void setPlayingItem(String path, int position) {
        mCurrentPlayingPath = path;
        mCurrentPlayingPosition = position;
    }

    public MusicControler getMusicControler() {
        return mMusicControler;
    }

    /**
     * Rows bound while this is true keep the placeholder until they are bound again with it false.
     */
    public void setIsScrolling(boolean b) {
        mBIsScrolling = b;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists != null ? mLists.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null for a position outside the list. The whole body runs under the mLists lock,
     * which mHandler also takes before changing row images.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Replaced by the view's tag when convertView is reused.
        ViewHolder holder = new ViewHolder();
        synchronized (mLists) {
            if (position >= 0 && position < mLists.size()) {
            } else {
                return null;
            }

            Music currentItem = mLists.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.ring_local_item, null);
                holder.ring_artist = (TextView) convertView.findViewById(R.id.artist);
                holder.ring_name = (TextView) convertView.findViewById(R.id.name);
                holder.ring_time = (TextView) convertView.findViewById(R.id.time);
                holder.ring_size = (TextView) convertView.findViewById(R.id.size);
                holder.album_Image = (ImageView) convertView.findViewById(R.id.album_Image);
                holder.ring_view = (ImageView) convertView.findViewById(R.id.ring_view);
                holder.ring_view2 = (ImageView) convertView.findViewById(R.id.ring_view2);
                holder.msm_view = (ImageView) convertView.findViewById(R.id.msm_view);
                holder.msm_view2 = (ImageView) convertView.findViewById(R.id.msm_view2);
                holder.clock_view = (ImageView) convertView.findViewById(R.id.clock_view);
                holder.ring_function = (LinearLayout) convertView.findViewById(R.id.ring_function);
                holder.set_delete_layout = (RelativeLayout) convertView
                        .findViewById(R.id.set_delete_layout);
                holder.ring_set_delete_anim = (FrameLayout) convertView
                        .findViewById(R.id.ring_set_delete_anim);
                holder.set_layout = (RelativeLayout) convertView.findViewById(R.id.set_layout);
                holder.delete_layout = (RelativeLayout) convertView
                        .findViewById(R.id.delete_layout);
                // On row layouts, the set/delete area and the function bar are cut to half width
                // and the delete button is hidden, leaving only set. This happens at inflation, so
                // each view is halved once.
                if (AdapterUtils.isRowProject()) {
                    ViewGroup.LayoutParams ring_set_delete_anim_layoutParams = holder.ring_set_delete_anim
                            .getLayoutParams();
                    ring_set_delete_anim_layoutParams.width /= 2;
                    holder.ring_set_delete_anim.setLayoutParams(ring_set_delete_anim_layoutParams);

                    RelativeLayout.LayoutParams func_layout_layoutParams = (RelativeLayout.LayoutParams) holder.ring_function
                            .getLayoutParams();
                    func_layout_layoutParams.width /= 2;
                    holder.ring_function.setLayoutParams(func_layout_layoutParams);
                    holder.delete_layout.setVisibility(View.GONE);
                }
                convertView.setTag(holder);
                // Registered so mHandler can find this view later through holder.pos.
                mViewList.add(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (currentItem == null) {
                holder.ring_name.setVisibility(View.VISIBLE);
                holder.album_Image.setImageResource(R.drawable.nine_patch_icn);
            } else {
                cacheHolder cache = null;
                if (currentItem.getPath() != null) {

                    if (DBG)
                        Log.i(TAG, "currentItem.getPath() =" + currentItem.getPath());
                    // Here the cache is looked up by the item's path.
                    cache = mCache.get(currentItem.getPath());
                } else {
                    if (DBG)
                        Log.i(TAG, "currentItem.getPath() = null");
                }
                // When not scrolling, a miss shows the placeholder and queues the position; when
                // scrolling, a miss only shows the placeholder.
                if (!mBIsScrolling) {
                    Drawable currentIcon = cache != null ? cache.drawable : null;

                    if (currentIcon != null) {
                        if (holder != null && holder.album_Image != null)
                            holder.album_Image.setImageDrawable(currentIcon);
                    } else {
                        if (holder != null && holder.album_Image != null)
                            holder.album_Image.setImageDrawable(mDefaultBitmap1);
                        // queue the position for the background icon loader
                        synchronized (mPriUpdateItem) {
                            // Adding one permit per queued position keeps the loader's acquires
                            // matched to queue entries, and the null check starts the thread only
                            // once.
                            mPriUpdateItem.add(position);
                            mSemaphore.release();
                            if (mUpdateThread == null) {
                                mUpdateThread = new Thread(new UpdateThread());
                                mUpdateThread.setPriority(Thread.MIN_PRIORITY);
                                mUpdateThread.start();
                            }
                        }
                    }

                } else {
                    Drawable currentIcon = cache != null ? cache.drawable : null;

                    if (currentIcon != null) {
                        if (holder != null && holder.album_Image != null)
                            holder.album_Image.setImageDrawable(currentIcon);
                    } else {
                        if (holder != null && holder.album_Image != null)
                            holder.album_Image.setImageDrawable(mDefaultBitmap1);
                    }
                }
            }
            if (holder != null) {
                // Records the position this possibly reused view now shows, so mHandler updates
                // only rows still bound to a loaded position.
                holder.pos = position;
            }

            final Music musicItem = mLists.get(position); // reload

            if (musicItem != null) {
                boolean isRingPath = false;
                boolean isMsgPath = false;
                boolean isClockPath = false;
                boolean isCurrentPlaying = false;
                if (musicItem.getPath() != null && musicItem.getPath().equals(mSys_ring_path)) {
                    isRingPath = true;
                }

                if (musicItem.getPath() != null && musicItem.getPath().equals(mSys_msm_path)) {
                    isMsgPath = true;
                }

                if (musicItem.getPath() != null && musicItem.getPath().equals(mSys_clock_path)) {
                    isClockPath = true;
                }

                if (musicItem.getPath() != null && musicItem.getPath().equals(mCurrentPlayingPath)) {
                    isCurrentPlaying = true;
                }

                // Row layouts show only the marker for mRingtoneType; other layouts update all
                // markers.
                if (AdapterUtils.isRowProject()) {
                    switch (mRingtoneType) {
                        case 1:
                            boolean isRingPath2 = false;
                            // The second-SIM marker applies only when a second default path exists
                            // and the device is neither single-SIM nor SIM-less; in that case the
                            // first marker switches to the ring_view1 image.
                            if (mSys_ring_path2 != null && !bIsSigneSim && !bIsNoneSim) {
                                if (musicItem.getPath() != null
                                        && musicItem.getPath().equals(mSys_ring_path2)) {
                                    isRingPath2 = true;
                                }
                                holder.ring_view2.setVisibility(isRingPath2 ? View.VISIBLE
                                        : View.GONE);
                                holder.ring_view.setImageResource(R.drawable.ring_view1);
                            }
                            holder.ring_view
                                    .setVisibility(isRingPath ? View.VISIBLE : View.GONE);
                            break;
                        case 2:
                            boolean isMsgPath2 = false;
                            if (mSys_msm_path2 != null && !bIsSigneSim && !bIsNoneSim) {
                                if (musicItem.getPath() != null
                                        && musicItem.getPath().equals(mSys_msm_path2)) {
                                    isMsgPath2 = true;
                                }
                                holder.msm_view2.setVisibility(isMsgPath2 ? View.VISIBLE
                                        : View.GONE);
                                holder.msm_view.setImageResource(R.drawable.ring_msm_view1);
                            }
                            holder.msm_view.setVisibility(isMsgPath ? View.VISIBLE : View.GONE);
                            break;
                        case 4:
                            holder.clock_view.setVisibility(isClockPath ? View.VISIBLE : View.GONE);
                            break;
                    }
                } else {
                    boolean isRingPath2 = false;
                    if (mSys_ring_path2 != null && !bIsSigneSim && !bIsNoneSim) {
                        if (musicItem.getPath() != null
                                && musicItem.getPath().equals(mSys_ring_path2)) {
                            isRingPath2 = true;
                        }
                        holder.ring_view2.setVisibility(isRingPath2 ? View.VISIBLE : View.GONE);
                        holder.ring_view.setImageResource(R.drawable.ring_view1);
                    }

                    boolean isMsgPath2 = false;
                    if (mSys_msm_path2 != null && !bIsSigneSim && !bIsNoneSim) {
                        if (musicItem.getPath() != null
                                && musicItem.getPath().equals(mSys_msm_path2)) {
                            isMsgPath2 = true;
                        }
                        holder.msm_view2.setVisibility(isMsgPath2 ? View.VISIBLE : View.GONE);
                        holder.msm_view.setImageResource(R.drawable.ring_msm_view1);
                    }
                    holder.ring_view.setVisibility(isRingPath ? View.VISIBLE : View.GONE);
                    holder.msm_view.setVisibility(isMsgPath ? View.VISIBLE : View.GONE);
                    holder.clock_view.setVisibility(isClockPath ? View.VISIBLE : View.GONE);
                }

                // Only the row whose path equals mCurrentPlayingPath shows the set/delete controls
                // and the function bar.
                holder.set_delete_layout.setVisibility(isCurrentPlaying ? View.VISIBLE : View.GONE);
                holder.ring_set_delete_anim.setVisibility(isCurrentPlaying ? View.VISIBLE
                        : View.GONE);
                holder.ring_function.setVisibility(isCurrentPlaying ? View.VISIBLE : View.GONE);

                holder.ring_name.setText(musicItem.getTitle());
                holder.ring_artist.setText(musicItem.getSinger());
                // getTime is truncated to int before MediaUtil.toTime formats it.
                holder.ring_time.setText(MediaUtil.toTime((int) musicItem.getTime()));
                holder.ring_size.setText(MediaUtil.formatByteToMB(musicItem.getSize()) + "MB");

                holder.set_layout.setClickable(true);
                holder.delete_layout.setClickable(true);

                // Passes the controller to RingDialog, then opens its selector for this track's
                // path.
                holder.set_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String path = musicItem.getPath();
                        mRingDialog.setMusicControler(mMusicControler);
                        mRingDialog.showMediaSelectDialog(path);
                    }
                });

                holder.delete_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String path = musicItem.getPath();
                        // Only files under MediaUtil.SDcard can be deleted, and only after
                        // confirmation. Any other path stops playback, shows the
                        // ring_system_preferences toast when a controller exists and redraws
                        // without deleting.
                        if (path.startsWith(MediaUtil.SDcard)) {
                            showDeleteMeidaDialog(position, path);
                        } else {
                            mCurrentPlayingPath = null;
                            mCurrentPlayingPosition = -1;
                            if (mMusicControler != null) {
                                mMusicControler.stopMusic(7);
                                Toast.makeText(mContext, R.string.ring_system_preferences,
                                        Toast.LENGTH_SHORT).show();
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

            }
            return convertView;
        }
    }

    /**
     * Views of one inflated row, stored as the row's tag; pos is the list position last bound to
     * it.
     */
    private class ViewHolder {
        private TextView ring_name;
        private TextView ring_artist;
        private TextView ring_time;
        private TextView ring_size;
        private ImageView ring_view;
        private ImageView ring_view2;
        private ImageView msm_view;
        private ImageView msm_view2;
        private ImageView clock_view;
        private RelativeLayout delete_layout;
        private RelativeLayout set_delete_layout;
        private FrameLayout ring_set_delete_anim;
        private RelativeLayout set_layout;
        private ImageView album_Image;
        public LinearLayout ring_function;
        public int pos;
    }

    /**
     * On confirm, it removes the entry at the captured position, clears the playing row, stops
     * playback, deletes the file and its DB record, resets any default that used the path and
     * sends the refresh message. The position was captured when getView built the listener.
     */
    private void showDeleteMeidaDialog(final int position, final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.delete_dialog);
        builder.setMessage(R.string.delete_dialog_info_msg);
        builder.setPositiveButton(R.string.delete_dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mLists.remove(position);
                        mCurrentPlayingPath = null;
                        mCurrentPlayingPosition = -1;
                        if (mMusicControler != null) {
                            mMusicControler.stopMusic(7);
                        }
                        delMusic(path);
                        ifDeleteSystemRing(path);
                        callMeDataSetChanged();
                    }
                });
        builder.setNegativeButton(R.string.delete_dialog_cancel, null);
        builder.create();
        builder.show();
    }

    /**
     * Deletes the file through MediaUtil, then the matching record through MusicInfoProvider.
     */
    protected void delMusic(String path) {
        MusicInfoProvider helper = new MusicInfoProvider(mContext);
        MediaUtil.deleteMusic(mContext, path);
        helper.delRingDB(path);
    }

    /**
     * Compares the deleted path with each resolved default and calls RingDialog.setVoice with the
     * matching MediaUtil default and index 0 to 4, in the order ring, second ring, message, second
     * message, alarm; one path can match several. It ends by sending the refresh message, so a
     * confirmed dialog delete sends it twice.
     */
    protected void ifDeleteSystemRing(String path) {
        if (path.equals(mSys_ring_path)) {
            mRingDialog.setVoice(MediaUtil.Ring_Default, 0, true);
        }

        if (path.equals(mSys_ring_path2)) {
            mRingDialog.setVoice(MediaUtil.Ring_Default, 1, true);
        }

        if (path.equals(mSys_msm_path)) {
            mRingDialog.setVoice(MediaUtil.Msm_Default, 2, true);
        }

        if (path.equals(mSys_msm_path2)) {
            mRingDialog.setVoice(MediaUtil.Msm_Default, 3, true);
        }

        if (path.equals(mSys_clock_path)) {
            mRingDialog.setVoice(MediaUtil.Clock_Default, 4, true);
        }
        callMeDataSetChanged();
    }

    /**
     * Sends what = 4 to the handler from setHandler; mLocalHandler stays null until setHandler
     * runs.
     */
    private void callMeDataSetChanged() {
        Message msg = new Message();
        msg.what = 4;
        mLocalHandler.sendMessage(msg);

    }

    /**
     * Queries the URI for _ID, DATA and SIZE and returns the DATA path of the first row. No row,
     * or any exception, which is logged, gives null, and the cursor is closed in every case.
     */
    private String getInternalMediaPath(Uri uri) {
        Cursor cursor = null;
        String mCurrentPath = null;

        try {
            String[] find = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.SIZE };
            cursor = mContext.getContentResolver().query(uri, find, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                mCurrentPath = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA));
            }
        } catch (Exception e) {
            Log.d(TAG, "getInternalMediaPath e" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mCurrentPath;
    }

    /**
     * Loader loop: block for a permit, return if freeRes set the quit flag, otherwise take the
     * oldest queued position under the queue lock and load its item. A permit with an empty queue
     * or an out-of-range position loads nothing, and InterruptedException ends the thread.
     */
    class UpdateThread implements Runnable {
        public void run() {
            try {
                while (true) {
                    int pos = -1;
                    Music myItem = null;

                    // mUpdatePos is 0 and serves only as a starting value; pos is replaced when
                    // the queue has an entry, and nothing loads without an item.
                    pos = mUpdatePos;

                    mSemaphore.acquire();
                    if (bIsUpdateThreadQuit) {
                        return;
                    }
                    synchronized (mPriUpdateItem) {
                        if (mPriUpdateItem.size() > 0) {
                            pos = mPriUpdateItem.get(0);

                            if (pos >= 0 && pos < mLists.size()) {
                                myItem = mLists.get(pos);
                            }
                            mPriUpdateItem.remove(0);

                        }
                    }

                    if (myItem != null) {
                        doUpdate(myItem, pos);
                    }
                }
            } catch (InterruptedException e) {
            }
        }

        /**
         * Skips items already cached under getCompleteText. Otherwise it builds the drawable,
         * caches it under that key and posts the position to mHandler; any exception is printed
         * and nothing is posted.
         */
        private void doUpdate(final Music localPic, final int position) {
            if (mCache.get(localPic.getCompleteText()) == null) {
                try {
                    Bundle localBundle = new Bundle();
                    cacheHolder cache = getIconDrawbel(localPic);
                    mCache.put(localPic.getCompleteText(), cache);
                    localBundle.putInt(HANDLER_SET_IMAGE_POS, position);
                    Message localMessage = mHandler.obtainMessage();
                    localMessage.setData(localBundle);
                    mHandler.sendMessage(localMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the adapter.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int pos = msg.getData().getInt(HANDLER_SET_IMAGE_POS);
            // Drops positions past the end; a position equal to getCount passes here and is
            // dropped by the size check inside the loop.
            if (pos > getCount())
                return;

            synchronized (mLists) {
                for (int i = 0; i < mViewList.size(); i++) {
                    ViewHolder holder = (ViewHolder) mViewList.get(i).getTag();
                    // Only views whose holder.pos still equals the loaded position are updated;
                    // recycled rows now showing another item are left alone.
                    if (pos == Integer.valueOf(holder.pos)) {
                        if (pos < mLists.size()) {
                            Music currentItem = mLists.get(pos);
                            if (mCache == null || currentItem == null) {
                                return;
                            }

                            // Uses the getCompleteText key that doUpdate stored under; a missing
                            // entry sets a null drawable, which clears the image.
                            cacheHolder cache = mCache.get(currentItem.getCompleteText());
                            Drawable currentIcon = cache != null ? cache.drawable : null;

                            holder.album_Image.setImageDrawable(currentIcon);
                        }
                    }
                }

            }

        }
    };

    /**
     * Cache entry: drawable is the album art, and text is the track path for embedded art or null
     * for a random default.
     */
    public final class cacheHolder {
        public Drawable drawable;
        public String text;
        public long albumId;
        public String resId;
    }

    /**
     * Dynamic items first try art extracted from the file by MediaUtil.getIconDrawableForAudio. If
     * that returns null, or the item is not dynamic, a new random default image comes from
     * defaultBitmapsChange and text stays null.
     */
    public cacheHolder getIconDrawbel(Music item) {
        String text = null;
        cacheHolder ch = new cacheHolder();
        if (item.isDynamic()) {
            Bitmap bm2 = MediaUtil.getIconDrawableForAudio(item.getPath());
            BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), bm2);
            if (bm2 != null) {
                ch.drawable = bd;
                ch.text = item.getPath();
                return ch;
            }

        }
        defaultBitmapsChange();
        Drawable currentIcon = mDefaultBitmap;
        try {
            ch.drawable = currentIcon;
            ch.text = text;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ch;

    }

    /**
     * evictAll runs entryRemoved for every entry, releasing their bitmaps. The quit flag is then
     * set and one permit released, so a loader blocked in acquire wakes and returns.
     */
    public void freeRes() {
        if (mCache != null) {
            mCache.evictAll();
        }
        mViewList.clear();
        mDefaultBitmap = null;
        mDefaultBitmap1 = null;

        bIsUpdateThreadQuit = true;
        mSemaphore.release();
    }

    /**
     * Deletes without confirmation: it removes the entry, redraws, clears the playing row, stops
     * playback and deletes the file and DB record. Unlike the dialog path, it neither resets
     * defaults nor sends the handler message.
     */
    public void deleteItem(int p, String path) {
        mLists.remove(p);
        notifyDataSetChanged();
        mCurrentPlayingPath = null;
        mCurrentPlayingPosition = -1;
        if (mMusicControler != null) {
            mMusicControler.stopMusic(7);
        }
        delMusic(path);
    }
}
