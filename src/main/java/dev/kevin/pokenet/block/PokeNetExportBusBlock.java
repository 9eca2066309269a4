/*
 * Export variant of the bus. It has the same shape, placement and interaction as the shared bus
 * block, but each block entity it creates has its kind set to BusKind.EXPORT before it is
 * returned.
 */
package dev.kevin.pokenet.block;

import com.mojang.serialization.MapCodec;

import dev.kevin.pokenet.automation.BusKind;
import dev.kevin.pokenet.block.entity.PokeNetBusBlockEntity;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

/** Bus block whose block entity runs in export mode. */
public final class PokeNetExportBusBlock extends AbstractPokeNetBusBlock {
	public static final MapCodec<PokeNetExportBusBlock> CODEC = method_54094(PokeNetExportBusBlock::new);

	public PokeNetExportBusBlock(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	protected MapCodec<? extends AbstractPokeNetBlockWithEntity> method_53969() {
		return CODEC;
	}

	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		// The kind is set right after construction, before the entity is returned, so it is in
		// place before anything else uses the entity.
		PokeNetBusBlockEntity blockEntity = new PokeNetBusBlockEntity(pos, state);
		blockEntity.setKind(BusKind.EXPORT);
		return blockEntity;
	}
}
