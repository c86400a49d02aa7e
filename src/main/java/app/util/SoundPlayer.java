package app.util;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {
    private static MediaPlayer player;

    public static void play(Context context, int resId) {
        if(player == null){
            player = MediaPlayer.create(context, resId);
        }
        else {
            if(player.isPlaying()){
                player.stop();  // Stop if already playing
            }
            // A new player is created on every call; the previous one is released first.
            player.release();
            player = MediaPlayer.create(context, resId);
        }

        player.start();
    }
}
