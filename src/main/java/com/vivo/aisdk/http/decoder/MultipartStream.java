package com.vivo.aisdk.http.decoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Walks the parts of a multipart body (RFC 2046): skipPreamble to the first boundary, then for
 * each part readHeaders and readBodyData, and readBoundary to step to the next one. The body is
 * read whole into memory first; the AI service's responses are small.
 */
public class MultipartStream {

    private static final byte CR = 0x0D;
    private static final byte LF = 0x0A;
    private static final byte DASH = 0x2D;

    private final InputStream mInput;
    /** "--" + boundary, the delimiter that opens each part. */
    private final byte[] mDelimiter;
    private byte[] mData;
    private int mPos;

    public MultipartStream(InputStream input, byte[] boundary) {
        mInput = input;
        // Boundary "abc" gives the delimiter "--abc", 5 bytes.
        mDelimiter = new byte[boundary.length + 2];
        mDelimiter[0] = DASH;
        mDelimiter[1] = DASH;
        System.arraycopy(boundary, 0, mDelimiter, 2, boundary.length);
    }

    /**
     * The whole input is read once, on the first call of any reader; every later call works on
     * mData.
     */
    private void ensureRead() throws IOException {
        if (mData == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Streams.copy(mInput, out, true);
            mData = out.toByteArray();
            mPos = 0;
        }
    }

    /**
     * Skips everything before the first delimiter. False when there is none, or when the first
     * delimiter is already the closing one.
     */
    public boolean skipPreamble() throws IOException {
        ensureRead();
        int at = indexOf(mDelimiter, 0);
        // The delimiter must start the body or a line.
        while (at > 0 && !(at >= 2 && mData[at - 2] == CR && mData[at - 1] == LF)) {
            at = indexOf(mDelimiter, at + 1);
        }
        if (at < 0) {
            mPos = mData.length;
            return false;
        }
        // Moves past the delimiter to whatever follows it: "--", padding, or the line end.
        mPos = at + mDelimiter.length;
        return afterDelimiter();
    }

    /**
     * After a delimiter: "--" closes the body (false); otherwise the rest of the line is skipped
     * and a part follows (true).
     */
    private boolean afterDelimiter() {
        // "--abc--" is the closing delimiter, so the read position moves to the end.
        if (mPos + 1 < mData.length && mData[mPos] == DASH && mData[mPos + 1] == DASH) {
            mPos = mData.length;
            return false;
        }
        // Skips transport padding up to the LF. A body cut off before any LF counts as having no
        // further part.
        while (mPos < mData.length && mData[mPos] != LF) {
            mPos++;
        }
        if (mPos >= mData.length) {
            return false;
        }
        mPos++;
        return true;
    }

    /**
     * The header block of the current part as ISO-8859-1 text, up to and including the empty line
     * that ends it.
     */
    public String readHeaders() throws IOException {
        ensureRead();
        // A part without headers.
        if (mPos + 1 < mData.length && mData[mPos] == CR && mData[mPos + 1] == LF) {
            // A part without headers starts with the empty line.
            mPos += 2;
            return "";
        }
        // The header text returned includes the final CRLFCRLF. "A: b\r\n\r\n" gives end 4 and 8
        // chars.
        int end = indexOf(new byte[]{CR, LF, CR, LF}, mPos);
        if (end < 0) {
            throw new IOException("multipart headers are not terminated");
        }
        // ISO-8859-1 maps each byte to one char, so no header byte is lost or merged.
        String headers = new String(mData, mPos, end + 4 - mPos, "ISO-8859-1");
        mPos = end + 4;
        return headers;
    }

    /**
     * Writes the body of the current part to output and stops in front of the next delimiter.
     *
     * @return the number of bytes written
     */
    public int readBodyData(OutputStream output) throws IOException {
        ensureRead();
        // The body ends at CRLF + delimiter. That CRLF belongs to the delimiter, not to the body.
        byte[] next = new byte[mDelimiter.length + 2];
        next[0] = CR;
        next[1] = LF;
        System.arraycopy(mDelimiter, 0, next, 2, mDelimiter.length);
        int end = indexOf(next, mPos);
        if (end < 0) {
            throw new IOException("multipart body is not terminated by a boundary");
        }
        int length = end - mPos;
        // A null output skips the part but still moves past it.
        if (output != null) {
            output.write(mData, mPos, length);
        }
        // Stops on the CRLF, which readBoundary steps over.
        mPos = end;
        return length;
    }

    /**
     * Steps over the delimiter in front of the read position. True when another part follows,
     * false at the closing delimiter.
     */
    public boolean readBoundary() throws IOException {
        ensureRead();
        // The CRLF is optional, so readBoundary works whether or not readBodyData came before it.
        if (mPos + 1 < mData.length && mData[mPos] == CR && mData[mPos + 1] == LF) {
            mPos += 2;
        }
        if (!startsWith(mDelimiter, mPos)) {
            throw new IOException("multipart stream is not at a boundary");
        }
        mPos += mDelimiter.length;
        return afterDelimiter();
    }

    private boolean startsWith(byte[] pattern, int from) {
        if (from + pattern.length > mData.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (mData[from + i] != pattern[i]) {
                return false;
            }
        }
        return true;
    }

    private int indexOf(byte[] pattern, int from) {
        // A plain scan at every offset.
        for (int i = Math.max(from, 0); i + pattern.length <= mData.length; i++) {
            if (startsWith(pattern, i)) {
                return i;
            }
        }
        return -1;
    }
}
