package com.android.app.alone.producer.arsc;

import com.mibelor.dualaid.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The string pool chunk (type 0x0001) of a compiled resource table: its strings are read in full,
 * its styles are kept as raw bytes, and it is written back in the same encoding (UTF-8 or UTF-16).
 */
public class StringBlock {
    private static final int CHUNK_TYPE = 0x0001;
    private static final int HEADER_SIZE = 28;
    private static final int UTF8_FLAG = 0x100;

    private final String[] strings;
    private final int flags;
    private final int[] styleOffsets;
    private final byte[] styleData;
    private final byte[] stringData;

    private StringBlock(String[] strings, int flags, int[] styleOffsets, byte[] styleData) {
        this.strings = strings;
        this.flags = flags;
        this.styleOffsets = styleOffsets;
        this.styleData = styleData;
        // Encoded once here, so getSize and write work from the same bytes.
        this.stringData = encodeStrings(strings, (flags & UTF8_FLAG) != 0);
    }

    /**
     * Reads the pool that starts at the buffer's position and leaves the buffer at the pool's end.
     */
    public static StringBlock read(ByteBuffer in, String tag) throws IOException {
        // order() sets little-endian on in itself, so the caller's buffer stays little-endian
        // after this call.
        ByteBuffer buffer = in.order(ByteOrder.LITTLE_ENDIAN);
        int start = buffer.position();
        int type = buffer.getShort() & 0xFFFF;
        int headerSize = buffer.getShort() & 0xFFFF;
        int chunkSize = buffer.getInt();
        if (type != CHUNK_TYPE) {
            throw new IOException(String.format("Invalid string pool type: expected=0x%04x, got=0x%04x", CHUNK_TYPE, type));
        }
        int stringCount = buffer.getInt();
        int styleCount = buffer.getInt();
        int flags = buffer.getInt();
        int stringsStart = buffer.getInt();
        int stylesStart = buffer.getInt();
        ((Buffer) buffer).position(start + headerSize);
        // The header size is taken from the chunk, so any header bytes past the fields read above
        // are skipped.
        int[] stringOffsets = new int[stringCount];
        for (int i = 0; i < stringCount; i++) {
            stringOffsets[i] = buffer.getInt();
        }
        int[] styleOffsets = new int[styleCount];
        for (int i = 0; i < styleCount; i++) {
            styleOffsets[i] = buffer.getInt();
        }
        boolean utf8 = (flags & UTF8_FLAG) != 0;
        String[] strings = new String[stringCount];
        for (int i = 0; i < stringCount; i++) {
            // Each offset counts from the strings area, and stringsStart in turn counts from the
            // chunk start.
            strings[i] = readString(buffer, start + stringsStart + stringOffsets[i], utf8);
        }
        byte[] styleData = new byte[0];
        if (styleCount > 0 && stylesStart > 0) {
            // The styles run from stylesStart to the end of the chunk.
            styleData = new byte[chunkSize - stylesStart];
            ((Buffer) buffer).position(start + stylesStart);
            buffer.get(styleData);
        }
        ((Buffer) buffer).position(start + chunkSize);
        LogUtil.log(tag, "readStringBlock: strings = " + stringCount + ", styles = " + styleCount
                + ", utf8 = " + utf8 + ", size = " + chunkSize);
        return new StringBlock(strings, flags, styleOffsets, styleData);
    }

    private static String readString(ByteBuffer buffer, int position, boolean utf8) {
        ((Buffer) buffer).position(position);
        if (utf8) {
            readUtf8Length(buffer); // the length in UTF-16 units
            // This is the byte count. The terminating zero byte after the text is not read.
            int byteLength = readUtf8Length(buffer);
            byte[] bytes = new byte[byteLength];
            buffer.get(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
        int length = buffer.getShort() & 0xFFFF;
        if ((length & 0x8000) != 0) {
            // A set top bit marks a length that spans two shorts: 0x8000 followed by 0x9C40 reads
            // as 40000 units.
            length = ((length & 0x7FFF) << 16) | (buffer.getShort() & 0xFFFF);
        }
        byte[] bytes = new byte[length * 2];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_16LE);
    }

    private static int readUtf8Length(ByteBuffer buffer) {
        int length = buffer.get() & 0xFF;
        if ((length & 0x80) != 0) {
            // The length takes two bytes when the top bit is set: 0x80 followed by 0xC8 reads as
            // 200.
            length = ((length & 0x7F) << 8) | (buffer.get() & 0xFF);
        }
        return length;
    }

    /** A copy whose strings equal to a key are replaced by its value; styles stay as they are. */
    public StringBlock replace(Map<String, String> substitutions) {
        // The count and order of strings stay the same, so indexes into this pool still point at
        // the same entries.
        String[] replaced = strings.clone();
        for (int i = 0; i < replaced.length; i++) {
            String value = substitutions.get(replaced[i]);
            if (value != null) {
                replaced[i] = value;
            }
        }
        return new StringBlock(replaced, flags, styleOffsets, styleData);
    }

    private int stringsStart() {
        // The header plus one 4-byte offset per string and per style. For example, 3 strings and 1
        // style start at 28 + 16 = 44.
        return HEADER_SIZE + 4 * (strings.length + styleOffsets.length);
    }

    /** The chunk's size in bytes, header included. */
    public int getSize() {
        return stringsStart() + stringData.length + styleData.length;
    }

    public void write(ByteBuffer out) {
        out.order(ByteOrder.LITTLE_ENDIAN);
        out.putShort((short) CHUNK_TYPE);
        out.putShort((short) HEADER_SIZE);
        out.putInt(getSize());
        out.putInt(strings.length);
        out.putInt(styleOffsets.length);
        out.putInt(flags);
        out.putInt(stringsStart());
        // Without styles, the styles start is written as 0.
        out.putInt(styleOffsets.length > 0 ? stringsStart() + stringData.length : 0);
        boolean utf8 = (flags & UTF8_FLAG) != 0;
        int offset = 0;
        // Offsets are unpadded sums of the encoded strings; padding comes only after the last one.
        // In UTF-8, "ab" then "c" give offsets 0 and 5.
        for (String s : strings) {
            out.putInt(offset);
            offset += encodeString(s, utf8).length;
        }
        for (int styleOffset : styleOffsets) {
            out.putInt(styleOffset);
        }
        out.put(stringData);
        out.put(styleData);
    }

    /** All strings one after another, padded with zeros to a multiple of four bytes. */
    private static byte[] encodeStrings(String[] strings, boolean utf8) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (String s : strings) {
            byte[] encoded = encodeString(s, utf8);
            data.write(encoded, 0, encoded.length);
        }
        // For example, 9 bytes of strings get 3 zero bytes to reach 12.
        while (data.size() % 4 != 0) {
            data.write(0);
        }
        return data.toByteArray();
    }

    private static byte[] encodeString(String s, boolean utf8) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (utf8) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            // The UTF-16 unit count comes first, then the byte count, then a zero terminator: "ab"
            // encodes as 02 02 61 62 00.
            writeUtf8Length(data, s.length());
            writeUtf8Length(data, bytes.length);
            data.write(bytes, 0, bytes.length);
            data.write(0);
        } else {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_16LE);
            int length = s.length();
            // Above 0x7FFF units the length takes two shorts, the first with its top bit set,
            // matching readString. In UTF-16, "ab" encodes as 02 00 61 00 62 00 00 00.
            if (length > 0x7FFF) {
                writeShort(data, ((length >> 16) & 0x7FFF) | 0x8000);
            }
            writeShort(data, length & 0xFFFF);
            data.write(bytes, 0, bytes.length);
            writeShort(data, 0);
        }
        return data.toByteArray();
    }

    private static void writeUtf8Length(ByteArrayOutputStream data, int length) {
        if (length > 0x7F) {
            data.write(((length >> 8) & 0x7F) | 0x80);
        }
        data.write(length & 0xFF);
    }

    private static void writeShort(ByteArrayOutputStream data, int value) {
        data.write(value & 0xFF);
        data.write((value >> 8) & 0xFF);
    }
}
