package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound, which no registry serves: the emulated phone plays no
 * sound, so play prints a line and the sound is ready (state 1) again at once; a released sound
 * leaves that state.
 */
public class Sound {
    private final byte[] data;
    private final int type;
    private int state = 1;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public int getState() {
        return state;
    }

    /**
     * Plays nothing, unlike the Nokia Sound, which plays the data.
     */
    public void play(int loop) {
        System.out.println("Sound: play " + data.length + " bytes of format " + type + ", loop " + loop);
    }

    public void stop() {}

    public void release() {
        state = 0;
    }
}
