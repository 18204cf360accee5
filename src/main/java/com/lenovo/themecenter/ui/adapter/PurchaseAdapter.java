/*
 * Shows a list of purchase records, each row with the resource name, the amount with a currency
 * suffix, a trade number with a label, and the payment time cut down to its date. The caller
 * supplies the list, and addData appends more records to it. getView reuses recycled rows through
 * a Holder kept in the row's tag, and getListTime reformats the timestamp text.
 */
package com.lenovo.themecenter.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.model.Purchase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PurchaseAdapter extends BaseAdapter {
    private static final String TAG = "PurchaseAdapter";
    private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<Purchase> purchases;

	
	/**
	 * Keeps the caller's list itself, so later changes to it, including those made through
	 * addData, show up in getCount and getView.
	 */
	public PurchaseAdapter(Context mContext, ArrayList<Purchase> purchases) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.purchases = purchases;
	}
	
	/**
	 * Appends to the shared list and then tells the attached list view to refresh, so new rows
	 * appear.
	 */
	public void addData(ArrayList<Purchase> list){
		purchases.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return purchases == null ? 0 : purchases.size();
	}

	@Override
	public Purchase getItem(int pos) {
		return purchases == null ? null : purchases.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		Holder holder = null;
		
		// A fresh row is inflated and its four TextViews are looked up once; the Holder is stored
		// in the tag so recycled rows skip findViewById.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.listview_item_purchase_history, null);
			holder = new Holder();
			
			holder.nameTextView = (TextView) convertView.findViewById(R.id.textView1);
			holder.priceTextView = (TextView) convertView.findViewById(R.id.textView2);
			holder.tradeNoTextView = (TextView) convertView.findViewById(R.id.textView3);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.textView4);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		Purchase purchase = purchases.get(pos);
		String nameString = purchase.getResName();
		String timeString = purchase.getPayTime();
		String priceString =String.valueOf(purchase.getAmount());
		String tradeNoString = purchase.getTradeNo();
		
		holder.nameTextView.setText(nameString);
		if(!TextUtils.isEmpty(priceString)){
			holder.priceTextView.setText(priceString + mContext.getResources().getString(R.string.purchae_rmb));
		}
		// The trade-number label comes first and the number follows it.
		holder.tradeNoTextView.setText(mContext.getResources().getString(R.string.purchae_trade_no) + tradeNoString);
		holder.timeTextView.setText(getListTime(timeString));
		return convertView;
	}

	/**
	 * Caches the four text views of one inflated row.
	 */
	private class Holder {
		private TextView nameTextView;
		private TextView priceTextView;
		private TextView tradeNoTextView;
		private TextView timeTextView;
	}
	/**
	 * Parses text in the form "yyyy-MM-dd HH:mm:ss" and writes it back as "yyyy/MM/dd", dropping
	 * the time of day; both formatters use the default locale and time zone.
	 */
	private CharSequence getListTime(String created_at) {
		Date date = null;
		SimpleDateFormat dst1 = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat src1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			date = src1.parse(created_at);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dst1.format(date);
	}

	

}
