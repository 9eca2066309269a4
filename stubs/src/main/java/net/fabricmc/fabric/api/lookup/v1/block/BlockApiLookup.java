// Stand-in for Fabric API's BlockApiLookup: finds an API object (e.g. an item storage) at a block position.
package net.fabricmc.fabric.api.lookup.v1.block;

import net.minecraft.class_1937;
import net.minecraft.class_2338;

public final class BlockApiLookup<A, C> {
    private final Finder<A, C> finder;

    public BlockApiLookup(Finder<A, C> finder) {
        this.finder = finder;
    }

    public A find(class_1937 world, class_2338 pos, C context) {
        return finder.find(world, pos, context);
    }

    @FunctionalInterface
    public interface Finder<A, C> {
        A find(class_1937 world, class_2338 pos, C context);
    }
}
