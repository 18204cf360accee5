/*
 * Feeds a grid of wallpaper tiles from a private copy of the LocalPic list and decodes thumbnails
 * on demand into a byte-bounded LRU cache; no new decode happens while the grid scrolls. Two
 * tiles, recognised by their package string, open the image picker or the online screen. Any other
 * tap hands the whole list and the position to the preview screen. Delete mode shows check boxes
 * on local file items only and keeps the chosen items in a set. doDelete then removes those files,
 * their MediaStore rows, their list entries and their cached bitmaps together.
 */
package com.lenovo.themecenter.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.model.fileoperator.MediaStoreHelper;
import com.lenovo.themecenter.ui.MoreHottestBackgroundActivity;
import com.lenovo.themecenter.util.BitmapUtils;
import com.lenovo.themecenter.widget.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of local wallpapers with the optional "enter gallery" and "enter online" tiles, which
 * are recognised by their package names. Only "local" items (plain files) can be deleted.
 */
public class LocalPicsWallpaperAdapter extends BaseAdapter {

    /**
     * Passed to startActivityForResult for the gallery tile, so the picked image comes back to the
     * hosting activity under this code.
     */
    private static final int IMAGE_REQUESTCOED = 1014;

    private Context mContext;
    private ArrayList<LocalPic> mLocalPicList = new ArrayList<LocalPic>();
    private Bitmap mDefaultBitmap;
    private boolean mIsScrolling = false;
    private boolean mIsDeleteMode = false;
    /**
     * LocalPic defines no equals or hashCode, so membership here is by object identity and only
     * matches the same objects that sit in mLocalPicList.
     */
    private Set<LocalPic> mSelected = new HashSet<LocalPic>();

    /**
     * Thumbnails by item, measured in bytes.
     */
    private LruCache<LocalPic, Bitmap> mCache = new LruCache<LocalPic, Bitmap>(16 * 1024 * 1024) {
        // The cap is 16 MiB counted by getByteCount. A 200 by 200 ARGB_8888 thumbnail costs 160000
        // bytes, so about 104 of them fit before the least recently used one is evicted.
        @Override
        protected int sizeOf(LocalPic key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public LocalPicsWallpaperAdapter(Context context, List<LocalPic> list, Bitmap defaultBitmap) {
        mContext = context;
        // Copies the items, so later changes to the caller's list do not reach the grid until
        // putArrayList is called.
        mLocalPicList.addAll(list);
        mDefaultBitmap = defaultBitmap;
    }

    /**
     * Replaces the shown items by a copy of the list.
     */
    public void putArrayList(List<LocalPic> list, boolean isStatic) {
        mLocalPicList.clear();
        mLocalPicList.addAll(list);
        // Drops selected items that are absent from the new list, matching by identity, so
        // doDelete only touches items that are still shown.
        mSelected.retainAll(mLocalPicList);
    }

    /**
     * While the grid flings, items not yet decoded show the placeholder.
     */
    public void setIsScrolling(boolean isScrolling) {
        mIsScrolling = isScrolling;
    }

    public void freeRes() {
        // Empties the cache; the next getView for each item decodes its thumbnail again.
        mCache.evictAll();
    }

    public boolean getIsDeleteMode() {
        return mIsDeleteMode;
    }

    /**
     * Leaving delete mode clears the selection.
     */
    public void setDeleteMode(boolean isDelete) {
        mIsDeleteMode = isDelete;
        if (!mIsDeleteMode) {
            mSelected.clear();
        }
        // Redraws so that the check boxes appear or hide on every visible tile.
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean isAllSelected) {
        mSelected.clear();
        if (isAllSelected) {
            for (LocalPic pic : mLocalPicList) {
                // Only deletable items are selected, so the entry tiles and the system and preload
                // wallpapers stay out of the count.
                if (isDeletable(pic)) {
                    mSelected.add(pic);
                }
            }
        }
        notifyDataSetChanged();
    }

    public int getDelCnt() {
        return mSelected.size();
    }

    /**
     * Deletes the selected files and their MediaStore entries.
     */
    public void doDelete() {
        MediaStoreHelper mediaStoreHelper = new MediaStoreHelper(mContext);
        for (LocalPic pic : mSelected) {
            new File(pic.getPath()).delete();
            mediaStoreHelper.deleteFileInMediaStore(pic.getPath());
            // The loop runs over mSelected rather than the list, so removing from the list inside
            // it is allowed. The set is cleared only after the loop ends.
            mLocalPicList.remove(pic);
            mCache.remove(pic);
        }
        mSelected.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mLocalPicList.size();
    }

    @Override
    public Object getItem(int position) {
        return mLocalPicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        public RoundedImageView mImageView;
        public ImageView mEnterImage;
        public TextView mEnterText;
        public CheckBox mCheckBox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LocalPic item = mLocalPicList.get(position);
        final ViewHolder holder;
        // Views are recycled with their holder stored as the tag. Each branch below therefore
        // resets the overlay visibility and the image, since a reused view may still show another
        // item.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.localpics_wallpaper_gridview_item, parent, false);
            holder = new ViewHolder();
            holder.mImageView = (RoundedImageView) convertView.findViewById(R.id.localpics_wallpaper_image);
            holder.mEnterImage = (ImageView) convertView.findViewById(R.id.localpics_wallpaper_enter_image);
            holder.mEnterText = (TextView) convertView.findViewById(R.id.localpics_wallpaper_enter_text);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.localpics_wallpaper_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Tiles are matched by package string and drawn from fixed drawables, never from the
        // cache.
        if ("enter gallery".equals(item.getPackageName())) {
            holder.mImageView.setImageResource(R.drawable.wallpaperpic_camera_insterbg);
            holder.mEnterImage.setImageResource(R.drawable.wallpaperpic_camera_inster);
            holder.mEnterText.setText(R.string.localpics_enter_gallery);
            holder.mEnterImage.setVisibility(View.VISIBLE);
            holder.mEnterText.setVisibility(View.VISIBLE);
        } else if ("enter online".equals(item.getPackageName())) {
            holder.mImageView.setImageResource(R.drawable.wallpaperpic_camera_insterbg);
            holder.mEnterImage.setImageResource(R.drawable.wallpaperpic_online_enter);
            holder.mEnterText.setText(R.string.localpics_enter_online);
            holder.mEnterImage.setVisibility(View.VISIBLE);
            holder.mEnterText.setVisibility(View.VISIBLE);
        } else {
            holder.mEnterImage.setVisibility(View.GONE);
            holder.mEnterText.setVisibility(View.GONE);
            Bitmap bitmap = mCache.get(item);
            // On a cache miss while scrolling, the placeholder is shown; the thumbnail is decoded
            // when the view is bound again after scrolling stops.
            if (bitmap == null && !mIsScrolling) {
                // Decodes synchronously inside getView. A null result is not cached, so a failing
                // item is tried again on every bind.
                bitmap = loadThumbnail(item);
                if (bitmap != null) {
                    mCache.put(item, bitmap);
                }
            }
            holder.mImageView.setImageBitmap(bitmap != null ? bitmap : mDefaultBitmap);
        }

        // The check box shows only in delete mode and only for local files. Its checked state is
        // set from the set on every bind because views are reused.
        holder.mCheckBox.setVisibility(mIsDeleteMode && isDeletable(item) ? View.VISIBLE : View.GONE);
        holder.mCheckBox.setChecked(mSelected.contains(item));

        // A new listener is made on each bind and captures this item and holder, so a recycled
        // view always acts on its current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsDeleteMode) {
                    if (isDeletable(item)) {
                        // Toggles the item: remove returns false when the item was not selected,
                        // and then it is added.
                        if (!mSelected.remove(item)) {
                            mSelected.add(item);
                        }
                        holder.mCheckBox.setChecked(mSelected.contains(item));
                    }
                } else {
                    setItemOnclik(position);
                }
            }
        });
        return convertView;
    }

    private boolean isDeletable(LocalPic pic) {
        // Needs a non-empty path and type local, so tiles (empty path), packaged drawables, live
        // wallpapers and files in the preload folder are never deletable.
        return pic.getPath().length() > 0 && "local".equals(pic.getType());
    }

    /**
     * A system wallpaper shows its "_small" drawable; a file shows its "_small" file if there is
     * one.
     */
    private Bitmap loadThumbnail(LocalPic item) {
        Resources res = item.getResource();
        // A thumb id of 0 skips the drawable, so live wallpapers and file items go on to the path
        // branch.
        if (res != null && item.getThumbId() != 0) {
            return BitmapUtils.decodeSampledBitmapFromResourceId(res, item.getThumbId(), 1);
        }
        String path = item.getThumbResPath();
        // Falls back to the full image when the _small file is absent: for a.jpg with no
        // a_small.jpg, a.jpg itself is decoded.
        if (!(new File(path).exists())) {
            path = item.getPath();
        }
        return BitmapUtils.getThumbnailFromPath(mContext.getResources(), path);
    }

    private void setItemOnclik(int position) {
        LocalPic item = mLocalPicList.get(position);
        if ("enter gallery".equals(item.getPackageName())) {
            // The context is cast to Activity here, so the adapter has to be built with an
            // activity context for the gallery tile to work.
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity) mContext).startActivityForResult(i, IMAGE_REQUESTCOED);
        } else if ("enter online".equals(item.getPackageName())) {
            Intent intent = new Intent(mContext, MoreHottestBackgroundActivity.class);
            mContext.startActivity(intent);
        } else {
            // The preview screen gets the list through the shared AppData instance and only the
            // index through the intent, so the position refers to exactly this list.
            AppData.getInstance().setLocalWallpaperList(mLocalPicList);
            Intent intent = new Intent(mContext, LocalWallpaperPreviewActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("from_home", false);
            mContext.startActivity(intent);
        }
    }
}
