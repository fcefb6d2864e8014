// Part of the replacement server standing in for the app's own servers: draws the image captcha
// (digits on a noisy background) and encodes it as a PNG.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Png {
    /** 5x7 digit glyphs, one row per entry, bit 4 = leftmost column. */
    private static final int[][] FONT = {
            {14, 17, 19, 21, 25, 17, 14}, {4, 12, 4, 4, 4, 4, 14}, {14, 17, 1, 2, 4, 8, 31}, {30, 1, 1, 14, 1, 1, 30},
            {2, 6, 10, 18, 31, 2, 2}, {31, 16, 30, 1, 1, 17, 14}, {6, 8, 16, 30, 17, 17, 14}, {31, 1, 2, 4, 8, 8, 8},
            {14, 17, 17, 14, 17, 17, 14}, {14, 17, 17, 15, 1, 2, 12}};

    static byte[] digits(String text, Random random) {
        int scale = 4, w = text.length() * 7 * scale + 2 * scale, h = 9 * scale;
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) px[i] = 0xF0F0F0 - (random.nextInt(24) * 0x010101);
        for (int c = 0; c < text.length(); c++) {
            int[] g = FONT[text.charAt(c) - '0'];
            int x0 = scale + c * 7 * scale, y0 = scale + random.nextInt(scale), color = random.nextInt(0x60) << 16 | random.nextInt(0x60) << 8 | 0x90;
            for (int y = 0; y < 7 * scale; y++)
                for (int x = 0; x < 5 * scale; x++)
                    if ((g[y / scale] >> (4 - x / scale) & 1) == 1 && y0 + y < h) px[(y0 + y) * w + x0 + x] = color;
        }
        for (int line = 0; line < 3; line++) {
            int y = random.nextInt(h), dy = random.nextInt(3) - 1;
            for (int x = 0; x < w; x++, y = Math.max(0, Math.min(h - 1, y + (x % 7 == 0 ? dy : 0)))) px[y * w + x] = 0x808080;
        }
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) { int p = px[y * w + x]; z.write(p >> 16); z.write(p >> 8); z.write(p); }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w); d.writeInt(h); d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t); d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t); crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
