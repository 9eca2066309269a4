// Stand-in for DataFixerUpper's MapCodec: only the type of a block's codec (Block.method_54094
// makes one); nothing in the mod encodes or decodes blocks with it, so it has no members.
package com.mojang.serialization;

public class MapCodec<A> {
}
