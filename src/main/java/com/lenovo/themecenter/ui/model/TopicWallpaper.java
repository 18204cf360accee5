/*
 * Holds one wallpaper of a topic with its list of image sizes, and converts it into a Background
 * whose fobjs slots are chosen by each image's height.
 */
package com.lenovo.themecenter.ui.model;

import com.lenovo.themecenter.util.OnlineUtils;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class TopicWallpaper implements Serializable {
    public String wpId;

    public String name;

    public String author;

    public String source;

    public ArrayList<WallpaperUrl> imageList;

    public Background transferToBackground() {
        Background obj = new Background();
        Background.fobjs fobj = new Background.fobjs();

        obj.setAuthor(author);
        obj.setName(name);
        obj.setSource(source);
        // wpId must be a decimal integer string; anything else makes Integer.valueOf throw
        // NumberFormatException out of this method.
        obj.setId(Integer.valueOf(wpId));

        for (WallpaperUrl item : imageList) {
            String url = OnlineUtils.getImageUrlWithNoCompress(item.location);
            // Only the height picks the slot and width is ignored: an item 1080 wide and 960 high
            // goes to _1080x960. Unlisted heights are dropped, and a repeated height lets the
            // later item overwrite the earlier one.
            switch (item.height) {
                case 133:
                    fobj.set_160x133(url);
                    break;
                case 218:
                    fobj.set_245x218(url);
                    break;
                case 290:
                    fobj.set_326x290(url);
                    break;
                case 328:
                    fobj.set_394x328(url);
                    break;
                case 435:
                    fobj.set_489x435(url);
                    break;
                case 800:
                    fobj.set_960x800(url);
                    break;
                case 960:
                    fobj.set_1080x960(url);
                    break;
                case 1280:
                    fobj.set_1440x1280(url);
                    break;
                case 1920:
                    fobj.set_2160x1920(url);
                    break;
            }
        }

        obj.setFobjs(fobj);

        return obj;
    }

    public static class WallpaperUrl implements Serializable {
        public String location;

        public int width;

        public int height;
    }

}
