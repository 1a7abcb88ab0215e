// Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player): the player interface the
// video views bind to, with the members the app calls.
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.view.Surface;

public interface IMediaPlayer {
    void setSurface(Surface surface);

    void setDataSource(Uri uri);

    void prepareAsync();

    void start();

    void stop();

    void release();
}
