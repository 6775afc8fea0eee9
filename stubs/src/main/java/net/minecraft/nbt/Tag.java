// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.Tag): only what mekmi calls; written from mekmi's callers.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_DOUBLE = 6;
    int TAG_BYTE_ARRAY = 7;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_LONG_ARRAY = 12;
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    void write(DataOutput out) throws IOException;

    /**
     * Handles only the ids declared above, while Minecraft also reads short, float and int-array
     * tags, which throw IOException here.
     */
    static Tag read(byte id, DataInput in) throws IOException {
        return switch (id) {
            case TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case TAG_INT -> IntTag.valueOf(in.readInt());
            case TAG_LONG -> LongTag.valueOf(in.readLong());
            case TAG_DOUBLE -> DoubleTag.valueOf(in.readDouble());
            case TAG_BYTE_ARRAY -> {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                yield new ByteArrayTag(data);
            }
            case TAG_STRING -> StringTag.valueOf(in.readUTF());
            case TAG_LIST -> ListTag.read(in);
            case TAG_COMPOUND -> CompoundTag.read(in);
            case TAG_LONG_ARRAY -> {
                long[] data = new long[in.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = in.readLong();
                }
                yield new LongArrayTag(data);
            }
            default -> throw new IOException("Unknown tag type " + id);
        };
    }
}
