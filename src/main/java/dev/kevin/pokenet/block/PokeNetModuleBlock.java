package dev.kevin.pokenet.block;

import com.mojang.serialization.MapCodec;

import dev.kevin.pokenet.block.entity.PokeNetModuleBlockEntity;
import dev.kevin.pokenet.module.ModuleRole;
import dev.kevin.pokenet.network.NetworkPermission;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

/** Module block that holds a Pokemon worker; this one serves the PC role. */
public class PokeNetModuleBlock extends AbstractPokeNetBlockWithEntity {
	public static final MapCodec<PokeNetModuleBlock> CODEC = method_54094(PokeNetModuleBlock::new);

	public PokeNetModuleBlock(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	protected MapCodec<? extends AbstractPokeNetBlockWithEntity> method_53969() {
		return CODEC;
	}

	/**
	 * The role given to every block entity this block creates.
	 */
	protected ModuleRole role() {
		return ModuleRole.PC;
	}

	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		// The role is set before the entity is returned, the way the bus blocks set their kind.
		PokeNetModuleBlockEntity blockEntity = new PokeNetModuleBlockEntity(pos, state);
		blockEntity.setRole(role());
		return blockEntity;
	}

	@Override
	public class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
		// The client returns straight away; access checks and menu opening run only on the server.
		if (world.method_8608()) {
			return class_1269.field_5812;
		}
		if (world.method_8321(pos) instanceof PokeNetModuleBlockEntity module) {
			if (!PokeNetNetworkHelper.hasPermission(world, pos, player.method_5667(), NetworkPermission.MODULE_ACCESS)) {
				player.method_7353(class_2561.method_43471("message.pokenet.no_access"), true);
				return class_1269.field_21466;
			}
			player.method_17355(module);
			return class_1269.field_21466;
		}
		// Without a module block entity the interaction is passed on.
		return class_1269.field_5811;
	}
}
