/*
 * Copies a file with the key's UTF-8 bytes inserted at three places, and decode copies it back
 * without them. For input of n bytes and a key of k bytes, encrypt writes k + min(n,100) + k + the
 * rest + k bytes, which is n + 3k. decode skips the first k bytes, copies the header, skips the
 * next k bytes, and copies up to the last k bytes. Both methods use the instance's buffer field
 * and replace it with a new array when they finish.
 */
package com.galtenor.kxqp.util;

import android.util.Log;

import com.galtenor.kxqp.baseinterface.Confuseable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileCipher implements Confuseable {

    /**
     * decode must use the same key as encrypt, because only the key's byte length decides which
     * bytes it skips.
     */
    public String key = "YOUR_KEY";

    /**
     * bufferSize matches buffer's length, so a full read fills the array exactly.
     */
    public final int bufferSize = 32 * 1024;
    public byte[] buffer = new byte[1024 * 32];
    public final int headerLength =100;

    // Output layout: key, first header bytes, key, rest of the input, key.
    @Override
    public void encrypt(String filePathIn, String filePathOut) {
        File fileIn = new File(filePathIn);
        // A missing input file returns without creating any output.
        if (!fileIn.exists()) {
            return;
        }
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            in = new FileInputStream(filePathIn);

            byte[] keyBytes = key.getBytes("UTF-8");
            File fileOut = new File(filePathOut);
            // Deleting first keeps RandomAccessFile from leaving bytes of a longer old file after
            // the new data.
            if (fileOut.exists()) {
                fileOut.delete();
            }
            out = new RandomAccessFile(filePathOut, "rw");
            int startPoint = 0;
            out.write(keyBytes);
            out.seek(keyBytes.length);
            startPoint += keyBytes.length;
            // A single read is assumed to fill the header; an input shorter than 100 bytes writes
            // only its own bytes, which decode tells from the shorter file.
            int headerRead = Math.max(in.read(buffer, 0, headerLength), 0);
            out.write(buffer, 0, headerRead);
            out.write(keyBytes);
            startPoint += headerRead + keyBytes.length;
            out.seek(startPoint);
            int len;
            // The rest of the input is copied in chunks of up to 32 KB.
            while ((len = in.read(buffer, 0, bufferSize)) != -1) {
                out.write(buffer, 0, len);
            }
            out.write(keyBytes);
        } catch (Exception e) {
            Log.d("jdoe", "encrypt MSG" + e);
            e.printStackTrace();
        } finally {
            CloseUtil.closeQuietly(out);
            CloseUtil.closeQuietly(in);
            buffer = new byte[1024 * 32];
        }
    }

    @Override
    public void decode(String filePathIn, String filePathOut) {
        // Output goes to a temporary file first, and the target is replaced only after the copy
        // finishes. An exception leaves the existing target as it was.
        String tempFilePath = filePathOut + "_temp";
        File fileIn = new File(filePathIn);
        if (!fileIn.exists()) {
            return;
        }
        File tempFileOut = new File(tempFilePath);
        if (tempFileOut.exists()) {
            tempFileOut.delete();
        }

        RandomAccessFile in = null;
        FileOutputStream out = null;
        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            in = new RandomAccessFile(filePathIn, "r");
            out = new FileOutputStream(tempFilePath);
            int startPoint = 0;
            // Skips the leading key.
            in.seek(keyBytes.length);
            startPoint += keyBytes.length;
            // A file shorter than three keys and a full header holds the whole, shorter input.
            int headerRead = (int) Math.min(headerLength, in.length() - 3 * keyBytes.length);
            // For example, a 40-byte input encrypted with an 8-byte key is 64 bytes long. That
            // gives min(100, 64 - 24) = 40 header bytes.
            in.read(buffer, 0, headerRead);
            out.write(buffer, 0, headerRead);
            out.flush();
            startPoint += headerRead+ keyBytes.length;

            long length = in.length();
            in.seek(startPoint);
            int len = 0;
            while ((len = in.read(buffer, 0, bufferSize)) != -1) {

                // startPoint tracks the file position. For example, with k = 8 and 250 input bytes
                // the file is 274 bytes. Reading 158 bytes from position 116 brings startPoint to
                // 274, and len becomes 158 + 274 - 282 = 150.
                startPoint += len;
                boolean end = false;
                // The trailing key bytes are not part of the output.
                if (startPoint + keyBytes.length >= length) {
                    end = true;
                    len += length - (startPoint + keyBytes.length);
                }
                out.write(buffer, 0, len);
                out.flush();
                if (end) {
                    break;
                }

            }
            File targetFile = new File(filePathOut);
            // The old target is deleted so the temporary file can be renamed to its path.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            tempFileOut.renameTo(new File(filePathOut));
        } catch (Exception e) {
            // On failure the temporary file is left behind and the target is unchanged.
            Log.d("jdoe", "decode MSG" + e);
        } finally {
            CloseUtil.closeQuietly(out);
            CloseUtil.closeQuietly(in);
            buffer = new byte[1024 * 32];
        }
    }
}
