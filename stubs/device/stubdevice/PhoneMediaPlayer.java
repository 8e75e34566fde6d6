/*
 * Part of the phone stand-in (test scope): MediaPlayer.create as on a phone. Robolectric's own
 * create sets its player initialized before it sets the source, which fails (and returns null)
 * once a player emulates the phone's wrong-state errors. A playing source has one next playback
 * event pending: Robolectric's posts it a second time after a looping restart (doubling a looping
 * player's events each loop) and again on start of a started player; a new post replaces it.
 * Registered on stubdevice.Device and in the tests' robolectric.properties.
 */
package stubdevice;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class PhoneMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    protected static MediaPlayer create(Context context, int resId) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
            player.prepare();
            return player;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void postEventDelayed(MediaEvent e, long delay) {
        getHandler().removeMessages(MEDIA_EVENT, e);
        super.postEventDelayed(e, delay);
    }
}
