/*
 * Stand-in for the phone's media decoder (absent under Robolectric): a Robolectric shadow written
 * from this project's calls. Robolectric's media player plays only sources described to it
 * beforehand; this one reads the head of the file part the app hands it, refuses a part that is
 * not an MP3 stream, and describes it with the duration its bit rate gives.
 */
package standin.media;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@Implements(MediaPlayer.class)
public class ShadowAssetMediaPlayer extends ShadowMediaPlayer {

    /**
     * Layer III bit rates in kbit/s by the header's index: MPEG-1, then MPEG-2 and 2.5.
     */
    private static final int[][] BIT_RATES = {
            { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
            { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } };

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(4);
        new FileInputStream(fd).getChannel().read(header, offset);
        byte[] h = header.array();
        int rate = (h[2] >> 4) & 0x0F;
        // A frame header: 11 sync bits, the version (11 for MPEG-1), the layer (01 for III) and a
        // listed bit rate.
        if ((h[0] & 0xFF) != 0xFF || (h[1] & 0xE6) != 0xE2 || rate == 0 || rate == 0x0F) {
            throw new IOException("No MP3 stream at offset " + offset);
        }
        int kbps = BIT_RATES[(h[1] & 0x18) == 0x18 ? 0 : 1][rate];
        addMediaInfo(DataSource.toDataSource(fd, offset, length), new MediaInfo((int) (length * 8 / kbps), 0));
        super.setDataSource(fd, offset, length);
    }
}
