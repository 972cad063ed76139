/*
 * Reads and writes big-endian 32-bit integers and length-prefixed byte arrays on streams, with -1
 * as the length that marks a null array. readBytes undoes writeBytes.
 */
package com.samsung.sdk.notice.util.security;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCodec {
    public static void writeBytes(byte[] bytes, OutputStream out) throws IOException {
        if (bytes == null) {
            writeInt(-1, out);
        } else {
            writeInt(bytes.length, out);
            if (bytes.length != 0) {
                out.write(bytes);
            }
        }
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        byte[] bytes;

        int len = readInt(in);
        if (len == -1) {
            bytes = null;
        } else {
            bytes = new byte[len];
            // The whole array must come from a single read call. A shorter read raises
            // EOFException instead of being retried.
            if (!(len == 0 || len == in.read(bytes, 0, len))) {
                throw new EOFException();
            }
        }

        return bytes;
    }

    /**
     * Writes the high byte first, so 258 becomes 00 00 01 02.
     */
    public static void writeInt(int value, OutputStream out) throws IOException {
        out.write((value >>> 24) & 0xff);
        out.write((value >>> 16) & 0xff);
        out.write((value >>> 8) & 0xff);
        out.write((value >>> 0) & 0xff);
    }

    public static int readInt(InputStream in) throws IOException {
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        // read returns -1 at end of stream, so the OR is negative if any of the four bytes is
        // missing.
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
    }
}
