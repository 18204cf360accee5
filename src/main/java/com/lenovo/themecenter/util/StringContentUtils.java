/*
 * Formats text for display: analyzeHttpText uses analyzeSpecialContent to split a string at a
 * marker and turns the part after it into a tappable link on a second line, and parseLevel walks a
 * list of star views for a numeric level.
 */
package com.lenovo.themecenter.util;

import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.R;

import java.util.ArrayList;

public class StringContentUtils {

    /**
     * 判断文本是否需要解析成可点击的，并解析相关链接地址
     */
    public static CharSequence analyzeHttpText(String content, String textFlag) {
        // Any exception while splitting or building the span leaves content returned as it came
        // in.
        CharSequence result = content;
        if (content.indexOf(textFlag) != -1) {
            try {
                ArrayList<String> contArray = analyzeSpecialContent(content, textFlag);
                String formerPart = contArray.get(0) + "\n";
                String clickPart = AppData.getInstance().getString(R.string.new_home_click_to_view);
                String newString = formerPart + clickPart;
                SpannableString spannableString = new SpannableString(newString);
                spannableString.setSpan(new URLSpan(contArray.get(1)), formerPart.length(),
                        formerPart.length() + clickPart.length(),
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                result = spannableString;
            } catch (Exception e) {

            }

        }
        return result;
    }

    public static ArrayList<String> analyzeSpecialContent(String content, String textFlag) {
        ArrayList<String> resultStrings = new ArrayList<String>();
        int indexInt = content.indexOf(textFlag);
        String latterString = content.substring(indexInt);
        String[] strarray = content.split(textFlag);
        String formerString = strarray[0];
        resultStrings.add(formerString);
        resultStrings.add(latterString);
        return resultStrings;
    }

    /**
     * mLevel counts half stars: 7 gives fullStarCount 3 plus a half star. Every view in the list
     * is made visible, whatever its position.
     */
    public static void parseLevel(int mLevel, ArrayList<ImageView> levelarray) {
        int fullStarCount = mLevel / 2;
        boolean isNeedHalfStar = (mLevel % 2 != 0) ? true : false;
        for (int i = 1; i <= levelarray.size(); i++) {
            levelarray.get(i - 1).setVisibility(View.VISIBLE);
            if (i <= fullStarCount) {

            } else {
                if (isNeedHalfStar) {
                    isNeedHalfStar = false;
                }
            }
        }
    }
}
