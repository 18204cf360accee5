/*
 * Caches downloaded catalog data in a local SQLite database and reads it back into model objects:
 * banners, backgrounds, ring tones, and resources with their screenshot (snap) lists. Each fillIn
 * method runs one write pass. dBStart opens a writable handle and a transaction in the shared db
 * field, a clear method removes the old rows for that category, an insert method adds one row per
 * item, and dBEnd commits and closes. The clear and insert methods use db without opening it, so
 * they depend on dBStart having run first. Each public query method instead puts a readable handle
 * in db and closes it before returning. A query yields null when there are no rows or a read
 * fails.
 */
package com.lenovo.themecenter.ui.browsinghistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.themecenter.ui.constvalue.ConstValue;
import com.lenovo.themecenter.ui.model.Background;
import com.lenovo.themecenter.ui.model.Banner;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.ui.model.RingList.RingItem;
import com.lenovo.themecenter.ui.model.Snap;

import java.util.ArrayList;

public class BrowsingDataSqlHelper {
	/**
	 * Creates and opens the database; every handle this class uses comes from it.
	 */
	private BrowsingDataDBHelper dbHelper ;
	/**
	 * Handle shared by all methods: dBStart sets it for write passes and each query method sets it
	 * for reads. Running a query in the middle of a write pass replaces, and then closes, the
	 * handle that pass is writing through.
	 */
	private SQLiteDatabase db ;
	/**
	 * Joins the sub-resource type and the resource id in the stored resId column;
	 * queryResourcesList splits on it again to recover the id.
	 */
	private static final String RESID_SPLIT_CHAR = "_" ;
	private static final String TAG = "BrowsingDataSqlHelper" ;
	
	public BrowsingDataSqlHelper(Context context){
		// Passes a null cursor factory; 5 is the schema version handed to the helper together with
		// the database name.
		dbHelper = new BrowsingDataDBHelper(context,"browsing_history_db", null, 5) ;
	}
	
	/**
	 * Must precede any clear or insert call, because those use db directly; the transaction stays
	 * open until dBEnd.
	 */
	public void dBStart(){
		db = dbHelper.getWritableDatabase() ;
		db.beginTransaction() ;
	}
	
	/**
	 * Marks the transaction successful unconditionally, so every change since dBStart is committed
	 * together. The clear and insert methods swallow their own exceptions, so a failed row does
	 * not stop the rest from being committed. Does nothing while db is still null.
	 */
	public void dBEnd(){
		if(db != null){
			db.setTransactionSuccessful() ;
			db.endTransaction() ;
			db.close() ;
		}
	}
	
	/**
	 * Removes only the rows of this banner type, so cached banners of other types stay. The int is
	 * concatenated straight into the where clause.
	 */
	public void clearBannerDB(int bannerType) {
		try {
			db.delete("Banner", "bannerType = " + bannerType, null);
		} catch (Exception e) {
		}
	}
	
	public void clearBackgroundDB(){
		try{
			// Deletes every row whose id is zero or greater.
			db.delete("Background", "id > -1", null) ;
		}catch(Exception e){
			
		}
	}
	
	public void clearRingDB(){
		try{
			// A null where clause deletes all rows in the table.
			db.delete("Ring", null, null) ;
		}catch(Exception e){
			
		}
	}
	
	public void clearResourceDB(int resourceType){
		try{
			// Matches subResourceType, the value insertResourceDB stores from its resType
			// argument, so only that category is replaced. SnapList rows are left alone here;
			// insertSnapList clears them per resource.
			db.delete("Resource", "subResourceType = " + resourceType, null) ;
		}catch(Exception e){
			
		}
	}
	
	public void clearNewHomeBannerDB(){
		try{
			// Removes rows whose bannerId is zero or more.
			db.delete("Newhome_Topic", "bannerId > -1", null) ;
		}catch(Exception e){
			
		}
	}
	
	public void clearNewHomeEditorRecommandationDB(){
		try {
			// Same bannerId condition as the Newhome_Topic clear, applied to the editor table.
			db.delete("Editor_Recommandation", "bannerId > -1", null);
		} catch (Exception e) {

		}
	}
	
	
	/**
	 * Replaces the cached banners of one type in one transaction: the type's old rows are deleted,
	 * then the new list is inserted. An empty list leaves that type with no rows.
	 */
	public void fillInNewestBannerInfo(ArrayList<Banner> banners,int bannerType){
		dBStart() ;
		clearBannerDB(bannerType);
		for(int i = 0 ; i < banners.size() ; i++){
			insertBannerDB(banners.get(i),bannerType) ;
		}
		dBEnd() ;
	}
	
	/**
	 * Replaces the whole background table with the given list in one transaction.
	 */
	public void fillInNewestBackgroundInfo(ArrayList<Background> backgrounds){
		dBStart() ;
		clearBackgroundDB() ;
		for(int i = 0 ; i < backgrounds.size() ; i++){
			insertBackgroundDB(backgrounds.get(i)) ;
		}
		dBEnd() ;
	}
	
	/**
	 * Same replace pattern for ring tones; clearRingDB empties the table before the items are
	 * inserted.
	 */
	public void fillInNewestRingInfo(ArrayList<RingItem> ringList){
		dBStart() ;
		clearRingDB() ;
		for(RingItem ring : ringList){
			insertRingDB(ring) ;
		}
		dBEnd() ;
	}
	
	/**
	 * Replaces the resources of one sub-resource type; each insert also rewrites that resource's
	 * SnapList rows.
	 */
	public void fillInNewestResourceInfo(ArrayList<Resource> resources,int resType){
		dBStart() ;
		clearResourceDB(resType) ;
		for(int i = 0 ; i < resources.size() ; i ++){
			insertResourceDB(resources.get(i), resType) ;
		}
		dBEnd() ;
	}
	
	/**
	 * Replaces all Newhome_Topic rows with the given banners in one transaction.
	 */
	public void fillInNewHomeBannerInfo(ArrayList<Banner> banners){
		dBStart() ;
		clearNewHomeBannerDB() ;
		for(int i = 0 ; i < banners.size() ; i++){
			insertNewHomeBanner(banners.get(i)) ;
		}
		dBEnd() ;
	}

	/**
	 * Replaces all Editor_Recommandation rows with the given banners in one transaction.
	 */
	public void fillInNewHomeEditorRecommandationBannerInfo(
			ArrayList<Banner> banners) {
		dBStart();
		clearNewHomeEditorRecommandationDB();
		for (int i = 0; i < banners.size(); i++) {
			insertNewHomeEditorRecommandation(banners.get(i));
		}
		dBEnd();
	}
	
	/**
	 * Builds one Banner row. bannerType comes from the argument, not the banner, and it is the
	 * column clearBannerDB and queryBannerList filter on. Any exception is swallowed, and that
	 * banner is skipped.
	 */
	public void insertBannerDB(Banner banner,int bannerType) {
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("bannerId", banner.getBannerId());
			contentValues.put("bannerName", banner.getBannerName());
			contentValues.put("width", banner.getWidth());
			contentValues.put("height", banner.getHeight());
			contentValues.put("resType", banner.getResType());
			contentValues.put("location", banner.getLocation());
			contentValues.put("createTime", banner.getCreateTime());
			contentValues.put("description", banner.getDescription());
			contentValues.put("startTime", banner.getStartTime());
			contentValues.put("endTime", banner.getEndTime());
			contentValues.put("bannerType", bannerType);
		
			db.insert("Banner", null, contentValues);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same columns as insertBannerDB but without bannerType, since the Newhome_Topic table holds a
	 * single list.
	 */
	public void insertNewHomeBanner(Banner banner){
		try{
			ContentValues contentValues = new ContentValues() ;
			contentValues.put("bannerId", banner.getBannerId()) ;
			contentValues.put("bannerName", banner.getBannerName()) ;
			contentValues.put("width", banner.getWidth()) ;
			contentValues.put("height", banner.getHeight()) ;
			contentValues.put("resType", banner.getResType()) ;
			contentValues.put("location", banner.getLocation()) ;
			contentValues.put("createTime", banner.getCreateTime()) ;
			contentValues.put("description", banner.getDescription()) ;
			contentValues.put("startTime", banner.getStartTime()) ;
			contentValues.put("endTime", banner.getEndTime()) ;
			
			db.insert("Newhome_Topic", null, contentValues) ;
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Adds description1, description2, ticker and thumbnail to the common banner columns.
	 */
	public void insertNewHomeEditorRecommandation(Banner banner) {
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("bannerId", banner.getBannerId());
			contentValues.put("bannerName", banner.getBannerName());
			contentValues.put("width", banner.getWidth());
			contentValues.put("height", banner.getHeight());
			contentValues.put("resType", banner.getResType());
			contentValues.put("location", banner.getLocation());
			contentValues.put("createTime", banner.getCreateTime());
			contentValues.put("description", banner.getDescription());
			contentValues.put("startTime", banner.getStartTime());
			contentValues.put("endTime", banner.getEndTime());
			String description1 = banner.getDescription1();
			String description2 = banner.getDescription2();
			String ticker = banner.getTicker();
			// Null texts are stored as empty strings, so the editor query reads back "" rather
			// than null for them. Thumbnail gets no such substitution.
			description1 = description1 == null ? "" : description1;
			description2 = description2 == null ? "" : description2;
			ticker = ticker == null ? "" : ticker;
			contentValues.put("description1", description1);
			contentValues.put("description2", description2);
			contentValues.put("ticker", ticker);
			contentValues.put("thumbnail", banner.getThumbnail());
			db.insert("Editor_Recommandation", null, contentValues);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Flattens a Background and its nested fobjs image variants into a single row.
	 */
	public void insertBackgroundDB(Background background){
		try{
			ContentValues contentValues = new ContentValues() ;
			contentValues.put("author", background.getAuthor()) ;
			contentValues.put("name", background.getName()) ;
			contentValues.put("packagename", background.getPackagename()) ;
			contentValues.put("source", background.getSource()) ;
			contentValues.put("dynamic", background.getDynamic()) ;
			contentValues.put("id", background.getId()) ;
			contentValues.put("rank", background.getRank()) ;
			
			// getFobjs() is dereferenced for each column. If it returns null, the exception is
			// caught and no row is written for this background.
			contentValues.put("_1080x960", background.getFobjs().get_1080x960());
			contentValues.put("_1440x1280", background.getFobjs().get_1440x1280());
			contentValues.put("_160x133", background.getFobjs().get_160x133());
			contentValues.put("_2160x1920", background.getFobjs().get_2160x1920());
			contentValues.put("_245x218", background.getFobjs().get_245x218());
			contentValues.put("_326x290", background.getFobjs().get_326x290());
			contentValues.put("_394x328", background.getFobjs().get_394x328());
			contentValues.put("_489x435", background.getFobjs().get_489x435());
			contentValues.put("_960x800", background.getFobjs().get_960x800());
			
			db.insert("Background", null, contentValues) ;
			
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Copies the public fields of a RingItem straight into the Ring table.
	 */
	public void insertRingDB(RingItem ring){
		try{
			ContentValues contentValues = new ContentValues() ;
			contentValues.put("album", ring.album) ;
			contentValues.put("artist", ring.artist) ;
			contentValues.put("bitRate", ring.bitRate) ;
			contentValues.put("coverImage", ring.coverImage) ;
			contentValues.put("location", ring.location) ;
			contentValues.put("name", ring.name) ;
			contentValues.put("remark", ring.remark) ;
			contentValues.put("year", ring.year) ;
			contentValues.put("duration", ring.duration) ;
			contentValues.put("size", ring.size) ;
			contentValues.put("ringId", ring.ringId) ;
			db.insert("Ring", null, contentValues) ;
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Rebuilds the cached resources of one sub-resource type, each with its snap list. Returns
	 * null when no rows match, when any row's resId cannot be parsed, or on any exception, so one
	 * bad row discards the whole result. Otherwise returns one Resource per row, in query order.
	 */
	public ArrayList<Resource> queryResourcesList(int resType){
		ArrayList<Resource> resourceList = new ArrayList<Resource>() ; 
		Cursor cursor = null ; 
		try{
			// Replaces the shared handle. querySnapList reads through this same handle, so it must
			// stay open until the loop ends; the finally block closes it only afterwards.
			db = dbHelper.getReadableDatabase() ;
			String selectionString = "subResourceType = " + resType;
			cursor = db.query("Resource", null, selectionString, null, null,
					null, null);
			// Returning from inside the try still runs the finally block, so the handle and cursor
			// are closed on this path too.
			if (cursor.getCount() == 0) {
				Log.i(TAG, "Res Type : " + resType + " NO RESULT");
				return null ;
			}
			
			int nums = cursor.getCount();
			cursor.moveToFirst() ;
			for (int i = 0; i < nums; i++) {
				Resource resource = new Resource() ;
				
				// resourceType holds the resource's own type id, which is separate from the
				// subResourceType used to select rows.
				resource.setResTypeId(cursor.getInt(cursor.getColumnIndex("resourceType")));
				
				resource.setDeveloperId(cursor.getString(cursor.getColumnIndex("developerId"))) ;
				resource.setDeveloperName(cursor.getString(cursor.getColumnIndex("developerName"))) ;
				resource.setDiscountBeginDate(cursor.getString(cursor.getColumnIndex("discountBeginDate"))) ;
				resource.setDiscountEndDate(cursor.getString(cursor.getColumnIndex("discountEndDate"))) ;
				resource.setDownloadCount(cursor.getString(cursor.getColumnIndex("downloadCount"))) ;
				resource.setIconAddr(cursor.getString(cursor.getColumnIndex("iconAddr"))) ;
				resource.setIsPay(cursor.getInt(cursor.getColumnIndex("isPay"))) ;
				resource.setName(cursor.getString(cursor.getColumnIndex("name"))) ;
				resource.setPackageName(cursor.getString(cursor.getColumnIndex("packageName"))) ;
				resource.setPkgId(cursor.getInt(cursor.getColumnIndex("pkgId"))) ;
				resource.setPrice(cursor.getDouble(cursor.getColumnIndex("price"))) ;
				// stored as "<resType>_<resourceId>"
				String[] temp = cursor.getString(cursor.getColumnIndex("resId")).split(RESID_SPLIT_CHAR) ;
				
				// Example: "3_1024" splits into ["3", "1024"]. A value without exactly one
				// separator yields another length, such as 3 for "3_1024_5", and ends the whole
				// query with null.
				if(temp.length != 2){
					return null ;
				}
				// Only the part after the separator is the resource id; the type prefix is dropped
				// because resType is already known.
				String realResId = temp[1] ;
				try{
					// Continuing the example, 1024 is parsed. A non-numeric suffix is logged and
					// makes the method return null.
					resource.setResId(Integer.parseInt(realResId)) ;
				}catch(NumberFormatException e){
					Log.d(TAG, "get resid error: "+realResId);
					return null;
				}
				resource.setSize(cursor.getLong(cursor.getColumnIndex("size"))) ;
				resource.setVersionCode(cursor.getString(cursor.getColumnIndex("versionCode"))) ;
				resource.setVersionName(cursor.getString(cursor.getColumnIndex("versionName"))) ;
				resource.setVip(cursor.getInt(cursor.getColumnIndex("vip"))) ;
				resource.setZhname(cursor.getString(cursor.getColumnIndex("zhname"))) ;
				
				Log.i(TAG, "RES TYPE = " + resType + " zhname = " + resource.getZhname() + " INDEX " + "--- > " + i);
				// Looks up SnapList rows through getResourceId, the same accessor insertSnap used
				// when storing them without a type prefix.
				ArrayList<Snap> snaps = querySnapList(Integer.valueOf(resource.getResourceId())) ;
				resource.setSnapList(snaps);
				resourceList.add(resource) ;
				cursor.moveToNext() ;
			}
		}catch(Exception e){
			resourceList = null;
		}finally{
			// Releases the readable handle. db keeps pointing at the closed handle until the next
			// dBStart or query reassigns it.
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		
		
		return resourceList ;
	}
	
	/**
	 * Writes the resource's snaps first, then its own row. If the snap list is null, the exception
	 * from insertSnapList is caught here and the resource row is never inserted.
	 */
	public void insertResourceDB(Resource resource,int resType){
		try{
			ContentValues contentValues = new ContentValues() ;
			
			contentValues.put("developerId", resource.getDeveloperId()) ;
			contentValues.put("developerName", resource.getResourceDeveloper()) ;
			contentValues.put("discountBeginDate", resource.getDiscountBeginDate()) ;
			contentValues.put("discountEndDate", resource.getDiscountEndDate()) ;
			contentValues.put("downloadCount", resource.getResourceDownloadRate()) ;
			contentValues.put("iconAddr", resource.getResourceIconAddr()) ;
			contentValues.put("name", resource.getResourceName()) ;
			contentValues.put("packageName", resource.getPackageName()) ;
			contentValues.put("versionCode", resource.getResourceVersion()) ;
			contentValues.put("versionName", resource.getResourceVersionName()) ;
			contentValues.put("zhname", resource.getZhname()) ;
			contentValues.put("isPay", resource.getResourceIsPay()) ;
			contentValues.put("pkgId", resource.getPackageId()) ;
			contentValues.put("price", resource.getResourcePrice()) ;
			
			// Prefixes the id with the sub-resource type. For example, resType 3 and id 1024 give
			// "3_1024", so one resource cached under two types yields two distinct resId values.
			contentValues.put("resId", resType + RESID_SPLIT_CHAR + resource.getResourceId()) ;
			contentValues.put("size", resource.getResourceSize()) ;
			contentValues.put("vip", resource.getIsVip()) ;
			contentValues.put("resourceType", resource.getResTypeId());
			// The argument, not the resource, decides which category clearResourceDB and
			// queryResourcesList match.
			contentValues.put("subResourceType", resType);

			insertSnapList(resource.getSnapList(),resource) ;
			db.insert("Resource", null, contentValues) ;
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Deletes earlier snaps for this resource id so that a refill does not duplicate them.
	 */
	private void clearSnapList(Resource resource){
		try{
			db.delete("SnapList", "resId = " + resource.getResourceId(), null) ;
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Clears before inserting, so the stored snaps mirror the given list for that resource.
	 */
	private void insertSnapList(ArrayList<Snap> snaps,Resource resource){
		clearSnapList(resource) ;
		for(int i = 0 ; i < snaps.size() ; i++){
			insertSnap(snaps.get(i),resource) ;
		}
	}
	
	private void insertSnap(Snap snap,Resource resource){
		try{
			ContentValues contentValues = new ContentValues() ;
			// Stores the plain resource id, without the prefix used in the Resource table.
			// Resources that share an id across sub-types therefore share snap rows.
			contentValues.put("resId", resource.getResourceId()) ;
			contentValues.put("imgName", snap.getImgName()) ;
			contentValues.put("imgAddr", snap.getImgAddr()) ;
			
			db.insert("SnapList", null, contentValues) ;
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Reads through the handle its caller already opened and does not close it. Unlike the other
	 * queries, no matching rows give an empty list rather than null; an exception gives null.
	 */
	private ArrayList<Snap> querySnapList(int resId){
		Cursor cursor = null ;
		ArrayList<Snap> snaps = new ArrayList<Snap>() ;
		try{
			String selectionString = "resId = " + resId ;
			cursor = db.query("SnapList", null, selectionString, null, null, null, null) ;
			if(cursor.getCount() == 0){
				Log.i(TAG, "NO SNAP LIST FOUND FOR RESID : " + resId);
			}
			int nums = cursor.getCount() ;
			cursor.moveToFirst() ;
			// Iterates by count after moveToFirst; with zero rows the loop body never runs.
			for(int i = 0 ; i < nums ; i ++){
				Snap snap = new Snap() ;
				snap.setImgAddr(cursor.getString(cursor.getColumnIndex("imgAddr"))) ;
				snap.setImgName(cursor.getString(cursor.getColumnIndex("imgName"))) ; 
				snaps.add(snap) ;
				cursor.moveToNext() ;
			}
		}catch(Exception e){
			Log.i(TAG, e.toString());
			snaps = null ;
		}finally{
			if(cursor != null){
				cursor.close() ;
			}
		}
		return snaps ;
	}
	
	/**
	 * The ConstValue constant selects which bannerType's rows are read.
	 */
	public ArrayList<Banner> queryDiscoveryBannerList(){
		return queryBannerList(ConstValue.DISCOVERY);
	 }

	/**
	 * Same lookup as the discovery getter, for the topic banner type.
	 */
	public ArrayList<Banner> queryTopicBannerList() {
		return queryBannerList(ConstValue.TOPIC) ;
	}
	
	/**
	 * Rebuilds Background objects including their fobjs image variants; returns null when the
	 * table is empty or a read fails.
	 */
	public ArrayList<Background> queryBackgroundList(){
		// Opened outside the try, so a failure to open reaches the caller instead of producing
		// null.
		db = dbHelper.getReadableDatabase() ;
		Cursor cursor = null ; 
		ArrayList<Background> backgrounds = new ArrayList<Background>() ; 
		try{
			cursor = db.query("Background", null, null, null, null, null, null) ;
			if(cursor.getCount() == 0){
				Log.i("BROWSING", "BG NO RESULT");
				return null ;
			}
			
			int nums = cursor.getCount() ;
			cursor.moveToFirst() ;
			for(int i = 0 ; i < nums ; i ++){
				Background.fobjs fobjsdata = new Background.fobjs();
				fobjsdata.set_1080x960(cursor.getString(cursor.getColumnIndex("_1080x960")));
				fobjsdata.set_1440x1280(cursor.getString(cursor.getColumnIndex("_1440x1280")));
				fobjsdata.set_160x133(cursor.getString(cursor.getColumnIndex("_160x133")));
				fobjsdata.set_2160x1920(cursor.getString(cursor.getColumnIndex("_2160x1920")));
				fobjsdata.set_245x218(cursor.getString(cursor.getColumnIndex("_245x218")));
				fobjsdata.set_326x290(cursor.getString(cursor.getColumnIndex("_326x290")));
				fobjsdata.set_394x328(cursor.getString(cursor.getColumnIndex("_394x328")));
				fobjsdata.set_489x435(cursor.getString(cursor.getColumnIndex("_489x435")));
				fobjsdata.set_960x800(cursor.getString(cursor.getColumnIndex("_960x800")));
				
				Background background = new Background() ;
				background.setAuthor(cursor.getString(cursor.getColumnIndex("author"))) ;
				background.setDynamic(cursor.getInt(cursor.getColumnIndex("dynamic"))) ;
				background.setId(cursor.getLong(cursor.getColumnIndex("id"))) ;
				Log.i("BROWSING", "BG ID : " + cursor.getLong(cursor.getColumnIndex("id")) + " index : " + i);
				background.setName(cursor.getString(cursor.getColumnIndex("name"))) ;
				background.setPackagename(cursor.getString(cursor.getColumnIndex("packagename"))) ;
				background.setRank(cursor.getLong(cursor.getColumnIndex("rank"))) ;
				background.setSource(cursor.getString(cursor.getColumnIndex("source"))) ;
				
				background.setFobjs(fobjsdata);
				
				backgrounds.add(background) ;
				cursor.moveToNext() ;
			}
		}catch(Exception e){
			backgrounds = null ;
		}finally{
			if(db != null){
				db.close() ;
			}
			if(cursor != null){
				cursor.close() ;
			}
		}
		
		
		return backgrounds ;
	}
	
	/**
	 * Same contract as queryBackgroundList: null when empty or on an exception, otherwise one
	 * RingItem per row.
	 */
	public ArrayList<RingItem> queryRingList(){
		db = dbHelper.getReadableDatabase() ;
		Cursor cursor = null ;
		ArrayList<RingItem> ringList = new ArrayList<RingItem>() ;
		try{
			cursor = db.query("Ring", null, null, null, null, null, null) ;
			
			if(cursor.getCount() == 0){
				Log.i(TAG, "no ring");
				return null ;
			}
			if(cursor.moveToFirst()){
				// Column indexes are looked up once before the loop, since they do not change
				// between rows.
				int albumColumnIdx = cursor.getColumnIndex("album"); 
				int artistColumnIdx = cursor.getColumnIndex("artist"); 
				int bitRateColumnIdx = cursor.getColumnIndex("bitRate"); 
				int coverImageColumnIdx = cursor.getColumnIndex("coverImage"); 
				int locationColumnIdx = cursor.getColumnIndex("location"); 
				int nameColumnIdx = cursor.getColumnIndex("name"); 
				int remarkColumnIdx = cursor.getColumnIndex("remark"); 
				int yearColumnIdx = cursor.getColumnIndex("year");
				int ringIdColumnIdx = cursor.getColumnIndex("ringId");
				int sizeColumnIdx = cursor.getColumnIndex("size");
				int durationColumnIdx = cursor.getColumnIndex("duration");
				// A do-while fits because moveToFirst already succeeded, so at least one row
				// exists.
				do{
					RingItem ring = new RingItem() ;
					ring.album = cursor.getString(albumColumnIdx) ;
					ring.artist = cursor.getString(artistColumnIdx) ;
					ring.bitRate = cursor.getString(bitRateColumnIdx) ;
					ring.coverImage = cursor.getString(coverImageColumnIdx) ;
					ring.location = cursor.getString(locationColumnIdx) ;
					ring.name = cursor.getString(nameColumnIdx) ;
					ring.remark = cursor.getString(remarkColumnIdx) ;
					ring.year = cursor.getString(yearColumnIdx) ;
					ring.ringId = cursor.getLong(ringIdColumnIdx) ;
					ring.size = cursor.getInt(sizeColumnIdx) ;
					ring.duration = cursor.getInt(durationColumnIdx) ;
					
					ringList.add(ring) ;
				}while(cursor.moveToNext());
			}
			
		}catch(Exception e){
			
			ringList = null ;
		}finally{
			if(db != null){
				db.close() ;
			}
			if(cursor != null){
				cursor.close() ;
			}
		}
		return ringList ;
	}
	
	/**
	 * Shared by the discovery and topic getters; selects rows by the bannerType that
	 * insertBannerDB stored. Returns null when none match or a read fails.
	 */
	private ArrayList<Banner> queryBannerList(int bannerType){
		db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		ArrayList<Banner> list = null;
		try {
			list = new ArrayList<Banner>();
			String selectionSQL = "bannerType = " + bannerType;
			cursor = db.query("Banner", null, selectionSQL, null, null, null,
					null);
			if (cursor.getCount() == 0) {
				return null;
			}
			
			int nums = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < nums; i++) {
				Banner banner = new Banner() ;
				banner.setBannerId(cursor.getInt(cursor.getColumnIndex("bannerId"))) ;
				banner.setBannerName(cursor.getString(cursor.getColumnIndex("bannerName"))) ;
				banner.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime"))) ;
				banner.setDescription(cursor.getString(cursor.getColumnIndex("description"))) ;
				banner.setEndTime(cursor.getString(cursor.getColumnIndex("endTime"))) ;
				banner.setHeight(cursor.getInt(cursor.getColumnIndex("height"))) ;
				banner.setLocation(cursor.getString(cursor.getColumnIndex("location"))) ;
				banner.setResType(cursor.getInt(cursor.getColumnIndex("resType"))) ;
				banner.setStartTime(cursor.getString(cursor.getColumnIndex("startTime"))) ;
				banner.setWidth(cursor.getInt(cursor.getColumnIndex("width"))) ;
				
				list.add(banner) ;
				cursor.moveToNext() ;
			}
			
		} catch (Exception e) {
			list = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}
	
	/**
	 * Reads all Newhome_Topic rows with no filter; returns null when the table is empty or a read
	 * fails.
	 */
	public ArrayList<Banner> queryNewHomeBannerList(){
		db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		ArrayList<Banner> list = null ;
		try {
			list = new ArrayList<Banner>();
			cursor = db.query("Newhome_Topic", null, null, null, null,
					null, null);
			if (cursor.getCount() == 0) {
				return null;
			}
			
			int nums = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < nums; i++) {
				Banner banner = new Banner() ;
				banner.setBannerId(cursor.getInt(cursor.getColumnIndex("bannerId"))) ;
				banner.setBannerName(cursor.getString(cursor.getColumnIndex("bannerName"))) ;
				banner.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime"))) ;
				banner.setDescription(cursor.getString(cursor.getColumnIndex("description"))) ;
				banner.setEndTime(cursor.getString(cursor.getColumnIndex("endTime"))) ;
				banner.setHeight(cursor.getInt(cursor.getColumnIndex("height"))) ;
				banner.setLocation(cursor.getString(cursor.getColumnIndex("location"))) ;
				banner.setResType(cursor.getInt(cursor.getColumnIndex("resType"))) ;
				banner.setStartTime(cursor.getString(cursor.getColumnIndex("startTime"))) ;
				banner.setWidth(cursor.getInt(cursor.getColumnIndex("width"))) ;
				
				list.add(banner) ;
				cursor.moveToNext() ;
			}
			
		} catch (Exception e) {
			list = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}
	
	/**
	 * Same as queryNewHomeBannerList plus the four editor fields. description1, description2 and
	 * ticker come back as empty strings when they were null at insert time.
	 */
	public ArrayList<Banner> queryNewHomeEditorRecommandationBannerList() {
		db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		ArrayList<Banner> list = null;
		try {
			list = new ArrayList<Banner>();
			cursor = db.query("Editor_Recommandation", null, null, null, null,
					null, null);
			if (cursor.getCount() == 0) {
				return null;
			}

			int nums = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < nums; i++) {
				Banner banner = new Banner();
				banner.setBannerId(cursor.getInt(cursor
						.getColumnIndex("bannerId")));
				banner.setBannerName(cursor.getString(cursor
						.getColumnIndex("bannerName")));
				banner.setCreateTime(cursor.getString(cursor
						.getColumnIndex("createTime")));
				banner.setDescription(cursor.getString(cursor
						.getColumnIndex("description")));
				banner.setEndTime(cursor.getString(cursor
						.getColumnIndex("endTime")));
				banner.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
				banner.setLocation(cursor.getString(cursor
						.getColumnIndex("location")));
				banner.setResType(cursor.getInt(cursor.getColumnIndex("resType")));
				banner.setStartTime(cursor.getString(cursor
						.getColumnIndex("startTime")));
				banner.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
				banner.setDescription1(cursor.getString(cursor
						.getColumnIndex("description1")));
				banner.setDescription2(cursor.getString(cursor
						.getColumnIndex("description2")));
				banner.setTicker(cursor
						.getString(cursor.getColumnIndex("ticker")));
				banner.setThumbnail(cursor.getString(cursor
						.getColumnIndex("thumbnail")));

				list.add(banner);
				cursor.moveToNext();
			}

		} catch (Exception e) {
			list = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}
	
}
