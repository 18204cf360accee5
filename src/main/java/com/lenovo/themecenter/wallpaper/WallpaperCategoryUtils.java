/*
 * Maps wallpaper category codes to their display-name strings and preview images, and picks which
 * categories to list for the device's region. There are two lookup paths. One uses three parallel
 * arrays indexed together and searched by code through getIdIndex. The other is a map from short
 * keys to WallCategory records, filled once in the static block. getWallCategoryByCountry reads an
 * ordered key list from one of two string-array resources, chosen by a system property, and
 * returns the matching records in that order; getOnlieWallpaperCatName goes the other way, from a
 * localized display name back to its key.
 */
package com.lenovo.themecenter.wallpaper;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WallpaperCategoryUtils {
    public static final String TAG = "WallpaperCategoryUtils";
    /**
     * The category codes run from 30 to 53, one apart; 202 is the all-categories code, and the
     * wallpaper activity also uses it as its default.
     */
    public static final int WALLPAPER_CATEGORY_SCENERY = 30;
    public static final int WALLPAPER_CATEGORY_BEAUTY = 31;
    public static final int WALLPAPER_CATEGORY_ANIMAL = 32;
    public static final int WALLPAPER_CATEGORY_CREATIVE = 33;
    public static final int WALLPAPER_CATEGORY_ART = 34;
    public static final int WALLPAPER_CATEGORY_MAN = 35;
    public static final int WALLPAPER_CATEGORY_SLIGHT = 36;
    public static final int WALLPAPER_CATEGORY_KHALED = 37;
    public static final int WALLPAPER_CATEGORY_CITY = 38;
    public static final int WALLPAPER_CATEGORY_MACHINE = 39;
    public static final int WALLPAPER_CATEGORY_STAR = 40;
    public static final int WALLPAPER_CATEGORY_VIDEO = 41;
    public static final int WALLPAPER_CATEGORY_SPORTS = 42;
    public static final int WALLPAPER_CATEGORY_EMOTION = 43;
    public static final int WALLPAPER_CATEGORY_GAMES = 44;
    public static final int WALLPAPER_CATEGORY_OTHERS = 45;
    public static final int WALLPAPER_CATEGORY_WORDS = 46;
    public static final int WALLPAPER_CATEGORY_ANIMATION = 47;
    public static final int WALLPAPER_CATEGORY_LIVEWALLPAPER = 48;
    public static final int WALLPAPER_CATEGORY_WAR = 49;
    public static final int WALLPAPER_CATEGORY_BRAND = 50;
    public static final int WALLPAPER_CATEGORY_HOLIDAY = 51;
    public static final int WALLPAPER_CATEGORY_FLOWER = 52;
    public static final int WALLPAPER_CATEGORY_FOODS = 53;
    public static final int WALLPAPER_CATEGORY_ALL = 202;
    
    /**
     * Returned by getIdIndex for an unknown code, and passed straight through by the two lookups
     * that call it.
     */
    private static final int WALLPAPER_CATEGORY_NONE = -1;
    /**
     * Entry i of this array, of WALLPAPER_CATEGORY_NAME and of WALLPAPER_CATEGORY_PREIVEW all
     * describe the same category, so the three arrays must keep the same length and order. The all
     * code 202 is not listed, so lookups for it return -1.
     */
    private static int[] WALLPAPER_CATEGORY_ID = {
        WALLPAPER_CATEGORY_SCENERY,
        WALLPAPER_CATEGORY_BEAUTY, 
        WALLPAPER_CATEGORY_ANIMAL,
        WALLPAPER_CATEGORY_CREATIVE,
        WALLPAPER_CATEGORY_ART,
        WALLPAPER_CATEGORY_MAN,
        WALLPAPER_CATEGORY_SLIGHT,
        WALLPAPER_CATEGORY_KHALED,
        WALLPAPER_CATEGORY_CITY,
        WALLPAPER_CATEGORY_MACHINE,
        WALLPAPER_CATEGORY_STAR,
        WALLPAPER_CATEGORY_VIDEO,
        WALLPAPER_CATEGORY_SPORTS,
        WALLPAPER_CATEGORY_EMOTION,
        WALLPAPER_CATEGORY_GAMES,
        WALLPAPER_CATEGORY_OTHERS,
        WALLPAPER_CATEGORY_WORDS,
        WALLPAPER_CATEGORY_ANIMATION,
        WALLPAPER_CATEGORY_LIVEWALLPAPER,
        WALLPAPER_CATEGORY_WAR,
        WALLPAPER_CATEGORY_BRAND,
        WALLPAPER_CATEGORY_HOLIDAY,
        WALLPAPER_CATEGORY_FLOWER,
        WALLPAPER_CATEGORY_FOODS
    };
    
    private static int[] WALLPAPER_CATEGORY_NAME = {
        R.string.wallpaper_select_scenery,
        R.string.wallpaper_select_beauty,
        R.string.wallpaper_select_animal,
        R.string.wallpaper_select_creative,
        R.string.wallpaper_select_art,
        R.string.wallpaper_select_man,
        R.string.wallpaper_select_slight,
        R.string.wallpaper_select_khaled,
        R.string.wallpaper_select_city,
        R.string.wallpaper_select_machine,
        R.string.wallpaper_select_star,
        R.string.wallpaper_select_video,
        R.string.wallpaper_select_sports,
        R.string.wallpaper_select_emotion,
        R.string.wallpaper_select_game,
        R.string.wallpaper_select_others,
        R.string.wallpaper_select_words,
        R.string.wallpaper_select_animation,
        R.string.wallpaper_select_livewallpaper,
        R.string.wallpaper_select_war,
        R.string.wallpaper_select_brand,
        R.string.wallpaper_select_holiday,
        R.string.wallpaper_select_flower,
        R.string.wallpaper_select_foods
    };
    
    /**
     * Preview image for each category, in WALLPAPER_CATEGORY_ID order; several positions share the
     * same drawable.
     */
    private static int[] WALLPAPER_CATEGORY_PREIVEW = {
        R.drawable.wallpaper_select_scenery,
        R.drawable.wallpaper_select_beauty,
        R.drawable.wallpaper_select_animal,
        R.drawable.wallpaper_select_city,
        R.drawable.wallpaper_select_city,
        R.drawable.wallpaper_select_city,
        R.drawable.wallpaper_select_slight,
        R.drawable.wallpaper_select_city,
        R.drawable.wallpaper_select_city,
        R.drawable.wallpaper_select_city,
        R.drawable.wallpaper_select_star,
        R.drawable.wallpaper_select_video,
        R.drawable.wallpaper_select_city,
        R.drawable.wallpaper_select_city,
        R.drawable.wallpaper_select_game,
        R.drawable.wallpaper_select_city,
        R.drawable.wallpaper_select_city,
        R.drawable.wallpaper_select_animation,
        R.drawable.wallpaper_select_city,
        R.drawable.wallpaper_select_city,
        R.drawable.wallpaper_select_city,
        R.drawable.wallpaper_select_city,
        R.drawable.wallpaper_select_city,
        R.drawable.wallpaper_select_city
    };
    
    /**
     * Keyed by the short names that appear in the category string-array resources; names with no
     * entry here are dropped by getWallCategoryByCountry. Unlike the arrays, this map also holds
     * the all entry.
     */
    static HashMap<String, WallCategory> wallCategoryMap = new HashMap<String, WallCategory>();
    
    static {
        wallCategoryMap.put("scenery", new WallCategory(R.string.wallpaper_select_scenery, WALLPAPER_CATEGORY_SCENERY, R.drawable.wallpaper_select_scenery));
        wallCategoryMap.put("beauty", new WallCategory(R.string.wallpaper_select_beauty, WALLPAPER_CATEGORY_BEAUTY, R.drawable.wallpaper_select_beauty));
        wallCategoryMap.put("animal", new WallCategory(R.string.wallpaper_select_animal, WALLPAPER_CATEGORY_ANIMAL, R.drawable.wallpaper_select_animal));
        wallCategoryMap.put("creative", new WallCategory(R.string.wallpaper_select_creative, WALLPAPER_CATEGORY_CREATIVE, R.drawable.wallpaper_select_creative));
        wallCategoryMap.put("art", new WallCategory(R.string.wallpaper_select_art, WALLPAPER_CATEGORY_ART, R.drawable.wallpaper_select_art));
        wallCategoryMap.put("man", new WallCategory(R.string.wallpaper_select_man, WALLPAPER_CATEGORY_MAN, R.drawable.wallpaper_select_man));
        wallCategoryMap.put("slight", new WallCategory(R.string.wallpaper_select_slight, WALLPAPER_CATEGORY_SLIGHT, R.drawable.wallpaper_select_slight));
        wallCategoryMap.put("khaled", new WallCategory(R.string.wallpaper_select_khaled, WALLPAPER_CATEGORY_KHALED, R.drawable.wallpaper_select_khaled));
        wallCategoryMap.put("city", new WallCategory(R.string.wallpaper_select_city, WALLPAPER_CATEGORY_CITY, R.drawable.wallpaper_select_city));
        wallCategoryMap.put("machine", new WallCategory(R.string.wallpaper_select_machine, WALLPAPER_CATEGORY_MACHINE, R.drawable.wallpaper_select_machine));
        wallCategoryMap.put("star", new WallCategory(R.string.wallpaper_select_star, WALLPAPER_CATEGORY_STAR, R.drawable.wallpaper_select_star));
        wallCategoryMap.put("video", new WallCategory(R.string.wallpaper_select_video, WALLPAPER_CATEGORY_VIDEO, R.drawable.wallpaper_select_video));
        wallCategoryMap.put("sport", new WallCategory(R.string.wallpaper_select_sports, WALLPAPER_CATEGORY_SPORTS, R.drawable.wallpaper_select_sports));
        wallCategoryMap.put("emotion", new WallCategory(R.string.wallpaper_select_emotion, WALLPAPER_CATEGORY_EMOTION, R.drawable.wallpaper_select_emotion));
        wallCategoryMap.put("game", new WallCategory(R.string.wallpaper_select_game, WALLPAPER_CATEGORY_GAMES, R.drawable.wallpaper_select_game));
        wallCategoryMap.put("other", new WallCategory(R.string.wallpaper_select_others, WALLPAPER_CATEGORY_OTHERS, R.drawable.wallpaper_select_other));
        wallCategoryMap.put("word", new WallCategory(R.string.wallpaper_select_words, WALLPAPER_CATEGORY_WORDS, R.drawable.wallpaper_select_words));
        wallCategoryMap.put("animation", new WallCategory(R.string.wallpaper_select_animation, WALLPAPER_CATEGORY_ANIMATION, R.drawable.wallpaper_select_animation));
        wallCategoryMap.put("livewallpaper", new WallCategory(R.string.wallpaper_select_livewallpaper, WALLPAPER_CATEGORY_LIVEWALLPAPER, R.drawable.wallpaper_select_livewallpaper));
        wallCategoryMap.put("war", new WallCategory(R.string.wallpaper_select_war, WALLPAPER_CATEGORY_WAR, R.drawable.wallpaper_select_war));
        wallCategoryMap.put("brand", new WallCategory(R.string.wallpaper_select_brand, WALLPAPER_CATEGORY_BRAND, R.drawable.wallpaper_select_brand));
        wallCategoryMap.put("holiday", new WallCategory(R.string.wallpaper_select_holiday, WALLPAPER_CATEGORY_HOLIDAY, R.drawable.wallpaper_select_holiday));
        wallCategoryMap.put("flower", new WallCategory(R.string.wallpaper_select_flower, WALLPAPER_CATEGORY_FLOWER, R.drawable.wallpaper_select_flower));
        wallCategoryMap.put("food", new WallCategory(R.string.wallpaper_select_foods, WALLPAPER_CATEGORY_FOODS, R.drawable.wallpaper_select_foods));
        wallCategoryMap.put("all", new WallCategory(R.string.wallpaper_select_all, WALLPAPER_CATEGORY_ALL, R.drawable.wallpaper_select_all));
    }

    /**
     * Linear scan that resolves each category's display text through the app-wide instance and
     * compares it with the given name. It returns the first matching key, or null if none match.
     * HashMap iteration order is unspecified, so if two categories shared a display string, either
     * key could come back. Example: passing the localized all label returns "all".
     */
    public static String getOnlieWallpaperCatName(String categoryName){
        for (String type : wallCategoryMap.keySet()) {
            WallCategory wallCategory = wallCategoryMap.get(type);
            int name = wallCategory.getDisplayName();
            
            if (AppData.getInstance().getString(name).equals(categoryName)) {
                return type;
            }
        }
    return null;
    }
    /**
     * Returns null only for a null context; otherwise it returns a list, possibly empty, in the
     * order of the chosen resource array.
     */
    public static ArrayList<WallCategory> getWallCategoryByCountry(Context context) {
        if (context == null) {
            return null;
        }
        
        ArrayList<WallCategory> wallCategoryList = new ArrayList<WallCategory>();
        String[] categorys;
        // The region check picks between the two resource arrays; both hold keys meant for
        // wallCategoryMap.
        if(isIslamicCountry()){
            categorys = context.getResources().getStringArray(R.array.online_wallpaper_category_islamic);
        }else{
            categorys = context.getResources().getStringArray(R.array.online_wallpaper_category);
        }
        int length = categorys.length;
        if (categorys != null) {
            for (int i=0; i<length; i++) {
                String name = categorys[i];
                Log.i(TAG, "name is : " + name);
                // Unknown names are skipped, and a name listed twice is added twice because
                // nothing removes duplicates.
                if (wallCategoryMap.containsKey(name)) {
                    wallCategoryList.add(wallCategoryMap.get(name));
                }
                Log.i(TAG, "wallcategory size is : " + wallCategoryList.size());
            }
        }
        
        return wallCategoryList;
    }
    
    /**
     * Example: id 32 is found at index 2, giving the animal preview; id 202 gives index -1, so
     * this returns -1 rather than a drawable.
     */
    public static int getCategoryPreviewById(int id){
        int pos = getIdIndex(id);
        int pre = pos != WALLPAPER_CATEGORY_NONE ? WALLPAPER_CATEGORY_PREIVEW[pos] : WALLPAPER_CATEGORY_NONE;
        return pre;
    }
    
    /**
     * Uses the same index lookup as the preview, but returns a string resource id, or -1 for an
     * unlisted code.
     */
    public static int getCategoryNameById(int id){
        int pos = getIdIndex(id);
        int nameId = pos != WALLPAPER_CATEGORY_NONE ? WALLPAPER_CATEGORY_NAME[pos] : WALLPAPER_CATEGORY_NONE;
        return nameId;
    }
    
    /**
     * Linear search that returns the first position of id in WALLPAPER_CATEGORY_ID, or -1 if it is
     * absent. Example: 30 gives 0 and 53 gives 23.
     */
    public static int getIdIndex(int id){
        int index = WALLPAPER_CATEGORY_NONE;
        for(int i=0; i<WALLPAPER_CATEGORY_ID.length; i++){
            if(WALLPAPER_CATEGORY_ID[i] == id){
                index = i;
                break;
            }
        }
        return index;
    }
    
    /**
     * Immutable record of a category's name string resource, its numeric code and its image
     * drawable resource.
     */
    public static class WallCategory {
        private int mDisplayName;
        private int mCategoryId;
        private int mImageId;

        public WallCategory(int displayName, int categoryId, int imageId) {
            this.mDisplayName = displayName;
            this.mCategoryId = categoryId;
            this.mImageId = imageId;
        }

        public int getDisplayName() {
            return mDisplayName;
        }

        public int getCategoryId() {
            return mCategoryId;
        }

        public int getImageId() {
            return mImageId;
        }

    } 
    
    /**
     * Reads a system property holding a region code, defaulting to NotSet when the property is
     * absent. It compares the value, ignoring case, against twelve two-letter codes. Any match
     * returns true; the default never matches, so an unset property gives false.
     */
    public static boolean isIslamicCountry() {
        String country = SystemProperties.get("ro.lenovo.easyimage.code", "NotSet");
        if (country != null) {
                if (country.equalsIgnoreCase("tr")
                        || country.equalsIgnoreCase("eg")
                        || country.equalsIgnoreCase("lb")
                        || country.equalsIgnoreCase("ae")
                        || country.equalsIgnoreCase("om")
                        || country.equalsIgnoreCase("sa")
                        || country.equalsIgnoreCase("ma")
                        || country.equalsIgnoreCase("dz")
                        || country.equalsIgnoreCase("pk")
                        || country.equalsIgnoreCase("id")
                        || country.equalsIgnoreCase("my")
                        || country.equalsIgnoreCase("ph")) {
                    Log.i(TAG, "isSendToAe: true");
                    return true;
                }
            Log.i(TAG, "isSendToAe: false");
        }
        return false;
    }
}
