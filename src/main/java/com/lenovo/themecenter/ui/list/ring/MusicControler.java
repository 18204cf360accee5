/*
 * Playback contract: play data with a flag, stop by type, stop the service.
 */
package com.lenovo.themecenter.ui.list.ring;

public interface MusicControler {
    void playMusic(String data, int flag);
    void stopMusic(int type);
    void stopService();
}
