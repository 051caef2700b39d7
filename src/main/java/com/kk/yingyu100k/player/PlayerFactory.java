package com.kk.yingyu100k.player;

/** Makes the players of the readers. */
public class PlayerFactory {

    /**
     * @param speed playback speed, 1.0 is normal
     */
    public static AudioPlayer create(float speed) {
        return new AudioPlayer(speed);
    }
}
