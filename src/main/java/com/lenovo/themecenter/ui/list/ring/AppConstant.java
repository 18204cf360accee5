/*
 * Int codes for ring types and playback commands or states, numbered 0 to 9 with no value used
 * twice.
 */
package com.lenovo.themecenter.ui.list.ring;

public interface AppConstant {

    static final int RINGTONE = 0;
    static final int RINGTONE2 = 1;
    static final int NOTIFICATION = 2;
    static final int NOTIFICATION2 = 3;
    static final int ALARM = 4;
    static final int PLAY = 5;
    static final int PAUSE = 6;
    static final int STOP = 7;
    static final int PLAYING = 8;
    static final int STOPSELF = 9;

}
