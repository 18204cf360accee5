/*
 * Holds constant data: nine size suffixes in "_WxH" form ordered from smallest to largest, and
 * three named sources, each pairing a name with an app store address.
 */
package com.lenovo.themecenter.wallpaper;

public class PicUtils {

    public static final String[] urlSizes = {
            "_160x133",
            "_245x218",
            "_326x290",
            "_394x328",
            "_489x435",
            "_960x800",
            "_1080x960",
            "_1440x1280",
            "_2160x1920",
    };

    /**
     * Plain pair; the constructor stores url in the field named uri.
     */
    public static class picSource {
        public String name;
        public String uri;

        public picSource(String name2, String url) {
            this.name = name2;
            this.uri = url;
        }
    }

    public static final picSource picSources[] = {
        new picSource("loveWallpaper", "http://www.appstore.example/appstore/psl/com.lovebizhi.wallpaper"),
        new picSource("moxiuWallpaper", "http://www.appstore.example/appstore/psl/com.moxiu.wallpaper"),
        new picSource("androidWallpaper", "http://www.appstore.example/appstore/psl/com.androidesk"),
    };

}
