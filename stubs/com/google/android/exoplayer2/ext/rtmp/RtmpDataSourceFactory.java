/*
 * Stand-in for ExoPlayer's rtmp extension, which no registry serves: RTMP needs a native client
 * that can't be had here. Its data source fails to open with an IOException, so an rtmp:// channel
 * takes the player's load-error path instead of hanging.
 */
package com.google.android.exoplayer2.ext.rtmp;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class RtmpDataSourceFactory implements DataSource.Factory {
    @Override
    public DataSource createDataSource() {
        return new BaseDataSource(/* isNetwork= */ true) {
            @Override
            public long open(DataSpec dataSpec) throws IOException {
                // This stub always throws on open, unlike ExoPlayer's RtmpDataSource, which
                // connects through its native RTMP client.
                throw new IOException("RTMP is not available: no native RTMP client, " + dataSpec.uri);
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                throw new IOException("RTMP is not available");
            }

            @Override
            public Uri getUri() {
                return null;
            }

            @Override
            public void close() {
            }
        };
    }
}
