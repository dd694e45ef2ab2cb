/*
 * Turns text into compressed bytes for the sync server and back. Each call owns its own Deflater,
 * Inflater or stream and releases it before returning. Zlib works both ways; Gzip only compresses.
 * Text is always encoded and decoded as UTF-8.
 */
package oblaVex.swingUtils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

/**
 * Compression of the texts exchanged with the sync server, in zlib (v4) or gzip (v3) form.
 */
public class SwingDataCompression {

    public static class Zlib {

        public static byte[] compress(String text) {
            Deflater deflater = new Deflater();
            deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // deflate fills at most one 8192-byte buffer per call, so the loop drains until the
            // whole stream, trailer included, is written; end() then frees the native memory.
            while (!deflater.finished()) {
                out.write(buffer, 0, deflater.deflate(buffer));
            }
            deflater.end();
            return out.toByteArray();
        }

        /**
         * The text of the compressed bytes at offset; "" for the single 0 byte that stands for an
         * empty text, null when the bytes are not zlib data.
         */
        public static String uncompressToString(byte[] data, int offset, int length) {
            // The one-byte 0 form is checked before inflating, since it is not zlib data; compress
            // never makes it, as an empty text compresses to a full zlib stream.
            if (length == 1 && data[offset] == 0) {
                return "";
            }
            Inflater inflater = new Inflater();
            inflater.setInput(data, offset, length);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                while (!inflater.finished()) {
                    int n = inflater.inflate(buffer);
                    // All the input was given at once, so needing more input or a dictionary while
                    // producing nothing means the data stops short; without this check the loop
                    // would never end.
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        throw new DataFormatException("truncated data");
                    }
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (DataFormatException e) {
                Log.e("SwingMobile", "[SwingDataCompression.Zlib]{uncompressToString} " + e.getMessage());
                return null;
            } finally {
                // Runs on success and on failure alike, so the native memory is always freed.
                inflater.end();
            }
        }
    }

    public static class Gzip {

        public static byte[] compress(String text) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The try closes the gzip stream before the bytes are read, which writes its trailer;
            // reading inside the block would give an incomplete stream.
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        }
    }
}
