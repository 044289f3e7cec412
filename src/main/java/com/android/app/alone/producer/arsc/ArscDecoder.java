/*
 * Reads and rewrites a compiled resource table held in a little-endian buffer. readTableHeader
 * must run first: it checks the table chunk, stores the package count and parses the global string
 * pool, which leaves the buffer at the first package chunk. readPackageName and replacePackageName
 * work at that position and restore it afterwards. replacePackageName edits the shared buffer in
 * place. encode then writes a new table: the replaced pool with a recomputed size, followed by the
 * remaining source bytes, including any in-place edit.
 */
package com.android.app.alone.producer.arsc;

import android.util.Log;

import com.mibelor.dualaid.util.LogUtil;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Logger;

public class ArscDecoder {
    private static final Logger LOGGER = Logger.getLogger(ArscDecoder.class.getName());
    private final ByteBuffer buffer;
    private int packageCount;
    /**
     * Start and byte length of the string pool in the source buffer, set by readTableHeader;
     * encode resumes copying at their sum.
     */
    private int stringBlockOffset;
    private int stringBlockLength;
    private int bufferLimit;
    private StringBlock stringBlock;
    private ChunkHeader header;

    public ArscDecoder(ByteBuffer buffer) {
        this.buffer = buffer;
        this.bufferLimit=buffer.limit();
    }

    // Rebuilds the table with a substituted string pool; everything after the pool is copied unchanged.
    public ByteBuffer encode(Map<String,String> substitutions) throws IOException {
        ((Buffer) buffer).position(0);
        // Needs readTableHeader to have run: before that, stringBlock and header are null and this
        // throws a NullPointerException.
        StringBlock replacementStringBlock=stringBlock.replace(substitutions);
        int updatedStringBlockSize=replacementStringBlock.getSize()-stringBlock.getSize();
        // Only the size changes; type and header size are kept. Example: a chunk size of 1000 with
        // a pool that grows from 300 to 340 bytes gives 1040, and the array below is sized to
        // exactly that.
        ChunkHeader replacementTableHeader = header.withChunkSize(header.chunkSize+updatedStringBlockSize);
        byte[] replacement = new byte[replacementTableHeader.chunkSize];
        ByteBuffer byteBuffer = ByteBuffer.wrap(replacement);
        ByteBuffer out = byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        replacementTableHeader.writeHeader(out);
        out.putInt(this.packageCount);
        replacementStringBlock.write(out);
        // The copy runs to the source buffer's limit, so a package name written by
        // replacePackageName is carried into the output.
        this.writeExceptStringBlock(out);
        return out;
    }

    private void writeExceptStringBlock(ByteBuffer out) {
        int offset=this.stringBlockOffset+this.stringBlockLength;
        LogUtil.log("ARSCDecoder","writeExceptStringBlock: offset = "+offset+
                ", stringBlockOffset = "+stringBlockOffset+
                ", stringBlockLength = "+stringBlockLength);
        ((Buffer) buffer).position(offset);
        out.put(this.buffer);
    }

    public void readTableHeader() throws IOException {
        ((Buffer) this.buffer).position(0);
        this.readHeaderChecked();
        this.packageCount=this.buffer.getInt();
        // The pool starts right after packageCount, 12 bytes in for a table header of the usual
        // size.
        this.stringBlockOffset=this.buffer.position();
        this.stringBlock = StringBlock.read(this.buffer, "ARSCDecoder");
        this.stringBlockLength=this.buffer.position()-this.stringBlockOffset;

        LogUtil.log("ARSCDecoder","readStringBlock: packageCount = "+packageCount+
                ", stringBlockOffset = "+stringBlockOffset+
                ", stringBlockLength = "+stringBlockLength);
    }

    public String readPackageName(){
        int start=buffer.position();
        Log.d("ARSCDecoder","readPackageName: startPosition = "+start);
        // The 16-bit fields are masked so they log as unsigned values.
        int type=(this.buffer.getShort()&0xFFFF);
        int headerSize=(this.buffer.getShort()&0xFFFF);
        int chunkSize=this.buffer.getInt();
        int id=this.buffer.getInt();
        byte[] packageNameBytes=new byte[256];
        this.buffer.get(packageNameBytes);
        // The 256-byte field holds 128 UTF-16 units; trim drops the zero padding, because it
        // strips every char up to U+0020.
        String packageName=new String(packageNameBytes, StandardCharsets.UTF_16LE).trim();
        ((Buffer) buffer).position(start);
        LogUtil.log("ARSCDecoder","readPackageName: type = "+Integer.toHexString(type)
                +", headerSize = "+headerSize+", chunkSize = "+chunkSize
                +", id = "+id+", name = "+packageName);
        return packageName;
    }

    public void replacePackageName(String packageName){
        int start=buffer.position();
        ((Buffer) buffer).position(start+12);
        Log.d("ARSCDecoder","replacePackageName: startPosition = "+start+", "+packageName);
        byte[] packageNameBytes=new byte[256];
        byte[] nameBytes = packageName.getBytes(StandardCharsets.UTF_16LE);
        // Names longer than 128 chars are cut at 256 bytes; shorter ones keep the array's zero
        // bytes as padding.
        System.arraycopy(nameBytes, 0, packageNameBytes, 0, Math.min(nameBytes.length,256));
        buffer.put(packageNameBytes);
        Log.d("ARSCDecoder","replacePackageName: postion = "+buffer.position()+", "+start);
        ((Buffer) buffer).position(start);
        Log.d("ARSCDecoder","replacePackageName: end postion = "+buffer.position()+", "+start);
    }


    private void readChunkHeader() throws IOException {
        this.header = ChunkHeader.readHeader(this.buffer);
    }

    private void checkChunkType() throws IOException {
        Log.d("ARSCDecoder","checkChunkType: mHeader.type = "+Integer.toHexString(this.header.type));
        if (this.header.type != 2) {//0x0002代表arsc文件
            throw new IOException(String.format("Invalid chunk type: expected=0x%08x, got=0x%08x", 2, this.header.type));
        }
    }

    private void readHeaderChecked() throws IOException {
        this.readChunkHeader();
        this.checkChunkType();
    }

    public static class ChunkHeader {
        public final short type;
        public final int headerSize;
        public final int chunkSize;
        public final int startPosition;
        public final int endPosition;

        public ChunkHeader(short type, int headerSize, int chunkSize, int startPosition) {
            this.type = type;
            this.headerSize = headerSize;
            this.chunkSize = chunkSize;
            this.startPosition = startPosition;
            // endPosition is derived from chunkSize, which the header read from the data; it is
            // not checked against the buffer.
            this.endPosition = startPosition + chunkSize;
            LogUtil.log("ARSCDecoder","Header: type = "+Integer.toHexString(type)+", headerSize = "+headerSize
                    +", chunkSize = "+chunkSize+", startPosition = "+startPosition+", endPosition = "+endPosition);
        }

        public void writeHeader(ByteBuffer byteBuffer){
            byteBuffer.putShort(this.type);
            byteBuffer.putShort((short)this.headerSize);
            byteBuffer.putInt(this.chunkSize);
        }


        public ChunkHeader withChunkSize(int chunkSize) {
            return new ChunkHeader(this.type, this.headerSize, chunkSize, this.startPosition);
        }

        public static ChunkHeader readHeader(ByteBuffer in) throws IOException {
            int startPosition = in.position();
            short type;
            try {
                type = in.getShort();
            } catch (BufferUnderflowException e) {
                // An empty buffer gives type -1 with zero sizes, so checkChunkType then rejects
                // it.
                return new ChunkHeader(((short) -1), 0, 0, in.position());
            }
            // Unlike readPackageName, this read is not masked, so a header size above 32767 would
            // come out negative.
            int headerSize = in.getShort();
            int chunkSize = in.getInt();
            return new ChunkHeader(type, headerSize, chunkSize, startPosition);
        }
    }
}
