/*
 * Overrides only the role and the codec. The inherited method_10123 calls role() before returning
 * each new block entity, so modules from this block start as wireless links, while use and access
 * checks stay the parent's.
 */
package dev.kevin.pokenet.block;

import com.mojang.serialization.MapCodec;

import dev.kevin.pokenet.module.ModuleRole;

import net.minecraft.class_4970;

/** Module block whose block entity serves the wireless link role. */
public final class PokeNetWirelessLinkModuleBlock extends PokeNetModuleBlock {
	public static final MapCodec<PokeNetWirelessLinkModuleBlock> CODEC = method_54094(PokeNetWirelessLinkModuleBlock::new);

	public PokeNetWirelessLinkModuleBlock(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	protected MapCodec<? extends AbstractPokeNetBlockWithEntity> method_53969() {
		return CODEC;
	}

	@Override
	protected ModuleRole role() {
		return ModuleRole.WIRELESS_LINK;
	}
}
