/*
 * Stand-in for the card reader SDK's com.landicorp.android.mposcomm.bitmap.JBigUtil (an outside
 * library that packs signature images for the reader and its printer). This is a stand-in, not
 * JBIG: it packs a bitmap as one bit per pixel (dark = 1), rows MSB first, behind a width/height
 * header, and deflates it with java.util.zip. JBIGDecompressReverse undoes JBIGCompressForPinter,
 * so a signature goes from the reader to the upload and back onto the slip.
 */
package com.landicorp.android.mposcomm.bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class JBigUtil
{
    /** Packs the bitmap for the printer; a null bitmap gives an empty array. */
    public static byte[] JBIGCompressForPinter(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return new byte[0];
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] packed = new byte[rowBytes * height];
        int[] row = new int[width];
        for (int y = 0; y < height; y++)
        {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++)
            {
                int c = row[x];
                boolean dark = Color.alpha(c) >= 128
                        && (Color.red(c) + Color.green(c) + Color.blue(c)) / 3 < 128;
                if (dark)
                {
                    packed[y * rowBytes + x / 8] |= (byte) (0x80 >>> (x % 8));
                }
            }
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(packed);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(width >>> 8);
        out.write(width);
        out.write(height >>> 8);
        out.write(height);
        byte[] buf = new byte[1024];
        while (!deflater.finished())
        {
            int n = deflater.deflate(buf);
            out.write(buf, 0, n);
        }
        deflater.end();
        return out.toByteArray();
    }

    /** Unpacks bytes made by JBIGCompressForPinter into a black-on-white bitmap; bad data gives null. */
    public static Bitmap JBIGDecompressReverse(byte[] data)
    {
        if (data == null || data.length < 4)
        {
            return null;
        }
        ByteBuffer header = ByteBuffer.wrap(data, 0, 4);
        int width = header.getShort() & 0xFFFF;
        int height = header.getShort() & 0xFFFF;
        if (width == 0 || height == 0)
        {
            return null;
        }
        int rowBytes = (width + 7) / 8;
        byte[] packed = new byte[rowBytes * height];
        Inflater inflater = new Inflater();
        inflater.setInput(data, 4, data.length - 4);
        try
        {
            int off = 0;
            while (off < packed.length && !inflater.finished())
            {
                int n = inflater.inflate(packed, off, packed.length - off);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                {
                    return null;
                }
                off += n;
            }
            if (off < packed.length)
            {
                return null;
            }
        }
        catch (DataFormatException e)
        {
            return null;
        }
        finally
        {
            inflater.end();
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                boolean dark = (packed[y * rowBytes + x / 8] & (0x80 >>> (x % 8))) != 0;
                pixels[y * width + x] = dark ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
