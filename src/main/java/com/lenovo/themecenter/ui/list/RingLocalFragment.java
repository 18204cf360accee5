/*
 * Shows the local ringtones of one type in a list, previews the clicked one and keeps a ring
 * database in step with the files on the SD card. onCreateView inflates the layout and gives
 * mLocalHandler to MediaUtil. onActivityCreated wires the widgets and sends MSG_FINISH, so
 * mRunnable later builds the list through setListData. Each onResume sends MSG_SHUASHUA, which
 * runs upData on a new thread to reconcile database rows with card files. Sound is not played
 * here: playMusic and stopMusic send a "CMD" code to MyMediaPlayerService, while the fragment
 * tracks the playing path, row position and row animation.
 */
package com.lenovo.themecenter.ui.list;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lenovo.themecenter.BaseFragment;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.list.ring.MediaUtil;
import com.lenovo.themecenter.ui.list.ring.Music;
import com.lenovo.themecenter.ui.list.ring.MusicControler;
import com.lenovo.themecenter.ui.list.ring.MusicInfoProvider;
import com.lenovo.themecenter.ui.list.ring.MusicItemAdapter;
import com.lenovo.themecenter.ui.list.ring.MyMediaPlayerService;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements MusicControler by forwarding play and stop requests to MyMediaPlayerService;
 * setListData passes this instance to each new MusicItemAdapter together with mLocalHandler.
 */
public class RingLocalFragment extends BaseFragment implements MusicControler  {


    private String TAG = "RingLocalFragment";
    private boolean DBG = true;

    private View mEntireView;
    private Context mContext;
    private BroadcastReceiver mReceiver;
    private ListView listview;

    /**
     * The same list object is handed to the adapter in setListData, and onItemClick indexes it
     * with the clicked position, so the two must be replaced together.
     */
    public ArrayList<Music> lists = null;
    MusicItemAdapter mMusicItemAdapter;
    /**
     * True while the last clicked path counts as playing and its row shows the entry animation; a
     * second click on the same path stops it, and focus changes and dataSetChange clear it.
     */
    private boolean mBPlayPicture = false;
    /**
     * Set while the list is being dragged or flung; stopPlayingAnimation does nothing while it is
     * set.
     */
    private boolean mBIsScrolling = false;
    /**
     * Set only while mRunnable runs; MSG_FINISH posts a new load only when it is false.
     */
    private boolean mIsBusying = false;
    /**
     * -1 means no row has been clicked yet, and stopPlayingAnimation returns at once for it.
     */
    private int mLastPlayingPosition = -1;
    /**
     * Starts as null, so the first click on an existing file always takes the new-path branch in
     * isDeledMusicPath; stopping does not reset it.
     */
    private String mLastPlayingPath = null;

    public int scrollStates;

    /**
     * Slides the row's set/delete panel in from 100 pixels to the right and back out; durations
     * and interpolators are set in initAnimation.
     */
    TranslateAnimation mTranslateAnimationEnter = new TranslateAnimation(100,0,0,0);
    TranslateAnimation mTranslateAnimationOut= new TranslateAnimation(0,100,0,0);
    AlphaAnimation mAlphaAnimationEnter = new AlphaAnimation(0, 1);
    AlphaAnimation mAlphaAnimationOut = new AlphaAnimation(1, 0);

    long TimeStart = 0;

    private LinearLayout import_description;

    private View mLoadingView;

    private LinearLayout mFooterLayout;

    private Bitmap defaultBitmap;

    private AudioManager mAudioManager;
    /**
     * Ringtone category passed to MediaUtil.getlists and to the adapter; it stays 0 when the
     * no-argument constructor is used.
     */
    private int mRingtoneType = 0;

    /**
     * What codes mLocalHandler acts on; MSG_LOG has no case there and falls to the default branch.
     */
    public static final int MSG_SHUASHUA = 0x01;
    public static final int MSG_FINISH = 0x02;
    public static final int MSG_LOG = 0x03;
    public static final int MSG_DATASETCHANGED = 0x04;
    public static final int MSG_DATASETCHANGED_ONLINE = 0x05;
    public RingLocalFragment(){};
    public RingLocalFragment(int mRingtoneType){
        this.mRingtoneType = mRingtoneType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // currentThreadTimeMillis counts only the time this thread has spent running, not elapsed
        // wall-clock time.
        TimeStart = SystemClock.currentThreadTimeMillis();
        mEntireView = inflater.inflate(R.layout.ring_listviewactivity, container, false);
        mContext = getActivity();
        MediaUtil.createTmpDir(mContext);
        // MediaUtil keeps this handler until onDestroy calls closeHandler.
        MediaUtil.setHandler(mLocalHandler);
        return mEntireView;
    }

    private void initWidget(){
        listview=(ListView) mEntireView.findViewById(R.id.ring_listView);
        import_description = (LinearLayout) mEntireView.findViewById(R.id.import_description);
        mLoadingView = mEntireView.findViewById(R.id.loading_container);
        // Stays visible until mRunnable or refreshData has installed an adapter.
        mLoadingView.setVisibility(View.VISIBLE);
        mFooterLayout = (LinearLayout) mEntireView.findViewById(R.id.theme_list_footer);
        mFooterLayout.setVisibility(View.GONE);
    }
    private void initAnimation(){
        mTranslateAnimationEnter.setDuration(400);
        mTranslateAnimationOut.setDuration(400);
        mAlphaAnimationEnter.setDuration(250);
        mAlphaAnimationOut.setDuration(250);
        mTranslateAnimationEnter.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.overshoot_interpolator));
        mTranslateAnimationOut.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.anticipate_interpolator));
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWidget();
        initAnimation();
        // An adapter is present here only if this instance built a list for an earlier view; its
        // resources are freed before the next load replaces it.
        if(mMusicItemAdapter != null)
            mMusicItemAdapter.freeRes();
        // The load is queued instead of run inline, so setListData runs on the handler's looper
        // after this method returns and sees the listeners and defaultBitmap set below.
        mLocalHandler.sendEmptyMessage(MSG_FINISH);
        listview.setOnItemClickListener(mOnItemClickListener);
        listview.setOnScrollListener(onScrollListener);

        import_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImportDescriptionDialog();
            }
        });

        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nine_patch_icn);
    }


    /**
     * The OK listener is empty; the dialog's own button handling closes it.
     */
    private void showImportDescriptionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.ring_import_description);
        builder.setMessage(R.string.ring_import_description_info);
        builder.setPositiveButton(R.string.delete_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Each call replaces both lists and the adapter with new objects; it touches the ListView, so
     * it must run on the UI thread, as it does from mRunnable, dataSetChange and refreshData.
     */
    private void setListData(){
        lists = MediaUtil.getlists(mContext, mRingtoneType);
        mMusicItemAdapter = new MusicItemAdapter(mContext, this, lists, defaultBitmap, mRingtoneType);
        mMusicItemAdapter.setHandler(mLocalHandler);
        listview.setAdapter(mMusicItemAdapter);


    }
    /**
     * When the database has no rows it seeds them from the SD card and system lists, but still
     * returns the null it read.
     */
    private ArrayList<Music> returnLists(){
        MusicInfoProvider helper = new MusicInfoProvider(mContext);
        ArrayList<Music> musicList = helper.queryAllRingList();
        if(musicList == null){
            helper.fillInNewestRingInfo(MediaUtil.getSdCardlists(mContext));
            helper.fillInSystemRingInfo(MediaUtil.getSystemlists(mContext));
            Log.i(TAG, "setListData,musicList = MediaUtil.getlists(mContext)");
        }else{
            Log.i(TAG, "setListData,lists.size = " + musicList.size());
        }
        return musicList;
    }

    /**
     * Runs the sync off the UI thread; any exception, including a null list from the database
     * query, is printed and ends the sync with whatever was already written.
     */
    private void ThreadUpData(){

        new Thread(){
            @Override
            public void run() {
                try {
                    upData();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }


    // Syncs the ring database with the ringtones currently found on the SD card.
    private void upData(){

        // Thread CPU time, so the logged duration leaves out time spent blocked on I/O.
        long musicUpDataTimeStart = SystemClock.currentThreadTimeMillis();

        MusicInfoProvider helper = new MusicInfoProvider(mContext);
        ArrayList<Music> sdMusicList = helper.querySDRingList();
        Log.i(TAG, "sdMusicList = " + sdMusicList);
        ArrayList<Music> MediaList = MediaUtil.getSdCardlists(mContext);
        Log.i(TAG, "MediaList = " + MediaList);
        // cardList must keep the full card list for the second step, because MediaList is trimmed
        // in place below.
        ArrayList<Music> cardList = MediaList;

        // Example: database rows {a, b}, card files {b, c}; MediaList is trimmed to {c}, the new
        // file, and goes to fillChangeRingInfo. Matching uses Music.equals.
        if(sdMusicList.size() != 0){
            cardList = new ArrayList<Music>(MediaList);
            MediaList.removeAll(sdMusicList);
            if(MediaList.size() != 0){
                helper.fillChangeRingInfo(MediaList);
                Log.i(TAG, "fillChangeRingInfo MediaList = " + MediaList);
            }
        }else{
            // With no SD rows in the database the whole card list is written as newest entries,
            // and the removal step below is skipped.
            helper.fillInNewestRingInfo(MediaList);
            Log.i(TAG, "fillInNewestRingInfo MediaList = " + MediaList);
        }

        // Continuing the example: sdMusicList minus the card list leaves {a}, a row with no
        // matching card entry.
        if(sdMusicList.size() != 0){

            sdMusicList.removeAll(cardList);
            for(Music m : sdMusicList){
                File file = new File(m.path);
                // A stale row whose file still exists goes to MediaUtil.scanSdCardDelete; a row
                // whose file is gone is deleted from the database.
                if(file != null && file.exists() && !file.isDirectory()){
                    MediaUtil.scanSdCardDelete(mContext, m.path);
                }else{
                    helper.delRingDB(m.path);
                    Log.i(TAG, "delRingDB sdMusicList = " + sdMusicList);
                }
            }
        }

        long musicUpDataTimeEnd = SystemClock.currentThreadTimeMillis() - musicUpDataTimeStart;
        Log.i(TAG, "musicUpDataTimeEnd = " + musicUpDataTimeEnd + " MS");
    }


    /**
     * Created at field initialisation, so it runs on the looper of the thread that built the
     * fragment; MediaUtil and the adapter also receive it.
     */
    private Handler mLocalHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_SHUASHUA:
                    ThreadUpData();
                    break;
                case MSG_FINISH:
                    Log.d(TAG, " Donwload finish!!!!!");
                    if(!mIsBusying){
                        // Removing before posting collapses repeated MSG_FINISH messages into a
                        // single pending load.
                        mLocalHandler.removeCallbacks(mRunnable);
                        mLocalHandler.post(mRunnable);
                    }
                    break;
                case MSG_DATASETCHANGED:
                    // 3 keeps the current list, while 4 below reloads it through setListData.
                    dataSetChange(3);
                    break;
                case MSG_DATASETCHANGED_ONLINE:
                    dataSetChange(4);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Loads the list and hides the loading view, with mIsBusying set for the duration of the load.
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            mIsBusying = true;
            setListData();
            mLoadingView.setVisibility(View.INVISIBLE);
            Log.i(TAG, "mRunnable");
            mIsBusying = false;
        }
    };
    /**
     * Cancels any running entry animations first so a quick repeat click restarts them from the
     * beginning. The row must contain all three ids; a missing one throws, and isDeledMusicPath's
     * catch ends the click.
     */
    private void startPlayingAnimation(View view){
        if (mTranslateAnimationEnter != null && mAlphaAnimationEnter != null) {
            mAlphaAnimationEnter.cancel();
            mTranslateAnimationEnter.cancel();
        }
        if (view == null || mTranslateAnimationEnter == null)
            return;
        LinearLayout ring_function = (LinearLayout) view.findViewById(R.id.ring_function);
        RelativeLayout AlphaAnim = (RelativeLayout) view.findViewById(R.id.set_delete_layout);
        FrameLayout TranslateAnim = (FrameLayout) view.findViewById(R.id.ring_set_delete_anim);
        AlphaAnim.setVisibility(View.VISIBLE);
        AlphaAnim.startAnimation(mAlphaAnimationEnter);
        TranslateAnim.setVisibility(View.VISIBLE);
        TranslateAnim.startAnimation(mTranslateAnimationEnter);
        ring_function.setVisibility(View.VISIBLE);
    }
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position,
                                long id) {
            // Focus is requested on every click, including one that would stop playback; without a
            // granted result the click is ignored.
            int result = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            Music music = lists.get(position);
            String path = music.getPath();
            Log.i(TAG, "requestAudioFocus path is : " + path + " result is : " + result);
            if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                isDeledMusicPath(path, adapter, v, position);
            }

        }
    };

    // Plays or stops the clicked ringtone; removes the item if its file no longer exists.
    protected void isDeledMusicPath(String path, AdapterView<?> adapter, View v, int position) {
        try{
            File filedir = new File(path);
            // A missing file only removes the row through the adapter; the playing path, position
            // and flag are left as they were.
            if(filedir != null && !filedir.exists()){

                Toast.makeText(mContext,R.string.ring_local_isdeled_music_path,Toast.LENGTH_LONG).show();
                DeleteItem(position, path);

            }else{
                // Example with path A: first click plays A and sets the flag; a second click stops
                // it and clears path, so the highlight goes; a third click finds mLastPlayingPath
                // still A with the flag false and plays again.
                if(!path.equals(mLastPlayingPath)){
                    Log.i(TAG, "!path.equals(mLastPlayingPath)");
                    mLastPlayingPath = path;
                    // Runs before the new row animates, so only one row shows the panel; on the
                    // first click the position is -1 and nothing happens.
                    stopPlayingAnimation(adapter, mLastPlayingPosition);
                    playMusic(path, 5);
                    startPlayingAnimation(v);
                    mBPlayPicture = true;
                }else{
                    Log.i(TAG, "mBPlayPicture is : " + mBPlayPicture);
                    if(mBPlayPicture){
                        stopPlayingAnimation(adapter, mLastPlayingPosition);
                        stopMusic(7);
                        mBPlayPicture = false;
                        path = null;
                    }else{
                        playMusic(path, 5);
                        startPlayingAnimation(v);
                        mBPlayPicture = true;
                    }
                }
                // Stored even when stopping, so the next stopPlayingAnimation targets this row.
                mLastPlayingPosition = position;
                mMusicItemAdapter.setPlayingItem(path, position);
            }
        }catch(Exception e){
            Log.d(TAG, "isDeledMusicPath fail");
        }



    }

    private void DeleteItem(int position, String path){

        mMusicItemAdapter.deleteItem(position, path);
    }

    private void stopPlayingAnimation(AdapterView<?> adapter, int position){
        // Turns an adapter position into a child index; with first visible 10 and position 12 the
        // child is 2.
        int positions = position - listview.getFirstVisiblePosition();
        boolean Position_now = false;
        if (position >= listview.getFirstVisiblePosition() && position <= listview.getLastVisiblePosition()){
            Position_now = true;
        }else{
            Position_now = false;
        }
        // Rows off screen or lists in motion are left alone; the IDLE scroll state later rebinds
        // rows through notifyDataSetChanged.
        if (mBIsScrolling || adapter == null || position==-1 || !Position_now)
            return;
        View view = adapter.getChildAt(positions);
        RelativeLayout AlphaAnim = (RelativeLayout) view.findViewById(R.id.set_delete_layout);
        FrameLayout TranslateAnim = (FrameLayout) view.findViewById(R.id.ring_set_delete_anim);
        if (AlphaAnim == null || TranslateAnim == null)
            return;
        // A panel already gone is not animated again, so the exit animation plays at most once per
        // row.
        if(TranslateAnim.getVisibility() == View.GONE)
            return;
        TranslateAnim.startAnimation(mTranslateAnimationOut);
        TranslateAnim.setVisibility(View.GONE);
        AlphaAnim.startAnimation(mAlphaAnimationOut);
        AlphaAnim.setVisibility(View.GONE);
    }

    @Override
    public void playMusic(String path, int status) {
        Intent intent = new Intent();
        intent.putExtra("isLocalMusic", true);
        intent.putExtra("form", "RingList");
        intent.putExtra("CMD", status);
        intent.putExtra("path", path);
        intent.setClass(mContext, MyMediaPlayerService.class);
        mContext.startService(intent);
    }
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A fling tells the adapter it is scrolling, a touch drag does not, and IDLE clears
            // both flags and rebinds every visible row.
            if(mMusicItemAdapter != null){
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        mBIsScrolling = true;
                        mMusicItemAdapter.setIsScrolling(true);
                        Log.i(TAG, "SCROLL_STATE_FLING");
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        mBIsScrolling = false;
                        mMusicItemAdapter.setIsScrolling(false);
                        Log.i(TAG, "SCROLL_STATE_IDLE");
                        mMusicItemAdapter.notifyDataSetChanged();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mBIsScrolling = true;
                        mMusicItemAdapter.setIsScrolling(false);

                        break;
                    default:

                        break;
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
    @Override
    public void stopMusic(int status) {
        Log.i(TAG, "stopMusic");
        Intent intent = new Intent();
        intent.putExtra("form", "RingList");
        intent.putExtra("CMD", status);
        intent.setClass(mContext, MyMediaPlayerService.class);
        mContext.startService(intent);
    }
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.i(TAG, "local onAudioFocusChange" + focusChange);
            // Every loss, and a regained focus, clears the playing flag and highlight; this
            // listener sends nothing to the service itself.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    mBPlayPicture = false;
                    mMusicItemAdapter.setPlayingItem(null, -1);
                    mMusicItemAdapter.notifyDataSetChanged();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    mBPlayPicture = false;

                    mMusicItemAdapter.setPlayingItem(null, -1);
                    mMusicItemAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;

            }
        }
    };
    @Override
    public void stopService() {

        Intent i = new Intent(mContext, MyMediaPlayerService.class);
        mContext.stopService(i);
    }
    @Override
    public void onResume() {
        // A new receiver is made and registered on each resume and unregistered in onPause, so
        // every registration has a matching removal.
        mReceiver = new RingLocalChangeReceiver();
        registerReceiver();
        Log.i(TAG, "onresume");
        if(mMusicItemAdapter != null){
            // Rereads the default ringtone so rows reflect any change made while paused.
            mMusicItemAdapter.loadActualDefaultRingtone();
            mMusicItemAdapter.notifyDataSetChanged();
        }
        // onItemClick relies on this being set before the first click.
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);

        // Every resume runs a new background sync against the SD card.
        mLocalHandler.sendEmptyMessage(MSG_SHUASHUA);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // Playback stops and the adapter's dialog closes before the receiver is removed, so
        // nothing keeps playing or showing while paused.
        stopMusic(7);
        isDialogshowing();
        unRegisterReceiver();
        super.onPause();
    }


    private void isDialogshowing() {
        // Each getmRingDialog call is checked for null before use, so a missing dialog is skipped.
        if(mMusicItemAdapter != null && mMusicItemAdapter.getmRingDialog() != null && mMusicItemAdapter.getmRingDialog().isShowing()){
            mMusicItemAdapter.getmRingDialog().dismiss();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // A pending load is removed so mRunnable cannot touch views after destroy; focus is given
        // up only if onResume fetched the audio manager.
        if(mLocalHandler != null)
            mLocalHandler.removeCallbacks(mRunnable);
        if(mMusicItemAdapter != null)
            mMusicItemAdapter.freeRes();
        MediaUtil.closeHandler();
        if(mAudioManager != null && mAudioFocusListener != null)
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
        super.onDestroy();
    }





    /**
     * Reloads synchronously on the caller's thread and rereads the default ringtone, unlike
     * MSG_FINISH, which queues the load.
     */
    public void refreshData(String musicLocalPath){
        setListData();
        mLoadingView.setVisibility(View.INVISIBLE);
        mMusicItemAdapter.loadActualDefaultRingtone();
        mMusicItemAdapter.notifyDataSetChanged();
    }

    // A value of 3 keeps the current list; any other value reloads it.
    public void dataSetChange(int i){
        // Only the flag is cleared, not mLastPlayingPath, so a later click on the same path plays
        // it again instead of stopping it. Playback is stopped even when there is no adapter yet.
        if (mMusicItemAdapter != null){
            if (i != 3)
                setListData();
            mBPlayPicture = false;
            mMusicItemAdapter.setPlayingItem(null, -1);
            mMusicItemAdapter.loadActualDefaultRingtone();
            mMusicItemAdapter.notifyDataSetChanged();
        }
        stopMusic(7);
    }

    private void registerReceiver() {
        // The receiver only listens for the "ring.download.finish" action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ring.download.finish");
        mContext.registerReceiver(mReceiver, filter);
    }

    private void unRegisterReceiver() {
        mContext.unregisterReceiver(mReceiver);
    }

    /**
     * Reads the "isFinish" extra of download-finished broadcasts; it also replaces mContext with
     * the context the broadcast arrives on.
     */
    public class RingLocalChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(null == intent) return;
            mContext = context;
            String action = intent.getAction();
            Log.d(TAG, "received : " + action);
            if(action!=null&&action.equals("ring.download.finish")) {
                Bundle bundleAnimUse = intent.getExtras();
                if(bundleAnimUse != null) {
                    Boolean theme_change_result = bundleAnimUse.getBoolean("isFinish", false);
                    if(theme_change_result) {
                    }
                }

            }else if(action!=null&&action.equals("ring.download.finish")) {
                if(DBG) Log.d(TAG, "ringlocal received not find ~");
            }
        }

    }


}
