// Stand-in for Minecraft's RegistryByteBuf (intermediary class_9129): a growable byte buffer with read and write positions.
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_9129 {
    private byte[] data = new byte[64];
    private int readerIndex;
    private int writerIndex;

    public class_9129() {
    }

    // The stand-in's registries are static, so the manager is not kept.
    public class_9129(class_5455 registries) {
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public class_9129 writeByte(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + 1 exceeds writerIndex(" + writerIndex + ")");
        }
        return data[readerIndex++];
    }

    public void writeBytes(byte[] bytes) {
        for (byte b : bytes) writeByte(b);
    }

    public byte[] readBytes(int length) {
        if (length < 0 || length > readableBytes()) throw new IndexOutOfBoundsException("not enough bytes: " + length);
        byte[] out = Arrays.copyOfRange(data, readerIndex, readerIndex + length);
        readerIndex += length;
        return out;
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public int readInt() {
        return (readByte() & 0xFF) << 24 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | (readByte() & 0xFF);
    }

    public void writeInt(int value) {
        writeByte(value >>> 24).writeByte(value >>> 16).writeByte(value >>> 8).writeByte(value);
    }

    public void writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
    }

    public long readVarLong() {
        long result = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            byte b = readByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
        }
        throw new IllegalStateException("VarLong too big");
    }

    /**
     * Accepts up to ten bytes and keeps the low 32 bits, where Minecraft rejects a VarInt longer
     * than five bytes.
     */
    public int readVarInt() {
        return (int) readVarLong();
    }

    public void writeVarInt(int value) {
        writeVarLong(value & 0xFFFFFFFFL);
    }

    public void writeString(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
    }

    /**
     * No length limit is checked on read or write, unlike Minecraft's 32767-character cap on
     * strings.
     */
    public String readString() {
        return new String(readBytes(readVarInt()), StandardCharsets.UTF_8);
    }

    /**
     * A VarInt byte count comes before the type byte and body here, where Minecraft writes the tag
     * with no length prefix.
     */
    public void writeNbt(class_2520 element) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(element.method_10711());
            element.standInWrite(out);
            writeVarInt(bytes.size());
            writeBytes(bytes.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public class_2520 readNbt() {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(readBytes(readVarInt())));
            return class_2520.standInRead(in, in.readByte());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
