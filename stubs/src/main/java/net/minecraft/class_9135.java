// Stand-in for Minecraft's PacketCodecs (intermediary class_9135): the basic value codecs.
package net.minecraft;

public interface class_9135 {
    class_9139<class_9129, Boolean> field_48547 = class_9139.method_56438((v, buf) -> buf.writeBoolean(v), class_9129::readBoolean);
    class_9139<class_9129, Integer> field_48550 = class_9139.method_56438((v, buf) -> buf.writeInt(v), class_9129::readInt);
    class_9139<class_9129, Long> field_48551 = class_9139.method_56438((v, buf) -> buf.writeVarLong(v), class_9129::readVarLong);
    class_9139<class_9129, String> field_48554 = class_9139.method_56438((v, buf) -> buf.writeString(v), class_9129::readString);
    /**
     * A tag that is not a compound decodes as an empty compound here, where Minecraft throws a
     * DecoderException.
     */
    class_9139<class_9129, class_2487> field_48556 = class_9139.method_56438((v, buf) -> buf.writeNbt(v),
            buf -> buf.readNbt() instanceof class_2487 c ? c : new class_2487());
}
