/*
 * Holds one playing flag, which stays false until setIsplaying is called.
 */
package com.iflytek.languagesupport.add.helper;

public class PlayState {
    private boolean isplaying;

    public boolean isIsplaying() {
        return isplaying;
    }

    public void setIsplaying(boolean isplaying) {
        this.isplaying = isplaying;
    }
}
