/*
 * Drives the font grid. Incoming Resource lists are de-duplicated by id and spread into parallel
 * URL, name and price lists, and each resource is tagged with the font category. Past the real
 * items, the name list alone carries a loading footer marker, or hidden padding entries plus a
 * no-more-content marker. getView turns the trailing marker into a footer view, hides padding
 * cells and binds the rest. A tap starts the preview activity for the resource type, with the font
 * preview as the fallback.
 */
package com.lenovo.themecenter.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.helper.DpToPxUtills;
import com.lenovo.themecenter.ui.list.font.FontPreviewActivity;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.ui.volley.RequestManager;
import com.lenovo.themecenter.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Positions below mThemeInfos.size() index all four lists; higher positions exist only in the name
 * list and hold padding or footer markers.
 */
public class FontAdapter extends BaseAdapter {

    // 记录点击的position
    private int pos = -1;
    // 用于记录每个Theme的URL集合
    private ArrayList<String> mTotalUrlList = new ArrayList<String>();
    // 用于记录每个Theme的名称集合
    private ArrayList<String> mTotalNameList = new ArrayList<String>();
    // 用于记录每个Theme的价格集合
    private ArrayList<String> mTotalPriceList = new ArrayList<String>();
    // 记录原始的theme数据
    private ArrayList<Resource> mThemeInfos = new ArrayList<Resource>();
    // 判断主题是否重复
    private HashSet<String> mThemeIds = new HashSet<String>();
    // 底栏
    private View mFooterView;
    // 底栏占位标记
    public static final String FOOTER_TAG = "footer";

    /**
     * Tracks whether the last name entry is the loading footer marker.
     */
    private boolean isFooterEnable = false;

    // 填充项标记
    public static final String FAKE_DATA_TAG = "fake_data";
    // 当前需要填充的数据总长度
    private int mCurrentFakeViewCount = 0;

    private Context mContext;

    // 默认占位图
    private Bitmap defaultBitmap;

    /**
     * Needs an Activity context before any footer or padding is computed, since those paths cast
     * it to reach the window manager.
     */
    public FontAdapter(Context context, ArrayList<Resource> themeInfos) {
        mContext = context;
        parseThemeResList(themeInfos);

        // 设置默认背景
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nine_patch_icn);
        Bitmap bg = BitmapFactory
                .decodeResource(mContext.getResources(), R.drawable.nine_patch_bg);
        // The placeholder is merged once here and the same bitmap is reused for every cell.
        defaultBitmap = DpToPxUtills.mergeBitmap(bg, icon, 105, 105);
    }

    /**
     * 对主题数据进行处理
     * 
     * @param themeInfos
     *            void
     */
    public void parseThemeResList(ArrayList<Resource> themeInfos) {
        for (Resource resource : themeInfos) {

            // Duplicate ids, within this list or across earlier pages, are skipped so the parallel
            // lists never fall out of step.
            if (mThemeIds.add(resource.getResourceId())) {
                // 获取主题图标
                mTotalUrlList.add(ConstValue.REDIRECT_SERVER_LINK + resource.getResourceIconAddr());
                // 获取主题名
                mTotalNameList.add(resource.getResourceName());
                // 获取价格
                if (!resource.getResourceIsPay()) {
                    String free = mContext.getResources().getString(R.string.title_free);
                    mTotalPriceList.add(free);
                } else {
                    // Price label: localized free text for unpaid items, otherwise a yuan sign
                    // before the server price string.
                    mTotalPriceList.add("￥ " + resource.getResourcePrice());
                }
                // 加入Resource类别
                resource.setCategory("font");
                // The resource is marked as a font before it is stored, so the object later handed
                // to the preview carries that category.
                mThemeInfos.add(resource);
            }
        }
    }

    /**
     * 覆盖原来的mThemeInfos中的数据
     * 
     * @param themeInfos
     *            void
     */
    public void reLoadThemeResList(ArrayList<Resource> themeInfos) {
        // Dropping the id set lets resources seen before reappear. Every marker lives in the name
        // list, so clearing it removes footer and padding, and the flags are reset to match;
        // mCurrentFakeViewCount keeps its value.
        mThemeIds.clear();
        mThemeInfos.clear();
        mTotalUrlList.clear();
        mTotalNameList.clear();
        mTotalPriceList.clear();
        isFooterEnable = false;
        noMoreContentFlag = false;
        isNoMoreContentShow = false;
        parseThemeResList(themeInfos);
    }

    /**
     * 初始化底栏的view，包括布局和大小
     */
    public void initFooterView() {
        // 设置布局
        mFooterView = LayoutInflater.from(mContext).inflate(R.layout.discovery_more_gridview_footer,
                null);
        // 获取屏幕宽度
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        // 设置布局大小
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(screenWidth,
                AbsListView.LayoutParams.WRAP_CONTENT);
        // The footer spans the full screen width, while the no-more view is 25dp narrower.
        mFooterView.setLayoutParams(layoutParams);

    }

    /**
     * Inflated on first use in getView and reused for every later draw of the last position.
     */
    private View mNoMoreContent;

    /**
     * 初始化没有更多内容的底栏 void
     */
    public void initNoMoreContentFooter() {
        // 设置布局
        mNoMoreContent = LayoutInflater.from(mContext).inflate(
                R.layout.hottest_more_reach_bottom_view, null);
        // 获取屏幕宽度
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        // 设置布局大小
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(screenWidth
                - DpToPxUtills.dip2px(mContext, 25), AbsListView.LayoutParams.WRAP_CONTENT);
        mNoMoreContent.setLayoutParams(layoutParams);

    }

    /**
     * 填充完整的gridview
     * 
     * @param totalCount
     */
    public void CompleteGridView(int totalCount) {
        // Only name entries are added; padding positions have no URL, price or resource, which is
        // why getView must hide them before binding.
        for (int i = 0; i < totalCount; i++)
            mTotalNameList.add(FAKE_DATA_TAG);

        mCurrentFakeViewCount = totalCount;
    }

    /**
     * 计算需要填充的item数量，使gridview完整
     * 
     * @return 需要填充的item个数
     */
    public int caculateGridViewCompletedNum() {
        // 获取每个item的宽度
        int itemWidth = mContext.getResources().getDimensionPixelSize(
                R.dimen.discovery_font_image_width);
        // 获取屏幕宽度
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        // 计算每行有多少列
        int numColumns = screenWidth / itemWidth;
        // 计算填充的item数
        int num = mThemeInfos.size();
        // Example: a screen four item-widths wide gives 4 columns; 6 fonts leave 6 % 4 = 2 in the
        // last row, so 2 padding cells are returned, while 8 fonts return 0. A zero column count
        // throws ArithmeticException.
        int tempF = num % numColumns;
        if (tempF != 0) {
            tempF = numColumns - tempF;
        }

        return tempF;
    }

    /**
     * 判断position位置是否是填充项
     * 
     * @param position
     */
    public boolean isFakeView(int position) {
        // Position must be below getCount; footer marker positions return false.
        return mTotalNameList.get(position).equals(FAKE_DATA_TAG);
    }

    /**
     * 设置底栏可视
     */
    public void showFooter() {
        // 未显示时才添加
        if (!isFooterEnable) {
            // Guarded by the flag, so repeated calls append only one marker.
            isFooterEnable = true;
            // 添加到末尾
            mTotalNameList.add(FOOTER_TAG);
        }

    }

    /**
     * 取消底栏显示
     */
    public void closeFooter() {
        // 只有显示的状态才能关闭
        if (isFooterEnable) {
            // Drops the final name entry, relying on the footer marker being last.
            isFooterEnable = false;
            // 移除最底部的footer
            mTotalNameList.remove(mTotalNameList.size() - 1);
        }

    }

    private boolean noMoreContentFlag = false;
    private boolean isNoMoreContentShow = false;

    /**
     * 显示没有更多内容
     */
    public void showNoMoreCotent() {
        // 特殊标志位，告知getView方法显示没有更多内容view
        noMoreContentFlag = true;
        // Runs once per data set: the loading footer is taken out before counting, padding is
        // appended, then the marker at which the no-more view is drawn. Example: 6 fonts in 4
        // columns with a footer go from 7 entries to 6, then 8, then 9.
        if (!isNoMoreContentShow) {
            isNoMoreContentShow = true;
            closeFooter();
            // 计算item数量，填充gridview使其完整
            int num = caculateGridViewCompletedNum();
            CompleteGridView(num);
            // 添加占位标志，便于getView中使用
            // 添加到末尾
            mTotalNameList.add(FOOTER_TAG);
        }
    }

    /**
     * The count includes padding and footer markers, not just fonts.
     */
    @Override
    public int getCount() {
        return mTotalNameList.size();
    }

    /**
     * Returns the live internal list rather than a copy.
     */
    public ArrayList<Resource> getList() {
        return mThemeInfos;
    }

    @Override
    public Object getItem(int paramInt) {
        return null;
    }

    @Override
    public long getItemId(int paramInt) {
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int paramInt) {
        // Every position is disabled so the grid ignores item clicks; taps are handled by the
        // listener on each cell's image frame.
        return false;
    }

    /**
     * The trailing position is resolved first, and when both flags are set the no-more view takes
     * precedence over the loading footer.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // 判断当前position是否是底栏
        if (noMoreContentFlag && position == mTotalNameList.size() - 1) {
            if (mNoMoreContent == null) {
                initNoMoreContentFooter();
            }
            return mNoMoreContent;
        } else if (isFooterEnable && position == mTotalNameList.size() - 1) {
            // 如果可以显示底栏
            if (null == mFooterView) {
                initFooterView();
            }

            return mFooterView;
        }

        // 当前item中的view
        View mView = view;

        // A convert view that is one of the footer views carries no ViewHolder, so it is never
        // reused as a font cell; a new item layout is inflated instead.
        ViewHolder mViewHolder;

        // 记录点击的position
        pos = position;

        // 如果缓存view为空，或者是底栏view，就加载item布局
        if (view == null || view == mFooterView || view == mNoMoreContent) {
            // 加载字体专有布局
            mView = LayoutInflater.from(mContext).inflate(
                    R.layout.discovery_hottest_font_more_gridview_item, null);
            // 将每个item的控件放在一个viewHolder中缓存
            mViewHolder = new ViewHolder();
            mViewHolder.mImageViewItem = (FrameLayout) mView
                    .findViewById(R.id.hotest_font_more_image_item);
            mViewHolder.mImageView = (ImageView) mView.findViewById(R.id.hotest_font_more_image);
            mViewHolder.mTextView = (TextView) mView.findViewById(R.id.hotest_font_more_name);
            mViewHolder.mPriceTextView = (TextView) mView.findViewById(R.id.hotest_font_more_price);
            // 可更新标记
            mViewHolder.mUpdate = (ImageView) mView.findViewById(R.id.theme_update_icon);
            // 已购买标记
            mViewHolder.mDownloaded = (ImageView) mView.findViewById(R.id.theme_downloaded_icon);

            // 记录缓存的view，方便下次调用
            mView.setTag(mViewHolder);

        } else {
            // 取出缓存的View
            mViewHolder = (ViewHolder) mView.getTag();
        }

        // Reset first, because the recycled view may have been hidden as padding.
        mView.setVisibility(View.VISIBLE);

        // 如果当前position是填充项，就将view隐藏
        if (isFakeView(position)) {
            mView.setVisibility(View.INVISIBLE);
        } else {
            // 给mImageViewItem添加点击事件，以启动相应的预览界面
            mViewHolder.mImageViewItem.setOnClickListener(new View.OnClickListener() {
                // Snapshot of the position at bind time; pos changes on every bind, so reading the
                // field at click time would open the last bound font.
                int mPos = pos;

                @Override
                public void onClick(View v) {
                    // 跳转至下个页面
                    Intent intent = new Intent();
                    int resTypeId = mThemeInfos.get(mPos).getResTypeId();
                    // 获取对应的预览类名,没有类名则使用默认的
                    String className = Utils.getPreviewClassNameByResType(resTypeId,
                            FontPreviewActivity.class.getName());
                    intent.setClassName(mContext, className);
                    // 用于传递实体对象
                    intent.putExtra("com.themecenter.objecttran.ser",
                            (Serializable) mThemeInfos.get(mPos));
                    mContext.startActivity(intent);

                }
            });

            // 加载View
            String mTargetUrlString = mTotalUrlList.get(position);
            // 更新ImageView
            if (mViewHolder.mImageRequest != null) {
                // Cancels the cell's earlier image request so a late result for its previous
                // position does not replace this one.
                mViewHolder.mImageRequest.cancelRequest();
            }
            mViewHolder.mImageRequest = RequestManager.loadImage(mTargetUrlString,
                    RequestManager.getImageListenerWithDefaultBitmap(mViewHolder.mImageView,
                            defaultBitmap, defaultBitmap));
            // 设置字体名
            mViewHolder.mTextView.setText(mTotalNameList.get(position));

            // 设置价格
            mViewHolder.mPriceTextView.setText(mTotalPriceList.get(position));

            // Both icon views come from the font layout; this method calls them without null
            // checks, so the layout must provide them.
            checkDownloadAndUpdateStatus(mThemeInfos.get(position), mViewHolder.mUpdate,
                    mViewHolder.mDownloaded);
        }

        return mView;
    }

    /**
     * 根据状态更新update和downloaded标记
     * 
     * @param resource
     * @param update
     * @param download
     */
    private void checkDownloadAndUpdateStatus(Resource resource, ImageView update,
            ImageView download) {
        // Downloaded and outdated shows only the update icon, downloaded and current shows only
        // the downloaded icon, not downloaded hides both.
        if (resource.isDownloaded()) {
            if (resource.isNeedUpdate()) {
                update.setVisibility(View.VISIBLE);
                download.setVisibility(View.INVISIBLE);
            } else {
                update.setVisibility(View.INVISIBLE);
                download.setVisibility(View.VISIBLE);
            }
        } else {
            update.setVisibility(View.INVISIBLE);
            download.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 自定义类，用于缓存每个item中的View
     * 
     */
    private class ViewHolder {
        // 图片
        public ImageView mImageView;
        // 图片item
        public FrameLayout mImageViewItem;
        // 可更新标志
        public ImageView mUpdate;
        // 已购买
        public ImageView mDownloaded;
        // 文字
        public TextView mTextView;
        // 价格
        public TextView mPriceTextView;
        // 记录网络请求，便于管理
        public ImageLoader.ImageContainer mImageRequest;
    }
}
