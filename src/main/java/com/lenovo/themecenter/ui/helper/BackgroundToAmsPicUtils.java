/*
 * Converts a Background model into an AmsPic for the wallpaper code, copying its descriptive
 * fields and turning its nine fixed-size image URLs into a list of dimension/URL pairs. Each size
 * is read from the Background's fobjs holder, logged, and then added to the list.
 */
package com.lenovo.themecenter.ui.helper;

import android.util.Log;

import com.lenovo.themecenter.ui.model.Background;
import com.lenovo.themecenter.wallpaper.AmsPic;

import java.util.ArrayList;

public class BackgroundToAmsPicUtils {

    public static final String TAG = "BgToAmsPic";

    /**
     * Background and its getFobjs() result must be non-null, or the first field read or getter
     * call throws NullPointerException. A new AmsPic is built on every call.
     */
    public static AmsPic BgToAmsPic(Background background)
    {

        AmsPic amsPic =new AmsPic();

        // The apk URL is set to null explicitly rather than copied from the Background.
        amsPic.setApkUrl(null);
        amsPic.setAuthor(background.getAuthor());
        // The dynamic value is stored as its String.valueOf text, so a value of 1 becomes "1".
        amsPic.setDynamic(String.valueOf(background.getDynamic()));
        amsPic.setName(background.getName());
        amsPic.setPackagename(background.getPackagename());
        // The cast narrows whatever getId() returns to an int picture id.
        amsPic.setPicID((int) background.getId());

        ArrayList<AmsPic.picUrl> urls = new ArrayList<AmsPic.picUrl>();

        Background.fobjs fobj = background.getFobjs();

        AmsPic.picUrl p1 = new AmsPic.picUrl();
        AmsPic.picUrl p2 = new AmsPic.picUrl();
        AmsPic.picUrl p3 = new AmsPic.picUrl();
        AmsPic.picUrl p4 = new AmsPic.picUrl();
        AmsPic.picUrl p5 = new AmsPic.picUrl();
        AmsPic.picUrl p6 = new AmsPic.picUrl();
        AmsPic.picUrl p7 = new AmsPic.picUrl();
        AmsPic.picUrl p8 = new AmsPic.picUrl();
        AmsPic.picUrl p9 = new AmsPic.picUrl();

        // Each dimension string has a leading underscore and names the matching fobjs getter. A
        // null URL is still stored and logged as "null".
        p1.dimension="_1080x960";
        p1.url = fobj.get_1080x960();
        LOGD("1080x960  ------ >>  " + p1.url);

        p2.dimension="_1440x1280";
        p2.url = fobj.get_1440x1280();
        LOGD("1440x1280  ------ >>  " + p2.url);

        p3.dimension="_160x133";
        p3.url = fobj.get_160x133();
        LOGD("160x133  ------ >>  " + p3.url);


        p4.dimension="_2160x1920";
        p4.url = fobj.get_2160x1920();
        LOGD("2160x1920  ------ >>  " + p4.url);

        p5.dimension="_245x218";
        p5.url = fobj.get_245x218();
        LOGD("245x218  ------ >>  " + p5.url);

        p6.dimension="_326x290";
        p6.url = fobj.get_326x290();
        LOGD("326x290  ------ >>  " + p6.url);


        p7.dimension="_394x328";
        p7.url = fobj.get_394x328();
        LOGD("394x328  ------ >>  " + p7.url);


        p8.dimension="_489x435";
        p8.url = fobj.get_489x435();
        LOGD("489x435  ------ >>  " + p8.url);


        p9.dimension="_960x800";
        p9.url = fobj.get_960x800();
        LOGD("960x800  ------ >>  " + p9.url);


        // The list is added in ascending width order (160 up to 2160), not the order the entries
        // were built above.
        urls.add(p3);
        urls.add(p5);
        urls.add(p6);
        urls.add(p7);
        urls.add(p8);
        urls.add(p9);
        urls.add(p1);
        urls.add(p2);
        urls.add(p4);

        amsPic.setPicUrls(urls);
        amsPic.setRank((int) background.getRank());
        amsPic.setSource(background.getSource());
        return amsPic;
    }

    /**
     * Logs at info level under the BgToAmsPic tag, despite the method name.
     */
    public static void  LOGD(String str)
    {
        Log.i(TAG, str);
    }
}
