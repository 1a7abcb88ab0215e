// Stand-in for ijkplayer's ISurfaceTextureHost: the owner a lent SurfaceTexture is given back to.
package tv.danmaku.ijk.media.player;

import android.graphics.SurfaceTexture;

public interface ISurfaceTextureHost {
    void releaseSurfaceTexture(SurfaceTexture surfaceTexture);
}
