/*
 * The parent's block entity factory sets role() on every block entity it creates, so modules from
 * this block get the crafting role. CODEC is returned by method_53969 so the block reports its own
 * codec rather than the parent's.
 */
package dev.kevin.pokenet.block;

import com.mojang.serialization.MapCodec;

import dev.kevin.pokenet.module.ModuleRole;

import net.minecraft.class_4970;

/** Module block whose block entity serves the crafting role. */
public final class PokeNetCraftingModuleBlock extends PokeNetModuleBlock {
	public static final MapCodec<PokeNetCraftingModuleBlock> CODEC = method_54094(PokeNetCraftingModuleBlock::new);

	public PokeNetCraftingModuleBlock(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	protected MapCodec<? extends AbstractPokeNetBlockWithEntity> method_53969() {
		return CODEC;
	}

	@Override
	protected ModuleRole role() {
		return ModuleRole.CRAFTING;
	}
}
