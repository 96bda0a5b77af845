package com.vivo.aisdk.http.decoder;

import com.vivo.aisdk.support.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Streams {

    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private Streams() {
    }

    public static String asString(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output, true);
        return output.toString();
    }

    public static String checkFileName(String fileName) {
        if (fileName != null && fileName.indexOf('\u0000') != -1) {
            StringBuilder stringBuilder = new StringBuilder();

            for(int i = 0; i < fileName.length(); ++i) {
                char c = fileName.charAt(i);
                if (c != 0) {
                    stringBuilder.append(c);
                } else {
                    stringBuilder.append("\\0");
                }
            }

            throw new IllegalArgumentException(fileName + "Invalid file name: " + stringBuilder);
        } else {
            return fileName;
        }
    }

    public static long copy(InputStream inputStream, OutputStream outputStream, boolean closeOutputStream) throws IOException {
        return copy(inputStream, outputStream, closeOutputStream, new byte[8192]);
    }

    public static long copy(InputStream inputStream, OutputStream outputStream, boolean closeOutputStream, byte[] buffer) throws IOException {
        long max = 0L;
        try {
            int bytes;
            while ((bytes = inputStream.read(buffer)) != -1) {
                if (bytes > 0) {
                    max += (long) bytes;
                    if (outputStream != null) {
                        outputStream.write(buffer, 0, bytes);
                    }
                }
            }

            if (outputStream != null) {
                if (closeOutputStream) {
                    outputStream.close();
                } else {
                    outputStream.flush();
                }
                outputStream = null;
            }

            inputStream.close();
            inputStream = null;
        } finally {
            IOUtils.closeQuietly(inputStream);
            if (closeOutputStream) {
                IOUtils.closeQuietly(outputStream);
            }
        }
        return max;
    }

    public static String asString(InputStream inputStream, String code) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(inputStream, output, true);
        return output.toString(code);
    }
}
