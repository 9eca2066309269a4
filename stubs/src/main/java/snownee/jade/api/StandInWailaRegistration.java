// Stand-in for Jade's client registry: keeps each provider with the block classes it was registered
// for and builds a block's tooltip as Jade does when a player looks at it.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_2248;
import snownee.jade.api.config.IPluginConfig;

public final class StandInWailaRegistration implements IWailaClientRegistration {
    private final List<Map.Entry<IBlockComponentProvider, Class<? extends class_2248>>> blockComponents = new ArrayList<>();

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends class_2248> blockClass) {
        blockComponents.add(Map.entry(provider, blockClass));
    }

    public List<Map.Entry<IBlockComponentProvider, Class<? extends class_2248>>> getBlockComponents() {
        return blockComponents;
    }

    // Each provider registered for the block's class (or a superclass of it) is asked once, in
    // registration order.
    public ITooltip tooltipFor(BlockAccessor accessor) {
        Set<IBlockComponentProvider> providers = new LinkedHashSet<>();
        for (Map.Entry<IBlockComponentProvider, Class<? extends class_2248>> entry : blockComponents) {
            if (entry.getValue().isInstance(accessor.getBlock())) {
                providers.add(entry.getKey());
            }
        }
        ITooltip tooltip = new ITooltip();
        IPluginConfig config = new IPluginConfig() {
        };
        for (IBlockComponentProvider provider : providers) {
            provider.appendTooltip(tooltip, accessor, config);
        }
        return tooltip;
    }
}
