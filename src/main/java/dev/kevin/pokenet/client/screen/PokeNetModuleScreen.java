/*
 * Runs a client screen where the player drags Pokemon between a six-slot party grid and a single
 * module worker slot, and can open a side drawer listing the entries the module's role accepts. A
 * left press over a filled slot records a DraggedPokemon. The release over another slot sends one
 * ModuleInteractionPayload to the server, and a release anywhere else just cancels the drag. Each
 * frame, render prunes cached render entities, draws background and slots through the superclass,
 * then draws the dragged entity and the tooltips on top. Drawer state is the selected entry index
 * and the scroll row, and both are re-clamped against the role's entry list before every click and
 * every background draw.
 */
package dev.kevin.pokenet.client.screen;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import dev.kevin.pokenet.client.CobblemonPlatformTextures;
import dev.kevin.pokenet.module.ModuleEffectResolver;
import dev.kevin.pokenet.module.ModuleInfoEntryDescriptor;
import dev.kevin.pokenet.module.ModuleInfoEntryKind;
import dev.kevin.pokenet.module.ModuleRole;
import dev.kevin.pokenet.module.ModuleRoleDescriptor;
import dev.kevin.pokenet.network.ModuleInteractionPayload;
import dev.kevin.pokenet.screen.PokeNetModuleScreenHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_490;

import org.jetbrains.annotations.Nullable;

/**
 * Hit tests through method_2378 take coordinates relative to the background origin, such as
 * MODULE_SLOT_X or partySlotLeft. Drawing and the isWithin tests use absolute screen coordinates,
 * such as field_2776 + MODULE_SLOT_X or partySlotX. Any layout change must keep both forms in
 * step.
 */
public final class PokeNetModuleScreen extends class_465<PokeNetModuleScreenHandler> {
	/**
	 * A horizontal strip of type icons, each TYPE_ICON_SIZE square, indexed by typeIconIndex.
	 */
	private static final class_2960 COBBLEMON_TYPE_ICONS = class_2960.method_60655("cobblemon", "textures/gui/types_small.png");
	private static final class_2960 COBBLEMON_CAPACITY_ICON = class_2960.method_60655("cobblemon", "textures/item/held_items/cell_battery.png");
	/**
	 * Background size, copied into field_2792 and field_2779 in the constructor and used as both
	 * draw size and texture size for the module skin.
	 */
	private static final int BACKGROUND_WIDTH = 252;
	private static final int BACKGROUND_HEIGHT = 198;
	private static final int MODULE_SLOT_X = 18;
	private static final int MODULE_SLOT_Y = 28;
	private static final int MODULE_SLOT_WIDTH = 138;
	private static final int MODULE_SLOT_HEIGHT = 122;
	/**
	 * Native size of a platform texture; drawPlatform scales from this to each *_PLATFORM_DRAW_*
	 * size.
	 */
	private static final int PLATFORM_WIDTH = 113;
	private static final int PLATFORM_HEIGHT = 30;
	private static final int MODULE_PLATFORM_DRAW_WIDTH = 92;
	private static final int MODULE_PLATFORM_DRAW_HEIGHT = 24;
	/**
	 * Party slots form a 2-column, 3-row grid starting here, relative to the background origin,
	 * with the gaps below between cells.
	 */
	private static final int PARTY_PANEL_X = 166;
	private static final int PARTY_PANEL_Y = 34;
	private static final int PARTY_SLOT_WIDTH = 34;
	private static final int PARTY_SLOT_HEIGHT = 42;
	private static final int PARTY_SLOT_GAP_X = 10;
	private static final int PARTY_SLOT_GAP_Y = 10;
	private static final int PARTY_PLATFORM_DRAW_WIDTH = 28;
	private static final int PARTY_PLATFORM_DRAW_HEIGHT = 8;
	private static final int MODULE_ENTITY_SIZE = 58;
	private static final int PARTY_ENTITY_SIZE = 20;
	private static final int DRAGGED_ENTITY_SIZE = 26;
	private static final int INFO_TAB_X = 2;
	private static final int INFO_TAB_Y = 26;
	private static final int INFO_TAB_WIDTH = 20;
	private static final int INFO_TAB_HEIGHT = 36;
	/**
	 * The drawer sits to the left of the background, DRAWER_GAP pixels away, and DRAWER_TOP_OFFSET
	 * pixels lower than its top.
	 */
	private static final int DRAWER_WIDTH = 156;
	private static final int DRAWER_HEIGHT = 178;
	private static final int DRAWER_GAP = 4;
	private static final int DRAWER_TOP_OFFSET = 10;
	private static final int DRAWER_PREVIEW_X = 10;
	private static final int DRAWER_PREVIEW_Y = 24;
	private static final int DRAWER_PREVIEW_WIDTH = 136;
	private static final int DRAWER_PREVIEW_HEIGHT = 68;
	private static final int DRAWER_PREVIEW_PLATFORM_WIDTH = 64;
	private static final int DRAWER_PREVIEW_PLATFORM_HEIGHT = 18;
	private static final int DRAWER_PREVIEW_ENTITY_SIZE = 32;
	private static final int DRAWER_PREVIEW_TYPE_ICON_SIZE = 36;
	private static final int DRAWER_LIST_X = 10;
	/**
	 * The list area starts this far below the drawer top; the role's entry-kind label is drawn 22
	 * pixels above it.
	 */
	private static final int DRAWER_LIST_Y = 124;
	private static final int DRAWER_LIST_WIDTH = 124;
	private static final int DRAWER_ROW_HEIGHT = 30;
	/**
	 * Only two rows are shown at once, so maxDrawerScrollRow is the entry count minus two, never
	 * below zero.
	 */
	private static final int DRAWER_VISIBLE_ROWS = 2;
	private static final int DRAWER_SCROLLBAR_X = 138;
	private static final int DRAWER_SCROLLBAR_WIDTH = 8;
	private static final int DRAWER_ROW_PLATFORM_WIDTH = 36;
	private static final int DRAWER_ROW_PLATFORM_HEIGHT = 10;
	private static final int DRAWER_ROW_ENTITY_SIZE = 18;
	/**
	 * Serves both as the cell width of the type icon sheet and as the draw size of icons in drawer
	 * rows.
	 */
	private static final int TYPE_ICON_SIZE = 18;

	/**
	 * Render entities keyed by Pokemon UUID, reused across frames so animation age carries over;
	 * pruneRenderCache drops entries no longer shown.
	 */
	private final Map<UUID, CachedRenderEntity> renderEntities = new HashMap<>();
	/**
	 * Preview Pokemon built from species ids for drawer entries; a failed lookup is not stored, so
	 * it is retried on each use.
	 */
	private final Map<String, Pokemon> previewPokemonCache = new HashMap<>();
	@Nullable
	private DraggedPokemon draggedPokemon;
	private boolean showInfoDrawer;
	private boolean draggingDrawerScrollbar;
	/**
	 * Index into allowedEntries for the preview panel, kept within range by ensureDrawerSelection
	 * and selectedEntry.
	 */
	private int selectedDrawerEntryIndex;
	/**
	 * Index of the first visible drawer row, kept within 0..maxDrawerScrollRow.
	 */
	private int drawerScrollRow;

	public PokeNetModuleScreen(PokeNetModuleScreenHandler handler, class_1661 inventory, class_2561 title) {
		super(handler, inventory, title);
		this.field_2792 = BACKGROUND_WIDTH;
		this.field_2779 = BACKGROUND_HEIGHT;
	}

	@Override
	public void method_25432() {
		// Both caches are cleared here so entities and preview Pokemon are not kept after the
		// screen goes away; they are rebuilt lazily if used again.
		super.method_25432();
		this.renderEntities.clear();
		this.previewPokemonCache.clear();
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		// Only the left button drives drags and drawer clicks; other buttons go straight to the
		// default handling.
		if (button != 0) {
			return super.method_25402(mouseX, mouseY, button);
		}

		// The role's entry list can change size between frames, so indexes are clamped before any
		// hit test uses them.
		this.ensureDrawerSelection();

		// The info tab has the highest priority; toggling it also ends any scrollbar drag so a
		// hidden drawer cannot keep scrolling.
		if (this.isOverInfoTab(mouseX, mouseY)) {
			this.showInfoDrawer = !this.showInfoDrawer;
			this.draggingDrawerScrollbar = false;
			return true;
		}

		if (this.showInfoDrawer) {
			// A press on the track both starts a scrollbar drag and jumps the thumb to the cursor
			// at once.
			if (this.isWithinDrawerScrollbar(mouseX, mouseY)) {
				this.draggingDrawerScrollbar = true;
				this.updateDrawerScrollFromMouse(mouseY);
				return true;
			}

			int drawerEntry = this.findDrawerEntryIndex(mouseX, mouseY);
			if (drawerEntry >= 0) {
				this.selectedDrawerEntryIndex = drawerEntry;
				return true;
			}

			// Presses elsewhere inside the open drawer are consumed so they cannot reach slots or
			// the default handling underneath.
			if (this.isWithinDrawer(mouseX, mouseY)) {
				return true;
			}
		}

		// Party slots are tested before the module slot, and an empty slot falls through without
		// starting a drag.
		int partySlot = this.findPartySlot(mouseX, mouseY);
		if (partySlot >= 0) {
			Pokemon pokemon = this.field_2797.getPartyPokemon(partySlot);
			if (pokemon != null) {
				this.draggedPokemon = new DraggedPokemon(PokeNetModuleScreenHandler.ModuleSlotKind.PARTY, partySlot, pokemon);
				return true;
			}
		}

		if (this.isOverModuleSlot(mouseX, mouseY)) {
			Pokemon assignedPokemon = this.field_2797.getAssignedPokemon();
			if (assignedPokemon != null) {
				// The module side has a single slot, so its slot number is always 0, matching the
				// target used on release.
				this.draggedPokemon = new DraggedPokemon(PokeNetModuleScreenHandler.ModuleSlotKind.MODULE, 0, assignedPokemon);
				return true;
			}
		}

		return super.method_25402(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		// The scrollbar follows the cursor for any button while a scrollbar drag is active.
		if (this.draggingDrawerScrollbar) {
			this.updateDrawerScrollFromMouse(mouseY);
			return true;
		}

		// A Pokemon drag is consumed here; the entity follows the mouse through
		// drawDraggedPokemon, not through this handler.
		if (this.draggedPokemon != null) {
			return true;
		}

		return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		// Ending a scrollbar drag takes priority over a Pokemon drop, and it happens for any
		// button released.
		if (this.draggingDrawerScrollbar) {
			this.draggingDrawerScrollbar = false;
			return true;
		}

		if (button == 0 && this.draggedPokemon != null) {
			int partySlot = this.findPartySlot(mouseX, mouseY);
			if (partySlot >= 0) {
				// Dropping on a party slot sends source and target to the server; the client does
				// not move anything itself and waits for the handler's synced contents.
				this.sendInteraction(this.draggedPokemon.kind(), this.draggedPokemon.slot(), PokeNetModuleScreenHandler.ModuleSlotKind.PARTY, partySlot);
				this.draggedPokemon = null;
				return true;
			}

			if (this.isOverModuleSlot(mouseX, mouseY)) {
				this.sendInteraction(this.draggedPokemon.kind(), this.draggedPokemon.slot(), PokeNetModuleScreenHandler.ModuleSlotKind.MODULE, 0);
				this.draggedPokemon = null;
				return true;
			}

			// A release outside both slot areas cancels the drag without sending anything.
			this.draggedPokemon = null;
			return true;
		}

		return super.method_25406(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		if (this.showInfoDrawer && this.isWithinDrawer(mouseX, mouseY)) {
			// Scrolling up (positive amount) lowers the row by one, and only the sign counts. With
			// 5 entries the row stays within 0..3, so scrolling up at row 0 keeps it at 0.
			this.drawerScrollRow = Math.max(0, Math.min(this.maxDrawerScrollRow(), this.drawerScrollRow - (int) Math.signum(verticalAmount)));
			return true;
		}

		return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	@Override
	protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
		// Clamped again here because the drawer may be drawn before any click has corrected a
		// stale index.
		this.ensureDrawerSelection();

		int left = this.field_2776;
		int top = this.field_2800;

		// The drawer is drawn before the module background; it lies to the left of the background
		// unless drawerLeft's clamp to 6 moves it under it.
		if (this.showInfoDrawer) {
			this.drawInfoDrawer(context, mouseX, mouseY);
		}

		context.method_25290(
			PokeNetGuiSkin.MODULE,
			left,
			top,
			0.0F,
			0.0F,
			this.field_2792,
			this.field_2779,
			this.field_2792,
			this.field_2779
		);

		this.drawModuleSlot(context, mouseX, mouseY);
		this.drawPartyPanel(context, mouseX, mouseY);
		this.drawModulePokemon(context);
		this.drawPartyPokemon(context);
		this.drawInfoTab(context, mouseX, mouseY);
	}

	@Override
	protected void method_2388(class_332 context, int mouseX, int mouseY) {
		// Both labels use coordinates relative to the background origin: the screen title at x 12
		// and the party heading above the grid at x 164.
		context.method_51439(this.field_22793, this.field_22785, 12, 9, 0xFFFAF9E4, false);
		context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.module_party"), 164, 9, 0xFFFAF9E4, false);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// Pruning runs before anything is drawn, so each draw call that follows finds or creates
		// only entities for Pokemon shown this frame.
		this.pruneRenderCache();
		super.method_25394(context, mouseX, mouseY, delta);
		// The dragged entity and the tooltips come after the superclass render so they sit above
		// slots and the background.
		this.drawDraggedPokemon(context, mouseX, mouseY);
		this.renderTooltips(context, mouseX, mouseY);
	}

	private void drawModuleSlot(class_332 context, int mouseX, int mouseY) {
		int slotX = this.field_2776 + MODULE_SLOT_X;
		int slotY = this.field_2800 + MODULE_SLOT_Y;
		boolean hovered = this.isOverModuleSlot(mouseX, mouseY);
		// Hover brightens the 2-pixel border that the filled rectangle leaves around the inner
		// panel drawn next.
		int borderColor = hovered ? 0xFFF1E89D : 0xFFBBCF80;
		context.method_25294(slotX, slotY, slotX + MODULE_SLOT_WIDTH, slotY + MODULE_SLOT_HEIGHT, borderColor);
		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.GREEN_SLOT_INNER, slotX + 2, slotY + 2, MODULE_SLOT_WIDTH - 4, MODULE_SLOT_HEIGHT - 4);
		context.method_25294(slotX + 10, slotY + 10, slotX + MODULE_SLOT_WIDTH - 10, slotY + MODULE_SLOT_HEIGHT - 26, 0x5511180F);

		Pokemon assignedPokemon = this.field_2797.getAssignedPokemon();
		class_2960 platformTexture = CobblemonPlatformTextures.forPokemon(assignedPokemon);
		// Centers the platform horizontally and places it 36 pixels above the slot bottom: slotX +
		// (138 - 92) / 2 = slotX + 23, and slotY + 122 - 36 = slotY + 86.
		int platformX = slotX + (MODULE_SLOT_WIDTH - MODULE_PLATFORM_DRAW_WIDTH) / 2;
		int platformY = slotY + MODULE_SLOT_HEIGHT - 24 - 12;
		this.drawPlatform(context, platformTexture, platformX, platformY, MODULE_PLATFORM_DRAW_WIDTH, MODULE_PLATFORM_DRAW_HEIGHT);
	}

	private void drawPartyPanel(class_332 context, int mouseX, int mouseY) {
		for (int slot = 0; slot < 6; slot++) {
			int drawX = this.partySlotX(slot);
			int drawY = this.partySlotY(slot);
			// findPartySlot returns at most one slot, so only that cell gets the hover color.
			boolean hovered = this.findPartySlot(mouseX, mouseY) == slot;
			Pokemon pokemon = this.field_2797.getPartyPokemon(slot);
			// The pokemon here can be null for an empty slot and is passed as is to the role check
			// and to the platform texture lookup.
			boolean validWorker = ModuleEffectResolver.isPokemonValidForRole(pokemon, this.field_2797.getRole());
			// Green shades mark a Pokemon valid for the current role and yellow-olive shades
			// everything else, each with a lighter hover variant.
			int outer = validWorker
				? (hovered ? 0xFFB9F28D : 0xFF67D66E)
				: (hovered ? 0xFFF1E89D : 0xFFAFBF7B);
			context.method_25294(drawX, drawY, drawX + PARTY_SLOT_WIDTH, drawY + PARTY_SLOT_HEIGHT, outer);
			PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.GREEN_SLOT_INNER, drawX + 1, drawY + 1, PARTY_SLOT_WIDTH - 2, PARTY_SLOT_HEIGHT - 2);

			class_2960 platformTexture = CobblemonPlatformTextures.forPokemon(pokemon);
			int platformX = drawX + (PARTY_SLOT_WIDTH - PARTY_PLATFORM_DRAW_WIDTH) / 2;
			int platformY = drawY + PARTY_SLOT_HEIGHT - PARTY_PLATFORM_DRAW_HEIGHT - 5;
			this.drawPlatform(context, platformTexture, platformX, platformY, PARTY_PLATFORM_DRAW_WIDTH, PARTY_PLATFORM_DRAW_HEIGHT);
		}
	}

	private void drawModulePokemon(class_332 context) {
		Pokemon pokemon = this.field_2797.getAssignedPokemon();
		// The assigned Pokemon is hidden while it is being dragged out, so it does not appear in
		// two places.
		if (pokemon == null || this.isDragging(PokeNetModuleScreenHandler.ModuleSlotKind.MODULE, 0, pokemon)) {
			return;
		}

		PokemonEntity entity = this.getOrCreateRenderEntity(pokemon);
		this.prepareEntity(pokemon, entity);
		// Base size 52 with a floor of 34 for entities larger than 1.05 in their biggest
		// dimension; see scaledPreviewEntitySize for the arithmetic.
		int entitySize = this.scaledPreviewEntitySize(entity, MODULE_ENTITY_SIZE - 6, 34, 1.05F);
		// The entity box is the slot inset by 18 on both sides and from 14 down to 38 above the
		// bottom, so 102 wide and 84 tall.
		int x1 = this.field_2776 + MODULE_SLOT_X + 18;
		int y1 = this.field_2800 + MODULE_SLOT_Y + 14;
		int x2 = x1 + MODULE_SLOT_WIDTH - 36;
		int y2 = y1 + MODULE_SLOT_HEIGHT - 38;
		class_490.method_2486(context, x1, y1, x2, y2, entitySize, 0.0F, 0.0F, 0.0F, entity);
	}

	private void drawPartyPokemon(class_332 context) {
		for (int slot = 0; slot < 6; slot++) {
			Pokemon pokemon = this.field_2797.getPartyPokemon(slot);
			if (pokemon != null && !this.isDragging(PokeNetModuleScreenHandler.ModuleSlotKind.PARTY, slot, pokemon)) {
				PokemonEntity entity = this.getOrCreateRenderEntity(pokemon);
				this.prepareEntity(pokemon, entity);
				// Party entities use base 18, floor 12 and size limit 0.85, inside a box inset by
				// 1 horizontally and from 6 down to 9 above the slot bottom.
				int entitySize = this.scaledPreviewEntitySize(entity, PARTY_ENTITY_SIZE - 2, 12, 0.85F);
				int x1 = this.partySlotX(slot) + 1;
				int y1 = this.partySlotY(slot) + 6;
				int x2 = x1 + PARTY_SLOT_WIDTH - 2;
				int y2 = y1 + PARTY_SLOT_HEIGHT - 15;
				class_490.method_2486(context, x1, y1, x2, y2, entitySize, 0.0F, 0.0F, 0.0F, entity);

				if (ModuleEffectResolver.isPokemonValidForRole(pokemon, this.field_2797.getRole())) {
					// The badge is pushed 200 units forward in depth so it draws over the entity
					// model just rendered in the same cell.
					context.method_51448().method_22903();
					context.method_51448().method_46416(0.0F, 0.0F, 200.0F);
					this.drawValidWorkerBadge(context, this.partySlotX(slot) + PARTY_SLOT_WIDTH - 11, this.partySlotY(slot) + 3);
					context.method_51448().method_22909();
				}
			}
		}
	}

	private void drawDraggedPokemon(class_332 context, int mouseX, int mouseY) {
		if (this.draggedPokemon == null) {
			return;
		}

		PokemonEntity entity = this.getOrCreateRenderEntity(this.draggedPokemon.pokemon());
		this.prepareEntity(this.draggedPokemon.pokemon(), entity);
		// A fixed 36-pixel box centered on the cursor, with no size scaling, unlike the slot
		// entities.
		int x1 = mouseX - 18;
		int y1 = mouseY - 18;
		int x2 = mouseX + 18;
		int y2 = mouseY + 18;
		class_490.method_2486(context, x1, y1, x2, y2, DRAGGED_ENTITY_SIZE, 0.0F, 0.0F, 0.0F, entity);
	}

	private void drawInfoDrawer(class_332 context, int mouseX, int mouseY) {
		int left = this.drawerLeft();
		int top = this.drawerTop();
		context.method_25290(
			PokeNetGuiSkin.MODULE_DRAWER,
			left,
			top,
			0.0F,
			0.0F,
			DRAWER_WIDTH,
			DRAWER_HEIGHT,
			DRAWER_WIDTH,
			DRAWER_HEIGHT
		);

		context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.module_info_title"), left + 9, top + 8, 0xFFF7F2C9, false);
		// The label above the list comes from the role descriptor, so each role supplies its own
		// heading key.
		context.method_51439(this.field_22793, class_2561.method_43471(this.roleDescriptor().allowedEntriesTranslationKey()), left + 9, top + DRAWER_LIST_Y - 22, 0xFFDDE8B3, false);
		this.drawDrawerPreview(context, left, top);
		this.drawDrawerRows(context, mouseX, mouseY, left, top);
		this.drawDrawerScrollbar(context, left, top);
	}

	private void drawDrawerPreview(class_332 context, int drawerLeft, int drawerTop) {
		int left = drawerLeft + DRAWER_PREVIEW_X;
		int top = drawerTop + DRAWER_PREVIEW_Y;
		int right = left + DRAWER_PREVIEW_WIDTH;
		int bottom = top + DRAWER_PREVIEW_HEIGHT;

		// A 1-pixel outer frame with the inner panel inset inside it; the same pattern repeats for
		// the badge panel below.
		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.GREEN_PANEL_OUTER, left, top, DRAWER_PREVIEW_WIDTH, DRAWER_PREVIEW_HEIGHT);
		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.GREEN_PANEL_INNER, left + 1, top + 1, DRAWER_PREVIEW_WIDTH - 2, DRAWER_PREVIEW_HEIGHT - 2);

		ModuleInfoEntryDescriptor selectedEntry = this.selectedEntry();
		if (selectedEntry == null) {
			return;
		}

		// POKEMON entries show a platform, model and name; every other kind shows an icon badge
		// with its label instead.
		if (selectedEntry.kind() == ModuleInfoEntryKind.POKEMON) {
			Pokemon previewPokemon = this.getOrCreatePreviewPokemon(selectedEntry.id());
			class_2960 platformTexture = CobblemonPlatformTextures.forPokemon(previewPokemon);
			int platformX = left + (DRAWER_PREVIEW_WIDTH - DRAWER_PREVIEW_PLATFORM_WIDTH) / 2;
			// The platform sits 8 pixels above the preview bottom, horizontally centered: left +
			// (136 - 64) / 2 = left + 36.
			int platformY = bottom - DRAWER_PREVIEW_PLATFORM_HEIGHT - 8;
			this.drawPlatform(context, platformTexture, platformX, platformY, DRAWER_PREVIEW_PLATFORM_WIDTH, DRAWER_PREVIEW_PLATFORM_HEIGHT);

			// The platform is drawn even when the species lookup fails; only the model is skipped,
			// and the label then falls back to the raw id.
			if (previewPokemon != null) {
				PokemonEntity entity = this.getOrCreateRenderEntity(previewPokemon);
				this.prepareEntity(previewPokemon, entity);
				int entitySize = this.scaledPreviewEntitySize(entity, DRAWER_PREVIEW_ENTITY_SIZE - 4, 12, 1.0F);
				class_490.method_2486(context, left + 22, top + 14, right - 22, bottom - 10, entitySize, 0.0F, 0.0F, 0.0F, entity);
			}

			context.method_51439(this.field_22793, this.entryLabelText(selectedEntry), left + 8, top + 6, 0xFFF9FBEA, false);
		} else {
			int badgeLeft = left + 16;
			int badgeTop = top + 18;
			int badgeRight = right - 16;
			int badgeBottom = bottom - 12;
			PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.GREEN_PANEL_OUTER, badgeLeft, badgeTop, badgeRight - badgeLeft, badgeBottom - badgeTop);
			PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.GREEN_PANEL_INNER, badgeLeft + 1, badgeTop + 1, badgeRight - badgeLeft - 2, badgeBottom - badgeTop - 2);

			int iconX = badgeLeft + 8;
			int iconY = badgeTop + 8;
			// TYPE entries use the type sheet; any other non-Pokemon kind goes to drawIconEntry,
			// which draws only the capacity icon.
			if (selectedEntry.kind() == ModuleInfoEntryKind.TYPE) {
				this.drawTypeIcon(context, selectedEntry.id(), iconX, iconY, DRAWER_PREVIEW_TYPE_ICON_SIZE);
			} else {
				this.drawIconEntry(context, selectedEntry.id(), iconX, iconY, DRAWER_PREVIEW_TYPE_ICON_SIZE);
			}
			class_2561 typeText = this.entryLabelText(selectedEntry);
			int textX = iconX + DRAWER_PREVIEW_TYPE_ICON_SIZE + 8;
			// Centers an 8-pixel-high text line vertically in the badge; with badge height 68 - 18
			// - 12 = 38 this gives badgeTop + 15.
			int textY = badgeTop + ((badgeBottom - badgeTop - 8) / 2);
			context.method_51439(this.field_22793, typeText, textX, textY, 0xFFF8FAFC, false);
		}
	}

	private void drawDrawerRows(class_332 context, int mouseX, int mouseY, int drawerLeft, int drawerTop) {
		List<ModuleInfoEntryDescriptor> allowedEntries = this.allowedEntries();

		for (int visibleRow = 0; visibleRow < DRAWER_VISIBLE_ROWS; visibleRow++) {
			// Visible row r shows entry drawerScrollRow + r; with 5 entries at scroll row 3, rows
			// show entries 3 and 4, and the loop stops early when the list runs out.
			int entryIndex = this.drawerScrollRow + visibleRow;
			if (entryIndex >= allowedEntries.size()) {
				break;
			}

			ModuleInfoEntryDescriptor entry = allowedEntries.get(entryIndex);
			int rowLeft = drawerLeft + DRAWER_LIST_X;
			// Rows are 30 pixels apart but only 28 tall, leaving a 2-pixel gap;
			// findDrawerEntryIndex uses the same geometry, so both must change together.
			int rowTop = drawerTop + DRAWER_LIST_Y + visibleRow * DRAWER_ROW_HEIGHT;
			int rowRight = rowLeft + DRAWER_LIST_WIDTH;
			int rowBottom = rowTop + DRAWER_ROW_HEIGHT - 2;
			boolean hovered = this.isWithin(mouseX, mouseY, rowLeft, rowTop, DRAWER_LIST_WIDTH, DRAWER_ROW_HEIGHT - 2);
			boolean selected = entryIndex == this.selectedDrawerEntryIndex;

			// Selection wins over hover, so the selected row keeps its color under the cursor.
			int border = selected ? 0xFFBFEA86 : (hovered ? 0xFFEDE39B : 0xFF9CAF69);
			context.method_25294(rowLeft, rowTop, rowRight, rowBottom, border);
			PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.GREEN_SLOT_INNER, rowLeft + 1, rowTop + 1, DRAWER_LIST_WIDTH - 2, DRAWER_ROW_HEIGHT - 4);

			if (entry.kind() == ModuleInfoEntryKind.POKEMON) {
				Pokemon previewPokemon = this.getOrCreatePreviewPokemon(entry.id());
				class_2960 platformTexture = CobblemonPlatformTextures.forPokemon(previewPokemon);
				int platformX = rowLeft + 5;
				int platformY = rowBottom - DRAWER_ROW_PLATFORM_HEIGHT - 4;
				this.drawPlatform(context, platformTexture, platformX, platformY, DRAWER_ROW_PLATFORM_WIDTH, DRAWER_ROW_PLATFORM_HEIGHT);

				if (previewPokemon != null) {
					PokemonEntity entity = this.getOrCreateRenderEntity(previewPokemon);
					this.prepareEntity(previewPokemon, entity);
					int entitySize = this.scaledPreviewEntitySize(entity, DRAWER_ROW_ENTITY_SIZE - 2, 10, 0.9F);
					class_490.method_2486(context, rowLeft + 8, rowTop + 8, rowLeft + 28, rowBottom - 3, entitySize, 0.0F, 0.0F, 0.0F, entity);
				}
			} else {
				if (entry.kind() == ModuleInfoEntryKind.TYPE) {
					this.drawTypeIcon(context, entry.id(), rowLeft + 9, rowTop + 6, TYPE_ICON_SIZE);
				} else {
					this.drawIconEntry(context, entry.id(), rowLeft + 9, rowTop + 6, TYPE_ICON_SIZE);
				}
			}

			// Every row label starts at x + 40, right of the 36-pixel platform or 18-pixel icon
			// column.
			context.method_51439(this.field_22793, this.entryLabelText(entry), rowLeft + 40, rowTop + 10, 0xFFF6F9E7, false);
		}
	}

	private void drawDrawerScrollbar(class_332 context, int drawerLeft, int drawerTop) {
		int left = drawerLeft + DRAWER_SCROLLBAR_X;
		int top = drawerTop + DRAWER_LIST_Y;
		// The track spans both rows minus the trailing gap: 30 * 2 - 2 = 58 pixels.
		int height = DRAWER_ROW_HEIGHT * DRAWER_VISIBLE_ROWS - 2;
		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.GREEN_SCROLLBAR_TRACK, left, top, DRAWER_SCROLLBAR_WIDTH, height);

		int maxScroll = this.maxDrawerScrollRow();
		// Thumb height is the track split by the number of scroll positions, at least 18. With 5
		// entries maxScroll is 3, so 58 / 4 = 14 rises to 18. With 2 or fewer entries the thumb
		// fills the whole 58.
		int thumbHeight = Math.max(18, height / Math.max(1, maxScroll + 1));
		// The thumb travels over height - thumbHeight pixels; at row 2 of 3 that is 40 * 2 / 3 =
		// 26 pixels down. The zero check avoids dividing by zero when nothing scrolls.
		int thumbTop = top + (maxScroll == 0 ? 0 : ((height - thumbHeight) * this.drawerScrollRow / maxScroll));
		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.GREEN_SCROLLBAR_THUMB, left + 1, thumbTop + 1, DRAWER_SCROLLBAR_WIDTH - 2, thumbHeight - 2);
	}

	private void drawInfoTab(class_332 context, int mouseX, int mouseY) {
		int left = this.field_2776 + INFO_TAB_X;
		int top = this.field_2800 + INFO_TAB_Y;
		boolean hovered = this.isOverInfoTab(mouseX, mouseY);
		boolean active = this.showInfoDrawer;
		// Active state wins over hover, and the fill also switches to the header green while the
		// drawer is open.
		int border = active ? 0xFFDDE79A : (hovered ? 0xFFE7D58A : 0xFFBDA65D);
		context.method_25294(left, top, left + INFO_TAB_WIDTH, top + INFO_TAB_HEIGHT, border);
		PokeNetGuiSkin.drawSolid(context, active ? PokeNetGuiSkin.GREEN_HEADER : PokeNetGuiSkin.GREEN_PANEL_INNER, left + 1, top + 1, INFO_TAB_WIDTH - 2, INFO_TAB_HEIGHT - 2);
		// Four 1-pixel light bars spaced 7 pixels apart form the tab's glyph.
		context.method_25294(left + 4, top + 6, left + INFO_TAB_WIDTH - 4, top + 7, 0xFFF6F1C2);
		context.method_25294(left + 4, top + 13, left + INFO_TAB_WIDTH - 4, top + 14, 0xFFF6F1C2);
		context.method_25294(left + 4, top + 20, left + INFO_TAB_WIDTH - 4, top + 21, 0xFFF6F1C2);
		context.method_25294(left + 4, top + 27, left + INFO_TAB_WIDTH - 4, top + 28, 0xFFF6F1C2);
	}

	private void drawPlatform(class_332 context, class_2960 texture, int x, int y, int width, int height) {
		// Translating to the target first and then scaling makes the full 113x30 texture land in
		// width x height; for the module slot that is 92/113 by 24/30.
		context.method_51448().method_22903();
		context.method_51448().method_46416(x, y, 0.0F);
		context.method_51448().method_22905(width / (float) PLATFORM_WIDTH, height / (float) PLATFORM_HEIGHT, 1.0F);
		context.method_25290(texture, 0, 0, 0.0F, 0.0F, PLATFORM_WIDTH, PLATFORM_HEIGHT, PLATFORM_WIDTH, PLATFORM_HEIGHT);
		context.method_51448().method_22909();
	}

	private void drawValidWorkerBadge(class_332 context, int x, int y) {
		// An 8x8 badge with a dark 1-pixel frame, a green fill and four short light strokes drawn
		// as 1-pixel columns.
		context.method_25294(x, y, x + 8, y + 8, 0xFF0F3B12);
		context.method_25294(x + 1, y + 1, x + 7, y + 7, 0xFF5BD66A);
		context.method_25294(x + 2, y + 4, x + 3, y + 6, 0xFFECFFF0);
		context.method_25294(x + 3, y + 5, x + 4, y + 7, 0xFFECFFF0);
		context.method_25294(x + 4, y + 4, x + 5, y + 6, 0xFFECFFF0);
		context.method_25294(x + 5, y + 2, x + 6, y + 5, 0xFFECFFF0);
	}

	private void renderTooltips(class_332 context, int mouseX, int mouseY) {
		// Tooltip checks follow the same priority as clicks: tab, then open drawer areas, then
		// party slots, then the module slot, and each early return shows at most one tooltip.
		if (this.isOverInfoTab(mouseX, mouseY)) {
			context.method_51438(this.field_22793, class_2561.method_43471("tooltip.pokenet.module_info"), mouseX, mouseY);
			return;
		}

		if (this.showInfoDrawer) {
			// The preview tooltip depends on the selection, not on the entry under the cursor. A
			// capacity icon entry comes first, then the wireless role, then the role's generic
			// summary.
			if (this.isWithinDrawerPreview(mouseX, mouseY)) {
				ModuleInfoEntryDescriptor selectedEntry = this.selectedEntry();
				if (selectedEntry != null) {
					if (this.isCapacityEntry(selectedEntry)) {
						context.method_51434(
							this.field_22793,
							List.of(
								this.entryLabelText(selectedEntry),
								class_2561.method_43471("tooltip.pokenet.capacity_line_1").method_27692(class_124.field_1080),
								class_2561.method_43471("tooltip.pokenet.capacity_line_2").method_27692(class_124.field_1080),
								class_2561.method_43471("tooltip.pokenet.capacity_line_3").method_27692(class_124.field_1080),
								class_2561.method_43471("tooltip.pokenet.capacity_line_4").method_27692(class_124.field_1080)
							),
							mouseX,
							mouseY
						);
						return;
					}
					if (this.field_2797.getRole() == ModuleRole.WIRELESS_LINK) {
						context.method_51434(
							this.field_22793,
							List.of(
								this.entryLabelText(selectedEntry),
								class_2561.method_43471("tooltip.pokenet.wireless_line_1").method_27692(class_124.field_1080),
								class_2561.method_43471("tooltip.pokenet.wireless_line_2").method_27692(class_124.field_1080),
								class_2561.method_43471("tooltip.pokenet.wireless_line_3").method_27692(class_124.field_1080)
							),
							mouseX,
							mouseY
						);
						return;
					}
					context.method_51434(
						this.field_22793,
						List.of(
							this.entryLabelText(selectedEntry),
							class_2561.method_43471(this.roleDescriptor().summaryTranslationKey()).method_27692(class_124.field_1080)
						),
						mouseX,
						mouseY
					);
					return;
				}
			}

			int drawerEntry = this.findDrawerEntryIndex(mouseX, mouseY);
			if (drawerEntry >= 0) {
				context.method_51438(this.field_22793, this.entryLabelText(this.allowedEntries().get(drawerEntry)), mouseX, mouseY);
				return;
			}

			// The rest of the drawer shows no tooltip, so slots hidden under it cannot show
			// theirs.
			if (this.isWithinDrawer(mouseX, mouseY)) {
				return;
			}
		}

		int partySlot = this.findPartySlot(mouseX, mouseY);
		// An empty party slot returns without a tooltip and also stops the module slot check
		// below.
		if (partySlot >= 0) {
			Pokemon pokemon = this.field_2797.getPartyPokemon(partySlot);
			if (pokemon != null) {
				List<class_2561> tooltip = new ArrayList<>();
				tooltip.add(pokemon.getDisplayName(true));
				// At most one of the capacity, wireless and speed lines is added, because each
				// needs a different role.
				class_2561 capacityLine = this.capacitySlotsTooltip(pokemon);
				if (capacityLine != null) {
					tooltip.add(capacityLine);
				}
				class_2561 wirelessLine = this.wirelessRangeTooltip(pokemon);
				if (wirelessLine != null) {
					tooltip.add(wirelessLine);
				}
				class_2561 speedLine = this.speedContributionTooltip(pokemon);
				if (speedLine != null) {
					tooltip.add(speedLine);
				}
				tooltip.add(this.workerStatusTooltip(pokemon));
				tooltip.add(class_2561.method_43470("Drag to module").method_27692(class_124.field_1080));
				context.method_51434(
					this.field_22793,
					tooltip,
					mouseX,
					mouseY
				);
			}
			return;
		}

		if (this.isOverModuleSlot(mouseX, mouseY)) {
			Pokemon assignedPokemon = this.field_2797.getAssignedPokemon();
			if (assignedPokemon == null) {
				context.method_51434(
					this.field_22793,
					List.of(
						class_2561.method_43471("tooltip.pokenet.module_worker"),
						class_2561.method_43471("tooltip.pokenet.module_empty").method_27692(class_124.field_1080)
					),
					mouseX,
					mouseY
				);
			} else {
				List<class_2561> tooltip = new ArrayList<>();
				tooltip.add(class_2561.method_43471("tooltip.pokenet.module_worker"));
				tooltip.add(assignedPokemon.getDisplayName(true));
				class_2561 capacityLine = this.capacitySlotsTooltip(assignedPokemon);
				if (capacityLine != null) {
					tooltip.add(capacityLine);
				}
				class_2561 wirelessLine = this.wirelessRangeTooltip(assignedPokemon);
				if (wirelessLine != null) {
					tooltip.add(wirelessLine);
				}
				class_2561 speedLine = this.speedContributionTooltip(assignedPokemon);
				if (speedLine != null) {
					tooltip.add(speedLine);
				}
				tooltip.add(this.workerStatusTooltip(assignedPokemon));
				context.method_51434(
					this.field_22793,
					tooltip,
					mouseX,
					mouseY
				);
			}
		}
	}

	private void sendInteraction(
		PokeNetModuleScreenHandler.ModuleSlotKind sourceKind,
		int sourceSlot,
		PokeNetModuleScreenHandler.ModuleSlotKind targetKind,
		int targetSlot
	) {
		// Dropping a Pokemon back onto the slot it came from sends nothing.
		if (sourceKind == targetKind && sourceSlot == targetSlot) {
			return;
		}

		// Slot kinds travel as enum ordinals, so reordering ModuleSlotKind changes what the server
		// decodes; field_7763 identifies the open handler.
		ClientPlayNetworking.send(new ModuleInteractionPayload(
			this.field_2797.field_7763,
			sourceKind.ordinal(),
			sourceSlot,
			targetKind.ordinal(),
			targetSlot
		));
	}

	/**
	 * Returns the first of the six cells containing the point, or -1 when none does; cells do not
	 * overlap because of the 10-pixel gaps.
	 */
	private int findPartySlot(double mouseX, double mouseY) {
		for (int slot = 0; slot < 6; slot++) {
			if (this.method_2378(
				this.partySlotLeft(slot),
				this.partySlotTop(slot),
				PARTY_SLOT_WIDTH,
				PARTY_SLOT_HEIGHT,
				mouseX,
				mouseY
			)) {
				return slot;
			}
		}
		return -1;
	}

	private int findDrawerEntryIndex(double mouseX, double mouseY) {
		if (!this.showInfoDrawer) {
			return -1;
		}
		for (int visibleRow = 0; visibleRow < DRAWER_VISIBLE_ROWS; visibleRow++) {
			int entryIndex = this.drawerScrollRow + visibleRow;
			// Stops at the end of the list so rows past the last entry are not clickable, the same
			// as drawDrawerRows skips drawing them.
			if (entryIndex >= this.allowedEntries().size()) {
				break;
			}
			int rowLeft = this.drawerLeft() + DRAWER_LIST_X;
			int rowTop = this.drawerTop() + DRAWER_LIST_Y + visibleRow * DRAWER_ROW_HEIGHT;
			if (this.isWithin(mouseX, mouseY, rowLeft, rowTop, DRAWER_LIST_WIDTH, DRAWER_ROW_HEIGHT - 2)) {
				return entryIndex;
			}
		}
		return -1;
	}

	/**
	 * Maps the cursor to a row by centering the thumb on it. With 5 entries (maxScroll 3, thumb
	 * 18, travel 40), a cursor 35 pixels below the track top gives 35 - 9 = 26, then round(26 * 3
	 * / 40) = round(1.95) = 2.
	 */
	private void updateDrawerScrollFromMouse(double mouseY) {
		int top = this.drawerTop() + DRAWER_LIST_Y;
		int height = DRAWER_ROW_HEIGHT * DRAWER_VISIBLE_ROWS - 2;
		int maxScroll = this.maxDrawerScrollRow();
		int thumbHeight = Math.max(18, height / Math.max(1, maxScroll + 1));
		// The position is clamped to the thumb's travel so dragging past either end gives row 0 or
		// maxScroll.
		double relative = Math.max(0.0, Math.min(height - thumbHeight, mouseY - top - thumbHeight / 2.0));
		this.drawerScrollRow = maxScroll == 0 ? 0 : (int) Math.round(relative * maxScroll / Math.max(1.0, height - thumbHeight));
	}

	private boolean isOverModuleSlot(double mouseX, double mouseY) {
		return this.method_2378(MODULE_SLOT_X, MODULE_SLOT_Y, MODULE_SLOT_WIDTH, MODULE_SLOT_HEIGHT, mouseX, mouseY);
	}

	private boolean isOverInfoTab(double mouseX, double mouseY) {
		return this.isWithin(mouseX, mouseY, this.field_2776 + INFO_TAB_X, this.field_2800 + INFO_TAB_Y, INFO_TAB_WIDTH, INFO_TAB_HEIGHT);
	}

	private boolean isWithinDrawer(double mouseX, double mouseY) {
		return this.isWithin(mouseX, mouseY, this.drawerLeft(), this.drawerTop(), DRAWER_WIDTH, DRAWER_HEIGHT);
	}

	private boolean isWithinDrawerScrollbar(double mouseX, double mouseY) {
		return this.isWithin(
			mouseX,
			mouseY,
			this.drawerLeft() + DRAWER_SCROLLBAR_X,
			this.drawerTop() + DRAWER_LIST_Y,
			DRAWER_SCROLLBAR_WIDTH,
			DRAWER_ROW_HEIGHT * DRAWER_VISIBLE_ROWS - 2
		);
	}

	private boolean isWithinDrawerPreview(double mouseX, double mouseY) {
		return this.isWithin(
			mouseX,
			mouseY,
			this.drawerLeft() + DRAWER_PREVIEW_X,
			this.drawerTop() + DRAWER_PREVIEW_Y,
			DRAWER_PREVIEW_WIDTH,
			DRAWER_PREVIEW_HEIGHT
		);
	}

	private int partySlotLeft(int slot) {
		// Even slots go in the left column and odd slots in the right; slot 3 is at 166 + 44 =
		// 210.
		return PARTY_PANEL_X + (slot % 2) * (PARTY_SLOT_WIDTH + PARTY_SLOT_GAP_X);
	}

	private int partySlotTop(int slot) {
		// Two slots per row, so slot 3 is in row 1 at 34 + 52 = 86.
		return PARTY_PANEL_Y + (slot / 2) * (PARTY_SLOT_HEIGHT + PARTY_SLOT_GAP_Y);
	}

	private int partySlotX(int slot) {
		return this.field_2776 + this.partySlotLeft(slot);
	}

	private int partySlotY(int slot) {
		return this.field_2800 + this.partySlotTop(slot);
	}

	private int drawerLeft() {
		// The drawer is placed 160 pixels left of the background, but no closer than 6 pixels to
		// the screen's left edge.
		return Math.max(6, this.field_2776 - DRAWER_WIDTH - DRAWER_GAP);
	}

	private int drawerTop() {
		return this.field_2800 + DRAWER_TOP_OFFSET;
	}

	private ModuleRoleDescriptor roleDescriptor() {
		return ModuleEffectResolver.descriptorFor(this.field_2797.getRole());
	}

	private List<ModuleInfoEntryDescriptor> allowedEntries() {
		return this.roleDescriptor().allowedEntries();
	}

	@Nullable
	private ModuleInfoEntryDescriptor selectedEntry() {
		List<ModuleInfoEntryDescriptor> allowedEntries = this.allowedEntries();
		if (allowedEntries.isEmpty()) {
			return null;
		}
		// Clamps again even though ensureDrawerSelection also does, so a list that shrank since
		// the last clamp still yields a valid entry.
		int index = Math.max(0, Math.min(this.selectedDrawerEntryIndex, allowedEntries.size() - 1));
		return allowedEntries.get(index);
	}

	private int maxDrawerScrollRow() {
		return Math.max(0, this.allowedEntries().size() - DRAWER_VISIBLE_ROWS);
	}

	private void ensureDrawerSelection() {
		int size = this.allowedEntries().size();
		// With no entries both indexes reset to 0, and selectedEntry then returns null.
		if (size == 0) {
			this.selectedDrawerEntryIndex = 0;
			this.drawerScrollRow = 0;
			return;
		}
		this.selectedDrawerEntryIndex = Math.max(0, Math.min(this.selectedDrawerEntryIndex, size - 1));
		// The scroll row is clamped against the current list size, not the old one.
		this.drawerScrollRow = Math.max(0, Math.min(this.drawerScrollRow, this.maxDrawerScrollRow()));
	}

	@Nullable
	private Pokemon getOrCreatePreviewPokemon(String speciesId) {
		Pokemon cached = this.previewPokemonCache.get(speciesId);
		if (cached != null) {
			return cached;
		}

		Species species = PokemonSpecies.getByName(speciesId);
		// When a hyphenated id is not found, it is retried with every hyphen removed, so "a-b" is
		// looked up again as "ab".
		if (species == null && speciesId.indexOf('-') >= 0) {
			species = PokemonSpecies.getByName(speciesId.replace("-", ""));
		}
		if (species == null) {
			return null;
		}

		// Only successful lookups are cached, keyed by the id as given, including any hyphens.
		Pokemon previewPokemon = species.create(50);
		this.previewPokemonCache.put(speciesId, previewPokemon);
		return previewPokemon;
	}

	private class_2561 entryLabelText(ModuleInfoEntryDescriptor entryDescriptor) {
		// POKEMON labels use the display name of the preview Pokemon, or the raw id when the
		// species is unknown.
		if (entryDescriptor.kind() == ModuleInfoEntryKind.POKEMON) {
			Pokemon previewPokemon = this.getOrCreatePreviewPokemon(entryDescriptor.id());
			if (previewPokemon != null) {
				return previewPokemon.getDisplayName(true);
			}
			return class_2561.method_43470(entryDescriptor.id());
		}
		if (entryDescriptor.kind() == ModuleInfoEntryKind.ICON) {
			// Every ICON entry gets the capacity label, whatever its id.
			return class_2561.method_43471("screen.pokenet.capacity_module_info_label");
		}
		// All other kinds are treated as types, and the key is built by appending the id to
		// "cobblemon.type.".
		return class_2561.method_43471("cobblemon.type." + entryDescriptor.id());
	}

	@Nullable
	private class_2561 capacitySlotsTooltip(@Nullable Pokemon pokemon) {
		// Only the CAPACITY role shows this line; it is shown even when the contribution is zero.
		if (pokemon == null || this.field_2797.getRole() != ModuleRole.CAPACITY) {
			return null;
		}
		return class_2561.method_43469(
				"tooltip.pokenet.capacity_slots",
				ModuleEffectResolver.capacityContribution(this.field_2797.getRole(), pokemon)
			)
			.method_27692(class_124.field_1075);
	}

	@Nullable
	private class_2561 wirelessRangeTooltip(@Nullable Pokemon pokemon) {
		if (pokemon == null || this.field_2797.getRole() != ModuleRole.WIRELESS_LINK) {
			return null;
		}
		int range = ModuleEffectResolver.wirelessRangeContribution(this.field_2797.getRole(), pokemon);
		// A non-positive range hides the line instead of showing zero.
		if (range <= 0) {
			return null;
		}
		return class_2561.method_43469("tooltip.pokenet.wireless_range_contribution", range)
			.method_27692(class_124.field_1076);
	}

	@Nullable
	private class_2561 speedContributionTooltip(@Nullable Pokemon pokemon) {
		if (pokemon == null || this.field_2797.getRole() != ModuleRole.SPEED) {
			return null;
		}
		int speed = ModuleEffectResolver.speedContribution(this.field_2797.getRole(), pokemon);
		if (speed <= 0) {
			return null;
		}
		return class_2561.method_43469("tooltip.pokenet.speed_contribution", speed)
			.method_27692(class_124.field_1054);
	}

	private class_2561 workerStatusTooltip(Pokemon pokemon) {
		// The fainted message takes precedence for the three stat roles; other roles go straight
		// to the validity check.
		if ((this.field_2797.getRole() == ModuleRole.CAPACITY
			|| this.field_2797.getRole() == ModuleRole.WIRELESS_LINK
			|| this.field_2797.getRole() == ModuleRole.SPEED)
			&& ModuleEffectResolver.isFainted(pokemon)) {
			return class_2561.method_43471("tooltip.pokenet.module_fainted_worker")
				.method_27692(class_124.field_1061);
		}
		if (ModuleEffectResolver.isPokemonValidForRole(pokemon, this.field_2797.getRole())) {
			// The PC role has its own keys, and every other role shares the generic valid and
			// invalid keys.
			return class_2561.method_43471(
					this.field_2797.getRole() == ModuleRole.PC
						? "tooltip.pokenet.module_valid_worker"
						: "tooltip.pokenet.module_valid_worker_generic"
				)
				.method_27692(class_124.field_1060);
		}
		return class_2561.method_43471(
				this.field_2797.getRole() == ModuleRole.PC
					? "tooltip.pokenet.module_invalid_worker"
					: "tooltip.pokenet.module_invalid_worker_generic"
			)
			.method_27692(class_124.field_1080);
	}

	private boolean isCapacityEntry(ModuleInfoEntryDescriptor entryDescriptor) {
		// The string literal goes first in equals, so a null id compares false without throwing.
		return entryDescriptor.kind() == ModuleInfoEntryKind.ICON && "capacity".equals(entryDescriptor.id());
	}

	private int scaledPreviewEntitySize(PokemonEntity entity, int baseSize, int minSize, float maxDisplayDimension) {
		// Takes the larger of the entity's height and width as its size.
		float entityDimension = Math.max(entity.method_17682(), entity.method_17681());
		// Entities within the limit keep the base size; a non-positive size also skips scaling,
		// which avoids a division by zero.
		if (entityDimension <= maxDisplayDimension || entityDimension <= 0.0F) {
			return baseSize;
		}
		// Shrinks by the ratio but never below minSize. With base 52, limit 1.05 and size 1.4: 52
		// * 0.75 = 39. At size 2.1 the result of 26 is raised to the floor of 34.
		float scale = maxDisplayDimension / entityDimension;
		return Math.max(minSize, Math.round(baseSize * scale));
	}

	private boolean isDragging(PokeNetModuleScreenHandler.ModuleSlotKind kind, int slot, Pokemon pokemon) {
		// Matching kind and slot alone is not enough; the UUID check keeps a new Pokemon synced
		// into that slot visible while an old drag is still held.
		if (this.draggedPokemon == null || this.draggedPokemon.kind() != kind || this.draggedPokemon.slot() != slot) {
			return false;
		}
		return this.draggedPokemon.pokemon().getUuid().equals(pokemon.getUuid());
	}

	/**
	 * Builds the set of UUIDs shown this frame: assigned, party, dragged and cached preview
	 * Pokemon. Every other render entity is removed.
	 */
	private void pruneRenderCache() {
		Set<UUID> activePokemon = new HashSet<>();
		Pokemon assignedPokemon = this.field_2797.getAssignedPokemon();
		if (assignedPokemon != null) {
			activePokemon.add(assignedPokemon.getUuid());
		}
		for (int slot = 0; slot < 6; slot++) {
			Pokemon partyPokemon = this.field_2797.getPartyPokemon(slot);
			if (partyPokemon != null) {
				activePokemon.add(partyPokemon.getUuid());
			}
		}
		if (this.draggedPokemon != null) {
			activePokemon.add(this.draggedPokemon.pokemon().getUuid());
		}
		// Preview Pokemon stay in their cache until the screen closes, so their entities are never
		// pruned while it is open.
		for (Pokemon previewPokemon : this.previewPokemonCache.values()) {
			if (previewPokemon != null) {
				activePokemon.add(previewPokemon.getUuid());
			}
		}
		this.renderEntities.entrySet().removeIf(entry -> !activePokemon.contains(entry.getKey()));
	}

	private PokemonEntity getOrCreateRenderEntity(Pokemon pokemon) {
		UUID uuid = pokemon.getUuid();
		CachedRenderEntity cached = this.renderEntities.get(uuid);
		if (cached != null) {
			// A cache hit reuses the entity but attaches the current Pokemon object, so changes
			// synced under the same UUID show up.
			cached.entity().setPokemon(pokemon);
			return cached.entity();
		}

		class_310 client = class_310.method_1551();
		// The entity is built against the client's current world; Long.MIN_VALUE marks it as never
		// animated yet.
		PokemonEntity entity = new PokemonEntity(client.field_1687, pokemon, CobblemonEntities.POKEMON);
		this.renderEntities.put(uuid, new CachedRenderEntity(entity, Long.MIN_VALUE));
		return entity;
	}

	private void prepareEntity(Pokemon pokemon, PokemonEntity entity) {
		class_310 client = class_310.method_1551();
		if (client.field_1687 != null) {
			// Advance the entity's age at most once per world tick so its animations keep playing.
			CachedRenderEntity cached = this.renderEntities.get(pokemon.getUuid());
			long worldTime = client.field_1687.method_8510();
			if (cached != null && cached.lastAnimatedTick() != worldTime) {
				// The first advance adds one tick; later advances add the elapsed world ticks, at
				// least 1, so a last tick of 100 at world time 103 adds 3.
				long tickDelta = cached.lastAnimatedTick() == Long.MIN_VALUE
					? 1L
					: Math.max(1L, worldTime - cached.lastAnimatedTick());
				entity.setTicksLived(entity.field_6012 + (int) tickDelta);
				// The record is replaced, not changed in place, because its fields are final.
				this.renderEntities.put(pokemon.getUuid(), new CachedRenderEntity(entity, worldTime));
			}
		}
		// Yaw and pitch are reset on every draw so each entity faces the same way regardless of
		// earlier state.
		entity.method_36456(0.0F);
		entity.method_36457(0.0F);
	}

	private boolean isWithin(double mouseX, double mouseY, int left, int top, int width, int height) {
		// Left and top edges are inclusive and right and bottom edges exclusive, so adjacent boxes
		// never both match.
		return mouseX >= left && mouseX < left + width && mouseY >= top && mouseY < top + height;
	}

	private void drawTypeIcon(class_332 context, String typeId, int x, int y, int size) {
		int index = this.typeIconIndex(typeId);
		// Ids not in typeIconIndex draw nothing.
		if (index < 0) {
			return;
		}

		// Icons are laid side by side, so water at index 2 starts at u = 36 in a sheet 18 * 18 =
		// 324 pixels wide.
		int u = index * TYPE_ICON_SIZE;
		context.method_51448().method_22903();
		context.method_51448().method_46416(x, y, 0.0F);
		// Scales each 18-pixel cell to the requested size, for example 2x for the 36-pixel preview
		// icon.
		context.method_51448().method_22905(size / (float) TYPE_ICON_SIZE, size / (float) TYPE_ICON_SIZE, 1.0F);
		context.method_25290(
			COBBLEMON_TYPE_ICONS,
			0,
			0,
			u,
			0.0F,
			TYPE_ICON_SIZE,
			TYPE_ICON_SIZE,
			TYPE_ICON_SIZE * 18,
			TYPE_ICON_SIZE
		);
		context.method_51448().method_22909();
	}

	private void drawIconEntry(class_332 context, String id, int x, int y, int size) {
		// Only the capacity id has an icon here; any other id draws nothing.
		if (!"capacity".equals(id)) {
			return;
		}
		context.method_51448().method_22903();
		context.method_51448().method_46416(x, y, 0.0F);
		// The icon texture is 16x16, so a size of 36 scales it by 2.25.
		context.method_51448().method_22905(size / 16.0F, size / 16.0F, 1.0F);
		context.method_25290(COBBLEMON_CAPACITY_ICON, 0, 0, 0.0F, 0.0F, 16, 16, 16, 16);
		context.method_51448().method_22909();
	}

	private int typeIconIndex(String typeId) {
		return switch (typeId) {
			case "normal" -> 0;
			case "fire" -> 1;
			case "water" -> 2;
			case "grass" -> 3;
			case "electric" -> 4;
			case "ice" -> 5;
			case "fighting" -> 6;
			case "poison" -> 7;
			case "ground" -> 8;
			case "flying" -> 9;
			case "psychic" -> 10;
			case "bug" -> 11;
			case "rock" -> 12;
			case "ghost" -> 13;
			case "dragon" -> 14;
			case "dark" -> 15;
			case "steel" -> 16;
			case "fairy" -> 17;
			default -> -1;
		};
	}

	/**
	 * Captures where a drag began and which Pokemon it carries; slot is 0 for the module source.
	 */
	private record DraggedPokemon(PokeNetModuleScreenHandler.ModuleSlotKind kind, int slot, Pokemon pokemon) {
	}

	/**
	 * Pairs a cached entity with the world time at which prepareEntity last advanced its age.
	 */
	private record CachedRenderEntity(PokemonEntity entity, long lastAnimatedTick) {
	}
}
