/*
 * Draws a small Cobblemon Pokémon on top of each PokeNet module block and, while the player looks
 * at that block, a floating role label above it. The render entry point pushes a block-centred
 * transform and gets a display entity from a per-position cache. It advances that entity's
 * animation at most once per world tick, turns it to the block's facing, and draws it scaled down
 * before the label. Each cache entry holds the entity built for the assigned Pokémon's UUID and
 * the world time it was last ticked, so a different Pokémon gets a fresh entity and several frames
 * within one tick don't repeat ticks.
 */
package dev.kevin.pokenet.client.render;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.kevin.pokenet.block.entity.PokeNetModuleBlockEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1924;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3965;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;
import net.minecraft.class_898;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public final class PokeNetModuleBlockEntityRenderer implements class_827<PokeNetModuleBlockEntity> {
    /**
     * Keyed by block position; an entry is removed whenever its module has no assigned Pokémon or
     * the client has no world.
     */
    private final Map<class_2338, CachedEntity> entityCache = new HashMap<>();

    public PokeNetModuleBlockEntityRenderer(class_5614.class_5615 context) {
    }

    @Override
    public void method_3569(PokeNetModuleBlockEntity blockEntity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        Pokemon assignedPokemon = blockEntity.getAssignedPokemon();
        matrices.method_22903();
        // Moves the origin to the block's horizontal centre, slightly above its base; the label's
        // own translation adds to this offset.
        matrices.method_22904(0.5D, 0.18D, 0.5D);

        // Must run before advanceAnimation, which does nothing unless this call has already put an
        // entry in the cache.
        PokemonEntity renderEntity = getOrCreateRenderEntity(blockEntity, assignedPokemon);
        if (renderEntity != null) {
            float yaw = renderYaw(blockEntity);
            advanceAnimation(blockEntity, assignedPokemon, renderEntity);
            // Places the entity at the block centre in world coordinates, 0.26 above the base.
            renderEntity.method_5814(blockEntity.method_11016().method_10263() + 0.5D, blockEntity.method_11016().method_10264() + 0.26D, blockEntity.method_11016().method_10260() + 0.5D);
            renderEntity.method_36456(yaw);
            renderEntity.method_5636(yaw);
            renderEntity.method_5847(yaw);
            // The previous-frame yaw fields get the same value, so interpolating with tickDelta
            // leaves no turn between frames.
            renderEntity.field_5982 = yaw;
            renderEntity.field_6220 = yaw;
            renderEntity.field_6259 = yaw;
            renderEntity.method_36457(0.0F);
            renderEntity.field_6004 = 0.0F;
            renderEntity.method_5880(false);

            // This inner push keeps the 0.36 scale from also shrinking the label drawn afterwards.
            matrices.method_22903();
            matrices.method_22904(0.0D, 0.02D, 0.0D);
            matrices.method_22905(0.36F, 0.36F, 0.36F);
            class_898 dispatcher = class_310.method_1551().method_1561();
            // The dispatcher flag is switched off only for this one draw and set back to true
            // right after it.
            dispatcher.method_3948(false);
            dispatcher.method_3954(renderEntity, 0.0D, 0.0D, 0.0D, yaw, tickDelta, matrices, vertexConsumers, light);
            dispatcher.method_3948(true);
            matrices.method_22909();
        }

        // Drawn in the outer transform, so it is unaffected by the entity's scale.
        renderJobLabel(blockEntity, matrices, vertexConsumers, light);
        matrices.method_22909();
    }

    @Override
    public boolean method_3563(PokeNetModuleBlockEntity blockEntity) {
        return true;
    }

    /**
     * Returns null and drops the cache entry when nothing is assigned or the client has no world.
     * An entry with a matching UUID is reused and handed the current Pokémon object, so changed
     * data shows without a rebuild. A different UUID replaces the entry with a new entity whose
     * last tick is Long.MIN_VALUE, which marks it as never animated.
     */
    @Nullable
    private PokemonEntity getOrCreateRenderEntity(PokeNetModuleBlockEntity blockEntity, @Nullable Pokemon assignedPokemon) {
        if (assignedPokemon == null || class_310.method_1551().field_1687 == null) {
            this.entityCache.remove(blockEntity.method_11016());
            return null;
        }

        CachedEntity cached = this.entityCache.get(blockEntity.method_11016());
        if (cached != null && cached.pokemonId().equals(assignedPokemon.getUuid())) {
            cached.entity().setPokemon(assignedPokemon);
            return cached.entity();
        }

        PokemonEntity entity = new DisplayPokemonEntity(class_310.method_1551().field_1687, assignedPokemon);
        this.entityCache.put(blockEntity.method_11016(), new CachedEntity(assignedPokemon.getUuid(), entity, Long.MIN_VALUE));
        return entity;
    }

    /**
     * Ticks the cached entity once for each world tick that has passed since its last step, then
     * records the current time. A new entry gets exactly one tick. A last step at 100 and a world
     * time of 103 run three ticks. If time went backwards, max keeps it at one tick. A second
     * frame in the same tick returns early.
     */
    private void advanceAnimation(PokeNetModuleBlockEntity blockEntity, @Nullable Pokemon assignedPokemon, PokemonEntity entity) {
        if (assignedPokemon == null || blockEntity.method_10997() == null) {
            return;
        }
        CachedEntity cached = this.entityCache.get(blockEntity.method_11016());
        long worldTime = blockEntity.method_10997().method_8510();
        if (cached == null || cached.lastAnimatedTick() == worldTime) {
            return;
        }

        long tickDelta = cached.lastAnimatedTick() == Long.MIN_VALUE ? 1L : Math.max(1L, worldTime - cached.lastAnimatedTick());
        for (int step = 0; step < tickDelta; step++) {
            entity.method_5773();
        }
        // Copies the tick counter that the loop advanced into the entity's ticks-lived value.
        entity.setTicksLived(entity.field_6012);
        // Records can't be changed, so a new record replaces the entry in order to store the new
        // time.
        this.entityCache.put(blockEntity.method_11016(), new CachedEntity(assignedPokemon.getUuid(), entity, worldTime));
    }

    /**
     * Uses the block state's facing property when it has one, otherwise a fixed default direction,
     * and turns that direction into a yaw angle.
     */
    private float renderYaw(PokeNetModuleBlockEntity blockEntity) {
        class_2680 state = blockEntity.method_11010();
        class_2350 facing = state.method_28498(class_2741.field_12481) ? state.method_11654(class_2741.field_12481) : class_2350.field_11035;
        return facing.method_10144();
    }

    /**
     * Draws only while the crosshair hits this block: the first check rejects hits on other
     * blocks, and the second rejects any target that is not a block hit.
     */
    private void renderJobLabel(PokeNetModuleBlockEntity blockEntity, class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_310 client = class_310.method_1551();
        if (client.field_1765 instanceof class_3965 hitResult && !hitResult.method_17777().equals(blockEntity.method_11016())) {
            return;
        }
        if (!(client.field_1765 instanceof class_3965)) {
            return;
        }

        // Any role without its own case falls back to the PC module key.
        class_2561 label = switch (blockEntity.getRole()) {
            case CRAFTING -> class_2561.method_43471("label.pokenet.crafting_module_worker");
            case CAPACITY -> class_2561.method_43471("label.pokenet.capacity_module_worker");
            case WIRELESS_LINK -> class_2561.method_43471("label.pokenet.wireless_link_module_worker");
            case SPEED -> class_2561.method_43471("label.pokenet.speed_module_worker");
            default -> class_2561.method_43471("label.pokenet.pc_module_worker");
        };
        matrices.method_22903();
        // Added to the outer 0.18, this puts the text 1.36 above the block's base.
        matrices.method_22904(0.0D, 1.18D, 0.0D);
        // Rotates by the camera orientation so the text faces the viewer.
        matrices.method_22907(client.method_1561().method_24197());
        // The negative x and y flip the axes so the text reads upright and left to right; 0.025
        // shrinks font pixels to world size.
        matrices.method_22905(-0.025F, -0.025F, 0.025F);
        Matrix4f matrix = matrices.method_23760().method_23761();
        class_327 textRenderer = client.field_1772;
        // Centres the text on the origin: a label 60 wide starts at x = -30.
        float x = -textRenderer.method_27525(label) / 2.0F;
        textRenderer.method_30882(label, x, 0.0F, -1, false, matrix, vertexConsumers, class_327.class_6415.field_33993, 0x66000000, light);
        matrices.method_22909();
    }

    /**
     * Display-only entity: each overridden query answers false or zero, its size is zero by zero,
     * and the constructor sets an inherited flag to true.
     */
    private static final class DisplayPokemonEntity extends PokemonEntity {
        private DisplayPokemonEntity(class_1937 world, Pokemon pokemon) {
            super(world, pokemon, CobblemonEntities.POKEMON);
            this.field_5960 = true;
        }

        public boolean method_5810() {
            return false;
        }

        public boolean method_30948() {
            return false;
        }

        public boolean method_5863() {
            return false;
        }

        public boolean method_30949(class_1297 other) {
            return false;
        }

        public boolean method_5733() {
            return false;
        }

        public class_4048 method_18377(class_4050 pose) {
            return class_4048.method_18385(0.0F, 0.0F);
        }

        public float method_5871() {
            return 0.0F;
        }

        public boolean method_5732() {
            return false;
        }

        public boolean method_49108() {
            return false;
        }

        @Override
        public void method_5773() {
            // Yaw is read before the inherited tick so it can be put back afterwards. Velocity is
            // zeroed and every yaw value, its previous value and pitch are reset, so the entity's
            // own logic can't move or turn the model.
            float lockedYaw = this.method_36454();
            super.method_5773();
            this.method_18800(0.0D, 0.0D, 0.0D);
            this.method_36456(lockedYaw);
            this.method_5636(lockedYaw);
            this.method_5847(lockedYaw);
            this.field_5982 = lockedYaw;
            this.field_6220 = lockedYaw;
            this.field_6259 = lockedYaw;
            this.method_36457(0.0F);
            this.field_6004 = 0.0F;
        }

        /**
         * Returns the same world as the inherited accessor.
         */
        public class_1924 method_48926() {
            return super.method_37908();
        }
    }

    /**
     * Cache entry; lastAnimatedTick stays Long.MIN_VALUE until the first animation step.
     */
    private record CachedEntity(UUID pokemonId, PokemonEntity entity, long lastAnimatedTick) {
    }
}
