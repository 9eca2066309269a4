/*
 * Client-side screen for a storage terminal: it draws a search box, a button rail, a scrollable
 * grid of entries supplied by the handler, an optional crafting area and the handler's real slots,
 * and turns input into network payloads instead of changing the grid itself. Scrolling, searching,
 * sorting, resizing and favorite changes all go out as one state payload carrying search text,
 * scroll row, row count, sort ordinal and favorites, while clicks and key presses on grid cells go
 * out as interaction payloads with a cell index, button and modifier flag. Sort mode, size preset,
 * favorites and search text are kept in the shared client config. The grid cells are also exposed
 * to the Mouse Tweaks interface as virtual slots that read their stacks live from the handler by
 * index.
 */
package dev.kevin.pokenet.client.screen;

import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.client.TerminalClientConfig;
import dev.kevin.pokenet.network.TerminalInteractionPayload;
import dev.kevin.pokenet.network.TerminalStatePayload;
import dev.kevin.pokenet.screen.PokeNetTerminalScreenHandler;
import dev.kevin.pokenet.terminal.TerminalDisplayEntry;
import dev.kevin.pokenet.terminal.TerminalSizePreset;
import dev.kevin.pokenet.terminal.TerminalSortMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_465;

import org.lwjgl.glfw.GLFW;

import yalter.mousetweaks.api.IMTModGuiContainer3Ex;

/**
 * Mouse coordinates passed to the bounds helper are relative to the panel's top-left corner, so
 * hit rectangles use the bare layout constants while drawing adds the panel's left and top offsets
 * to the same constants.
 */
public final class PokeNetTerminalScreen extends class_465<PokeNetTerminalScreenHandler> implements IMTModGuiContainer3Ex {
	private static final int SLOT_SIZE = 18;
	private static final int GRID_COLUMNS = 9;
	private static final int GRID_X = 42;
	private static final int GRID_Y = 28;
	private static final int SCROLLBAR_WIDTH = 10;
	private static final int RAIL_X = 10;
	private static final int RAIL_WIDTH = 24;
	private static final int TITLE_PLATE_WIDTH = 92;
	private static final float COUNT_TEXT_SCALE = 0.75F;
	private static final int BUTTON_SIZE = 20;
	private static final int BUTTON_STEP = BUTTON_SIZE + 4;
	private static final int BUTTON_START_Y = 58;
	private static final class_2960 FAVORITE_BADGE_TEXTURE = class_2960.method_60655("pokenet", "textures/gui/favorite_badge.png");

	/**
	 * Shared client config that persists sort mode, size preset, favorites and last search text
	 * between screens.
	 */
	private final TerminalClientConfig config = TerminalClientConfig.get();

	private class_342 searchField;
	/**
	 * Local copies of the config's preset and sort mode; the rail buttons advance these and write
	 * them back to the config.
	 */
	private TerminalSizePreset sizePreset;
	private TerminalSortMode sortMode;
	private Layout layout;
	/**
	 * Set by a press inside the scrollbar and cleared by any release, so drags keep scrolling even
	 * after the cursor leaves the bar.
	 */
	private boolean draggingScrollbar;
	/**
	 * Cursor position recorded on each render, because key handlers receive no mouse coordinates
	 * but Q and F act on the hovered cell.
	 */
	private int lastMouseX;
	private int lastMouseY;
	/**
	 * One virtual slot per grid cell, rebuilt on each init to match the handler's current row
	 * count.
	 */
	private final List<TerminalMouseTweaksSlot> mouseTweaksSlots = new ArrayList<>();

	/**
	 * Panel size and the inventory label height are set here from the handler so they are valid
	 * before the first init runs.
	 */
	public PokeNetTerminalScreen(PokeNetTerminalScreenHandler handler, class_1661 inventory, class_2561 title) {
		super(handler, inventory, title);
		this.sizePreset = this.config.getSizePreset();
		this.sortMode = this.config.getSortMode();
		this.layout = Layout.forHandler(handler);
		this.field_2792 = this.layout.width();
		this.field_2779 = this.layout.height();
		// Places the player inventory label 12 pixels above the handler's inventory rows; the
		// foreground pass draws the label at this height.
		this.field_25270 = handler.getPlayerInventoryY() - 12;
	}

	@Override
	protected void method_25426() {
		super.method_25426();
		this.layout = Layout.forHandler(this.field_2797);
		this.field_2792 = this.layout.width();
		this.field_2779 = this.layout.height();
		// Centres the panel; for example a 236-wide panel in a 400-wide window starts at x 82.
		this.field_2776 = (this.field_22789 - this.field_2792) / 2;
		this.field_2800 = (this.field_22790 - this.field_2779) / 2;
		this.field_25267 = 12;
		this.field_25268 = 10;
		this.field_25270 = this.field_2797.getPlayerInventoryY() - 12;
		this.rebuildMouseTweaksSlots();
		// The search field sits 8 pixels below the panel top, starting at the layout's search x,
		// with a 64-character limit set next.
		this.searchField = new class_342(this.field_22793, this.field_2776 + this.layout.searchX(), this.field_2800 + 8, this.layout.searchWidth(), 16, class_2561.method_43471("screen.pokenet.search"));
		this.searchField.method_1880(64);
		this.searchField.method_1852(this.field_2797.getSearchText());
		this.searchField.method_25365(false);
		// Each edit stores the text in the config and resends state at the current scroll row so
		// the filtering follows the field.
		this.searchField.method_1863(text -> {
			this.config.setLastSearchText(text);
			this.sendState(this.field_2797.getScrollRow());
		});
		this.method_37067();
		this.method_25429(this.searchField);
		this.searchField.method_1852(this.field_2797.getSearchText());
		this.config.setLastSearchText("");
		// Sends the first state on open so the server receives the row count, sort order and
		// favorites even before any input.
		this.sendState(this.field_2797.getScrollRow());
	}

	@Override
	public boolean method_25400(char chr, int modifiers) {
		if (this.searchField != null && this.searchField.method_25370()) {
			return this.searchField.method_25400(chr, modifiers);
		}

		return super.method_25400(chr, modifiers);
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (this.searchField != null && this.searchField.method_25370()) {
			// Escape only drops focus from the search field instead of closing the screen.
			if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
				this.searchField.method_25365(false);
				return true;
			}

			return this.searchField.method_25404(keyCode, scanCode, modifiers);
		}

		// Q sends an interaction for the hovered filled cell with button value -1 and the screen's
		// modifier flag; on an empty cell it falls through to the default handling.
		if (keyCode == GLFW.GLFW_KEY_Q) {
			int hoveredSlot = this.findGridSlotIndex(this.lastMouseX, this.lastMouseY);
			if (hoveredSlot >= 0 && hoveredSlot < this.field_2797.getVisibleEntries().size()) {
				ClientPlayNetworking.send(new TerminalInteractionPayload(
					this.field_2797.field_7763,
					hoveredSlot,
					-1,
					this.method_25441()
				));
				return true;
			}
		}

		if (keyCode == GLFW.GLFW_KEY_F) {
			// The favorite toggle's result is returned directly, so F over nothing returns false
			// without reaching the default key handling.
			return this.toggleHoveredFavorite();
		}

		return super.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (this.searchField != null && this.searchField.method_25405(mouseX, mouseY)) {
			this.searchField.method_25365(true);
			this.method_25395(this.searchField);
			this.searchField.method_25402(mouseX, mouseY, button);
			return true;
		}
		else if (this.searchField != null) {
			// Any press outside the search field removes its focus, so key presses reach the
			// hotkeys again.
			this.searchField.method_25365(false);
		}

		TerminalButtonAction hoveredButton = this.getHoveredRailButton(mouseX, mouseY);
		if (hoveredButton != null && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
			this.onRailButtonPressed(hoveredButton);
			return true;
		}

		if (this.isWithinScrollbar(mouseX, mouseY)) {
			this.draggingScrollbar = true;
			this.updateScrollFromMouse(mouseY);
			return true;
		}

		int hoveredSlot = this.findGridSlotIndex(mouseX, mouseY);
		// Middle click on a filled cell toggles that entry's favorite and resends state instead of
		// sending an interaction.
		if (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE && hoveredSlot >= 0 && hoveredSlot < this.field_2797.getVisibleEntries().size()) {
			TerminalDisplayEntry entry = this.field_2797.getVisibleEntries().get(hoveredSlot);
			this.config.toggleFavorite(entry.key());
			this.sendState(this.field_2797.getScrollRow());
			return true;
		}
		else if (hoveredSlot >= 0) {
			ClientPlayNetworking.send(new TerminalInteractionPayload(
				this.field_2797.field_7763,
				hoveredSlot,
				button,
				this.method_25442()
			));
			return true;
		}

		return super.method_25402(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		if (this.draggingScrollbar) {
			this.updateScrollFromMouse(mouseY);
			return true;
		}

		return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		this.draggingScrollbar = false;
		return super.method_25406(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		if (this.isWithinGrid(mouseX, mouseY) || this.isWithinScrollbar(mouseX, mouseY)) {
			int nextScroll = class_3532.method_15340(
				this.field_2797.getScrollRow() - (int) Math.signum(verticalAmount),
				0,
				this.field_2797.getMaxScrollRow()
			);
			// The requested row is only sent; the grid moves when the handler reports the new
			// scroll row.
			this.sendState(nextScroll);
			return true;
		}

		return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	@Override
	protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
		int left = this.field_2776;
		int top = this.field_2800;
		// The skin texture is picked by crafting presence and row count and stretched to the full
		// panel size.
		context.method_25290(
			PokeNetGuiSkin.terminal(this.field_2797.hasCraftingGrid(), this.field_2797.getVisibleRows()),
			left,
			top,
			0.0F,
			0.0F,
			this.field_2792,
			this.field_2779,
			this.field_2792,
			this.field_2779
		);

		if (this.field_2797.hasCraftingGrid()) {
			// The arrow starts 9 pixels right of a three-column crafting grid, at panel x 42 + 54
			// + 9 = 105, one slot down from the crafting top plus 3.
			this.drawCraftingArrow(context, left + GRID_X + 3 * SLOT_SIZE + 9, top + this.field_2797.getCraftingY() + SLOT_SIZE + 3);
		}

		this.drawControlRail(context, mouseX, mouseY);
		this.drawSearchFrame(context);
		this.drawSlotBackgrounds(context);
		this.drawStorageGrid(context, mouseX, mouseY);
		this.drawScrollbar(context);
		this.searchField.method_25394(context, mouseX, mouseY, delta);
	}

	@Override
	protected void method_2388(class_332 context, int mouseX, int mouseY) {
		class_2561 title = class_2561.method_43470("PokeNet");
		int plateInnerLeft = RAIL_WIDTH;
		int plateInnerWidth = TITLE_PLATE_WIDTH - RAIL_WIDTH;
		// Centres the title inside the plate area right of the rail: the plate spans x 24 to 92,
		// so a 40-pixel title starts at 24 + (68 - 40) / 2 = 38.
		int titleTextX = plateInnerLeft + (plateInnerWidth - this.field_22793.method_27525(title)) / 2;
		context.method_51439(this.field_22793, title, titleTextX, 16, 0xFFF4FAFF, false);

		// With a crafting grid, the status text sits on the crafting header row 12 pixels above
		// the grid; otherwise it goes 16 pixels above the inventory label.
		if (this.field_2797.hasCraftingGrid()) {
			int craftingHeaderY = this.field_2797.getCraftingY() - 12;
			context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.crafting"), GRID_X, craftingHeaderY, 0xFFF8FAFC, false);
			if (!this.field_2797.hasLinkedInterface()) {
				context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.no_interface"), 96, craftingHeaderY, 0xFFF87171, false);
			}
			else {
				String capacityText = "Slots: " + this.field_2797.getUsedSlots() + "/" + this.field_2797.getCapacitySlots();
				// The used/capacity count turns from blue to red when the handler reports over
				// capacity, and a red warning follows it.
				context.method_51433(this.field_22793, capacityText, 96, craftingHeaderY, this.field_2797.isOverCapacity() ? 0xFFFCA5A5 : 0xFFBEE3F8, false);
				if (this.field_2797.isOverCapacity()) {
					context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.over_capacity"), 160, craftingHeaderY, 0xFFFCA5A5, false);
				}
			}
		}

		context.method_51439(this.field_22793, this.field_29347, GRID_X, this.field_25270, 0xFFF8FAFC, false);
		if (!this.field_2797.hasCraftingGrid()) {
			int statusY = this.field_25270 - 16;
			if (!this.field_2797.hasLinkedInterface()) {
				context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.no_interface"), GRID_X, statusY, 0xFFF87171, false);
			}
			else {
				String capacityText = "Slots: " + this.field_2797.getUsedSlots() + "/" + this.field_2797.getCapacitySlots();
				context.method_51433(this.field_22793, capacityText, GRID_X, statusY, this.field_2797.isOverCapacity() ? 0xFFFCA5A5 : 0xFFBEE3F8, false);
				if (this.field_2797.isOverCapacity()) {
					context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.over_capacity"), 134, statusY, 0xFFFCA5A5, false);
				}
			}
		}
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// Stores the cursor for the Q and F key handlers before drawing.
		this.lastMouseX = mouseX;
		this.lastMouseY = mouseY;
		super.method_25394(context, mouseX, mouseY, delta);
		// Drawn after the default rendering so these tooltips sit above everything else.
		this.renderCustomTooltip(context, mouseX, mouseY);
	}

	private void drawControlRail(class_332 context, int mouseX, int mouseY) {
		// Buttons stack from y 58 in steps of 24; with the Pokémon button present, SIZE is fourth
		// at y 58 + 3 * 24 = 130, and without it third at 106.
		int railLeft = this.field_2776 + RAIL_X;
		for (TerminalButtonAction action : this.visibleActions()) {
			int buttonX = railLeft + 2;
			// Each action appears at most once in the list, so its index gives its row, matching
			// the hit test used for clicks and tooltips.
			int actionIndex = this.visibleActions().indexOf(action);
			int buttonY = this.field_2800 + BUTTON_START_Y + actionIndex * BUTTON_STEP;
			boolean hovered = this.method_2378(RAIL_X + 2, BUTTON_START_Y + actionIndex * BUTTON_STEP, BUTTON_SIZE, BUTTON_SIZE, mouseX, mouseY);
			this.drawRailButton(context, buttonX, buttonY, action.icon(), hovered);
		}
	}

	private void drawRailButton(class_332 context, int x, int y, String icon, boolean hovered) {
		// Layered fills: a one-pixel outline, a border, an inner fill inset by 3 and a thin cyan
		// strip near the bottom, each switching colour when hovered.
		int outerColor = hovered ? 0xFF38BDF8 : 0xFF1E3A5F;
		context.method_25294(x, y, x + BUTTON_SIZE, y + BUTTON_SIZE, outerColor);
		PokeNetGuiSkin.drawSolid(context, hovered ? PokeNetGuiSkin.BLUE_HEADER : PokeNetGuiSkin.BLUE_PANEL_OUTER, x + 1, y + 1, BUTTON_SIZE - 2, BUTTON_SIZE - 2);
		PokeNetGuiSkin.drawSolid(context, hovered ? PokeNetGuiSkin.BLUE_BUTTON_FILL : PokeNetGuiSkin.BLUE_BG_INNER, x + 3, y + 3, BUTTON_SIZE - 6, BUTTON_SIZE - 6);
		context.method_25294(x + 4, y + BUTTON_SIZE - 6, x + BUTTON_SIZE - 4, y + BUTTON_SIZE - 5, 0xAA67E8F9);
		// Centres the icon letter horizontally; the 6-pixel vertical offset places it inside the
		// 20-pixel button.
		int textX = x + (BUTTON_SIZE - this.field_22793.method_1727(icon)) / 2;
		int textY = y + 6;
		context.method_51433(this.field_22793, icon, textX, textY, hovered ? 0xFFF8FAFC : 0xFFBFDBFE, false);
	}

	private void drawSearchFrame(class_332 context) {
		// The frame reaches 2 pixels past the search field on each side and is 20 tall, wrapping
		// the 16-tall field placed 2 pixels lower.
		int frameLeft = this.field_2776 + this.layout.searchX() - 2;
		int frameTop = this.field_2800 + 6;
		int frameRight = frameLeft + this.layout.searchWidth() + 4;
		int frameBottom = frameTop + 20;
		// The frame border lights up while the field has focus.
		int borderColor = this.searchField.method_25370() ? 0xFF38BDF8 : 0xFF274060;

		context.method_25294(frameLeft, frameTop, frameRight, frameBottom, borderColor);
		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_BG_OUTER, frameLeft + 1, frameTop + 1, frameRight - frameLeft - 2, frameBottom - frameTop - 2);
		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_BG_INNER, frameLeft + 2, frameTop + 2, frameRight - frameLeft - 4, frameBottom - frameTop - 4);
	}

	private void drawSlotBackgrounds(class_332 context) {
		// Backgrounds for the handler's real slots (crafting and player inventory): an 18-pixel
		// square one pixel up and left, with a 16-pixel inner square.
		for (class_1735 slot : this.field_2797.field_7761) {
			int slotX = this.field_2776 + slot.field_7873;
			int slotY = this.field_2800 + slot.field_7872;

			PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_SLOT_OUTER, slotX - 1, slotY - 1, SLOT_SIZE, SLOT_SIZE);
			PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_SLOT_INNER, slotX, slotY, SLOT_SIZE - 2, SLOT_SIZE - 2);
		}
	}

	private void drawStorageGrid(class_332 context, int mouseX, int mouseY) {
		// The visible entries list is indexed from 0 for the top-left cell with no scroll offset,
		// so it holds only the current page.
		List<TerminalDisplayEntry> entries = this.field_2797.getVisibleEntries();
		int hoveredSlot = this.findGridSlotIndex(mouseX, mouseY);

		// Every cell of visible rows times 9 columns is drawn, even past the last entry, so empty
		// cells still show a slot and hover frame.
		for (int row = 0; row < this.field_2797.getVisibleRows(); ++row) {
			for (int column = 0; column < GRID_COLUMNS; ++column) {
				int index = row * GRID_COLUMNS + column;
				int drawX = this.field_2776 + GRID_X + column * SLOT_SIZE;
				int drawY = this.field_2800 + GRID_Y + row * SLOT_SIZE;

				PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_SLOT_OUTER, drawX - 1, drawY - 1, SLOT_SIZE, SLOT_SIZE);
				PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_SLOT_INNER, drawX, drawY, SLOT_SIZE - 2, SLOT_SIZE - 2);

				if (index < entries.size()) {
					TerminalDisplayEntry entry = entries.get(index);
					// A one-item copy of the display stack is rendered; the real total is drawn as
					// a compact label in the second pass.
					context.method_51427(entry.displayStack().method_46651(1), drawX, drawY);
					if (entry.favorite()) {
						this.drawFavoriteBadge(context, drawX, drawY);
					}
				}

				if (hoveredSlot == index) {
					this.drawSlotHover(context, drawX, drawY);
				}
			}
		}

		// Counts are drawn in a second pass, pushed 200 units forward, so the labels sit in front
		// of the item renders from the first pass; the push and pop keep the shift local.
		class_4587 matrices = context.method_51448();
		matrices.method_22903();
		matrices.method_46416(0.0F, 0.0F, 200.0F);
		for (int index = 0; index < entries.size(); ++index) {
			int row = index / GRID_COLUMNS;
			int column = index % GRID_COLUMNS;
			int drawX = this.field_2776 + GRID_X + column * SLOT_SIZE;
			int drawY = this.field_2800 + GRID_Y + row * SLOT_SIZE;
			this.drawScaledCount(context, formatCount(entries.get(index).totalCount()), drawX, drawY);
		}
		matrices.method_22909();
	}

	private void drawScaledCount(class_332 context, String countLabel, int drawX, int drawY) {
		// Right-aligns the scaled label 3 pixels from the slot's right edge: a label 12 pixels
		// wide scales to 9, so it starts at drawX + 18 - 3 - 9 = drawX + 6.
		double textX = drawX + SLOT_SIZE - 3 - this.field_22793.method_1727(countLabel) * COUNT_TEXT_SCALE;
		double textY = drawY + SLOT_SIZE - 8;
		class_4587 matrices = context.method_51448();
		matrices.method_22903();
		// Translate first, then scale, so the label's origin is placed in unscaled pixels and only
		// its glyphs shrink.
		matrices.method_22904(textX, textY, 0.0D);
		matrices.method_22905(COUNT_TEXT_SCALE, COUNT_TEXT_SCALE, 1.0F);
		context.method_51433(this.field_22793, countLabel, 0, 0, 0xFFF8FAFC, true);
		matrices.method_22909();
	}

	private void drawSlotHover(class_332 context, int x, int y) {
		// A translucent fill over the 16-pixel cell plus four one-pixel edges around it.
		context.method_25294(x, y, x + SLOT_SIZE - 2, y + SLOT_SIZE - 2, 0x2238BDF8);
		context.method_25294(x - 1, y - 1, x + SLOT_SIZE - 1, y, 0xAA93C5FD);
		context.method_25294(x - 1, y + SLOT_SIZE - 2, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, 0xAA93C5FD);
		context.method_25294(x - 1, y, x, y + SLOT_SIZE - 2, 0xAA93C5FD);
		context.method_25294(x + SLOT_SIZE - 2, y, x + SLOT_SIZE - 1, y + SLOT_SIZE - 2, 0xAA93C5FD);
	}

	private void drawFavoriteBadge(class_332 context, int x, int y) {
		// A 5-by-5 badge in the cell's top-right corner, at x + 10, y + 1.
		int badgeX = x + SLOT_SIZE - 8;
		int badgeY = y + 1;
		context.method_25290(FAVORITE_BADGE_TEXTURE, badgeX, badgeY, 0.0F, 0.0F, 5, 5, 5, 5);
	}

	private void drawScrollbar(class_332 context) {
		int barX = this.field_2776 + this.layout.scrollbarX();
		int barY = this.field_2800 + GRID_Y;
		// Track height is rows * 18 - 2; four rows give 70.
		int barHeight = this.field_2797.getVisibleRows() * SLOT_SIZE - 2;
		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_SCROLLBAR_TRACK, barX, barY, SCROLLBAR_WIDTH, barHeight);

		// The thumb shrinks with more rows to scroll but never below 18; with 70 pixels and a
		// maximum row of 4, 70 / 5 = 14, so 18 is used.
		int thumbHeight = Math.max(18, barHeight / Math.max(1, this.field_2797.getMaxScrollRow() + 1));
		// With a maximum row of 4 and row 2, the offset is (70 - 18) * 2 / 4 = 26; a maximum of 0
		// keeps the thumb at the top and avoids dividing by zero.
		int thumbOffset = this.field_2797.getMaxScrollRow() == 0
			? 0
			: (barHeight - thumbHeight) * this.field_2797.getScrollRow() / this.field_2797.getMaxScrollRow();

		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_SCROLLBAR_THUMB, barX + 1, barY + 1 + thumbOffset, SCROLLBAR_WIDTH - 2, thumbHeight);
	}

	private void drawCraftingArrow(class_332 context, int x, int y) {
		// Three pairs of fills, a light layer and a darker one offset by a pixel, forming the
		// crafting arrow's shaft and head.
		context.method_25294(x, y + 4, x + 17, y + 6, 0xFF7DD3FC);
		context.method_25294(x + 1, y + 5, x + 16, y + 7, 0xFF38BDF8);
		context.method_25294(x + 10, y + 1, x + 14, y + 10, 0xFF7DD3FC);
		context.method_25294(x + 11, y + 2, x + 15, y + 9, 0xFF38BDF8);
		context.method_25294(x + 12, y, x + 18, y + 6, 0xFF7DD3FC);
		context.method_25294(x + 13, y + 1, x + 19, y + 7, 0xFF38BDF8);
	}

	private void renderCustomTooltip(class_332 context, int mouseX, int mouseY) {
		// Tooltip priority: a filled grid entry, then a rail button, then a filled real slot; each
		// case returns so only one tooltip is shown.
		int hoveredSlot = this.findGridSlotIndex(mouseX, mouseY);
		if (hoveredSlot >= 0 && hoveredSlot < this.field_2797.getVisibleEntries().size()) {
			context.method_51446(this.field_22793, this.field_2797.getVisibleEntries().get(hoveredSlot).displayStack(), mouseX, mouseY);
			return;
		}

		TerminalButtonAction hoveredButton = this.getHoveredRailButton(mouseX, mouseY);
		if (hoveredButton != null) {
			context.method_51438(this.field_22793, hoveredButton.tooltip(this), mouseX, mouseY);
			return;
		}

		class_1735 hoveredHandlerSlot = this.hoveredHandlerSlot(mouseX, mouseY);
		if (hoveredHandlerSlot != null && hoveredHandlerSlot.method_7681()) {
			context.method_51446(this.field_22793, hoveredHandlerSlot.method_7677(), mouseX, mouseY);
		}
	}

	private class_1735 hoveredHandlerSlot(double mouseX, double mouseY) {
		// First real slot whose 16-pixel area holds the cursor, or null.
		for (class_1735 slot : this.field_2797.field_7761) {
			if (this.method_2378(slot.field_7873, slot.field_7872, SLOT_SIZE - 2, SLOT_SIZE - 2, mouseX, mouseY)) {
				return slot;
			}
		}

		return null;
	}

	private boolean isWithinGrid(double mouseX, double mouseY) {
		return this.method_2378(GRID_X, GRID_Y, GRID_COLUMNS * SLOT_SIZE, this.field_2797.getVisibleRows() * SLOT_SIZE, mouseX, mouseY);
	}

	private boolean isWithinScrollbar(double mouseX, double mouseY) {
		// The hit area is rows * 18 tall, 2 pixels taller than the drawn track.
		return this.method_2378(this.layout.scrollbarX(), GRID_Y, SCROLLBAR_WIDTH, this.field_2797.getVisibleRows() * SLOT_SIZE, mouseX, mouseY);
	}

	private int findGridSlotIndex(double mouseX, double mouseY) {
		// Outside the grid gives -1; inside, for example a cursor 40 right and 20 down from the
		// grid's corner is column 2, row 1, index 1 * 9 + 2 = 11.
		if (!this.isWithinGrid(mouseX, mouseY)) {
			return -1;
		}

		int localX = (int)mouseX - this.field_2776 - GRID_X;
		int localY = (int)mouseY - this.field_2800 - GRID_Y;
		int column = localX / SLOT_SIZE;
		int row = localY / SLOT_SIZE;
		int index = row * GRID_COLUMNS + column;
		// Indexes at or beyond rows * 9 are rejected; the result is a cell index that may still be
		// past the last entry, so callers check the entry count themselves.
		return index < this.field_2797.getVisibleRows() * GRID_COLUMNS ? index : -1;
	}

	private void updateScrollFromMouse(double mouseY) {
		int barTop = this.field_2800 + GRID_Y;
		int barHeight = this.field_2797.getVisibleRows() * SLOT_SIZE - 2;
		int thumbHeight = Math.max(18, barHeight / Math.max(1, this.field_2797.getMaxScrollRow() + 1));
		// Centres the thumb on the cursor and clamps to the track: with a 70-pixel track and an
		// 18-pixel thumb, a cursor 35 pixels below the top gives 35 - 9 = 26.
		double relative = class_3532.method_15350(mouseY - barTop - thumbHeight / 2.0D, 0.0D, barHeight - thumbHeight);
		// The position maps back to a row by proportion: 26 * 4 / 52 rounds to row 2 when the
		// maximum row is 4.
		int nextScroll = this.field_2797.getMaxScrollRow() == 0
			? 0
			: (int) Math.round(relative * this.field_2797.getMaxScrollRow() / Math.max(1.0D, barHeight - thumbHeight));
		this.sendState(nextScroll);
	}

	/**
	 * Sort and size cycle to their next value, persist it and request row 0, because a new order
	 * or row count changes what each row holds.
	 */
	private void onRailButtonPressed(TerminalButtonAction action) {
		switch (action) {
			case SORT -> {
				this.sortMode = this.sortMode.next();
				this.config.setSortMode(this.sortMode);
				this.sendState(0);
			}
			// Deposit and Pokémon send the values 0 and 1 with the handler's id through the
			// client's interaction manager rather than a terminal payload.
			case DEPOSIT -> this.field_22787.field_1761.method_2900(this.field_2797.field_7763, 0);
			case POKEMON -> this.field_22787.field_1761.method_2900(this.field_2797.field_7763, 1);
			case SIZE -> {
				this.sizePreset = this.sizePreset.next();
				this.config.setSizePreset(this.sizePreset);
				this.sendState(0);
			}
		}
	}

	/**
	 * Uses the same button rectangles as drawing, relative to the panel corner.
	 */
	private TerminalButtonAction getHoveredRailButton(double mouseX, double mouseY) {
		List<TerminalButtonAction> actions = this.visibleActions();
		for (int index = 0; index < actions.size(); ++index) {
			TerminalButtonAction action = actions.get(index);
			if (this.method_2378(RAIL_X + 2, BUTTON_START_Y + index * BUTTON_STEP, BUTTON_SIZE, BUTTON_SIZE, mouseX, mouseY)) {
				return action;
			}
		}

		return null;
	}

	/**
	 * Built on each call, so the Pokémon button appears only while the handler reports the PC
	 * unlocked; list order fixes each button's row.
	 */
	private List<TerminalButtonAction> visibleActions() {
		List<TerminalButtonAction> actions = new ArrayList<>();
		actions.add(TerminalButtonAction.SORT);
		actions.add(TerminalButtonAction.DEPOSIT);
		if (this.field_2797.isPcUnlocked()) {
			actions.add(TerminalButtonAction.POKEMON);
		}
		actions.add(TerminalButtonAction.SIZE);
		return actions;
	}

	private void sendState(int scrollRow) {
		// The row count comes from the local preset, not the handler, so a new size reaches the
		// server through this payload.
		int visibleRows = this.computeVisibleRows();
		ClientPlayNetworking.send(new TerminalStatePayload(
			this.field_2797.field_7763,
			this.searchField == null ? this.config.getLastSearchText() : this.searchField.method_1882(),
			scrollRow,
			visibleRows,
			this.sortMode.ordinal(),
			this.config.getFavorites().stream().toList()
		));
	}

	private boolean toggleHoveredFavorite() {
		// A filled grid entry is toggled by its own key; otherwise a filled real slot under the
		// cursor is toggled by a key built from its stack and the world's registry access.
		int hoveredSlot = this.findGridSlotIndex(this.lastMouseX, this.lastMouseY);
		if (hoveredSlot >= 0 && hoveredSlot < this.field_2797.getVisibleEntries().size()) {
			TerminalDisplayEntry entry = this.field_2797.getVisibleEntries().get(hoveredSlot);
			this.config.toggleFavorite(entry.key());
			this.sendState(this.field_2797.getScrollRow());
			return true;
		}

		class_1735 hoveredHandlerSlot = this.hoveredHandlerSlot(this.lastMouseX, this.lastMouseY);
		// The real-slot case needs a client and a loaded world for that key; without them nothing
		// is toggled and false is returned.
		if (hoveredHandlerSlot != null && hoveredHandlerSlot.method_7681() && this.field_22787 != null && this.field_22787.field_1687 != null) {
			String key = PokeInterfaceBlockEntity.createKey(hoveredHandlerSlot.method_7677(), this.field_22787.field_1687.method_30349());
			this.config.toggleFavorite(key);
			this.sendState(this.field_2797.getScrollRow());
			return true;
		}

		return false;
	}

	private int computeVisibleRows() {
		return switch (this.sizePreset) {
			case SMALL -> 4;
			case MEDIUM -> 6;
			case LARGE -> 8;
			// AUTO picks rows from the window height: 600 gives 6 rows, 720 or more gives 8, below
			// 560 gives 4.
			case AUTO -> this.field_22790 >= 720 ? 8 : this.field_22790 >= 560 ? 6 : 4;
		};
	}

	private static String formatCount(int count) {
		// Counts of a million or more use an "m" suffix and a thousand or more a "k" suffix: 1,500
		// shows as "1.5k" and 2,500,000 as "2.5m".
		if (count >= 1_000_000) {
			return formatCompactCount(count / 1_000_000.0D, "m");
		}

		if (count >= 1_000) {
			return formatCompactCount(count / 1_000.0D, "k");
		}

		return Integer.toString(count);
	}

	private static String formatCompactCount(double value, String suffix) {
		// A fixed locale keeps the decimal point a dot, which the following replace depends on:
		// 2000 formats as "2.0k" and becomes "2k".
		String text = String.format(Locale.ROOT, "%.1f%s", value, suffix);
		return text.replace(".0" + suffix, suffix);
	}

	@Override
	public boolean MT_isIgnored(class_1735 slot) {
		if (slot == null) {
			return true;
		}

		if (slot instanceof TerminalMouseTweaksSlot terminalSlot) {
			return terminalSlot.terminalIndex() >= this.field_2797.getVisibleEntries().size();
		}

		return false;
	}

	@Override
	public List<class_1735> MT_getSlots() {
		// Real slots come first and the virtual cells after, in a new list on each call.
		List<class_1735> slots = new ArrayList<>(this.field_2797.field_7761);
		slots.addAll(this.mouseTweaksSlots);
		return slots;
	}

	@Override
	public void MT_clickSlot(class_1735 slot, int mouseButton, class_1713 actionType) {
		if (slot == null) {
			return;
		}

		// Virtual cells go out as terminal interactions; real slots use the standard slot click
		// with the slot's id, which needs the client, its interaction manager and the player.
		if (slot instanceof TerminalMouseTweaksSlot terminalSlot) {
			this.handleMouseTweaksTerminalSlotClick(terminalSlot, mouseButton, actionType);
			return;
		}

		if (this.field_22787 == null || this.field_22787.field_1761 == null || this.field_22787.field_1724 == null) {
			return;
		}

		this.field_22787.field_1761.method_2906(
			this.field_2797.field_7763,
			slot.field_7874,
			mouseButton,
			actionType,
			this.field_22787.field_1724
		);
	}

	@Override
	public boolean MT_isWheelTweakDisabled() {
		return false;
	}

	@Override
	public boolean MT_isCraftingOutput(class_1735 slot) {
		// With a crafting grid shown, real slot id 0 is reported as the crafting output; virtual
		// cells never are.
		return this.field_2797.hasCraftingGrid() && !(slot instanceof TerminalMouseTweaksSlot) && slot != null && slot.field_7874 == 0;
	}

	@Override
	public class_1735 MT_getSlotUnderMouse(double mouseX, double mouseY) {
		TerminalMouseTweaksSlot terminalSlot = this.hoveredTerminalMouseTweaksSlot(mouseX, mouseY);
		if (terminalSlot != null) {
			return terminalSlot;
		}

		return this.hoveredHandlerSlot(mouseX, mouseY);
	}

	@Override
	public boolean MT_isMouseTweaksDisabled() {
		return false;
	}

	@Override
	public boolean MT_disableRMBDraggingFunctionality() {
		return false;
	}

	private void rebuildMouseTweaksSlots() {
		// Creates rows * 9 virtual slots at panel-relative cell positions, so slot index i sits in
		// cell i: index 10 is column 1, row 1, at x 60, y 46.
		this.mouseTweaksSlots.clear();
		int slotCount = this.field_2797.getVisibleRows() * GRID_COLUMNS;
		for (int index = 0; index < slotCount; ++index) {
			int column = index % GRID_COLUMNS;
			int row = index / GRID_COLUMNS;
			this.mouseTweaksSlots.add(new TerminalMouseTweaksSlot(this.field_2797, index, GRID_X + column * SLOT_SIZE, GRID_Y + row * SLOT_SIZE));
		}
	}

	private TerminalMouseTweaksSlot hoveredTerminalMouseTweaksSlot(double mouseX, double mouseY) {
		int hoveredIndex = this.findGridSlotIndex(mouseX, mouseY);
		// Only filled cells return a virtual slot; the size check also guards an index beyond the
		// built list.
		if (hoveredIndex < 0 || hoveredIndex >= this.field_2797.getVisibleEntries().size() || hoveredIndex >= this.mouseTweaksSlots.size()) {
			return null;
		}

		return this.mouseTweaksSlots.get(hoveredIndex);
	}

	private void handleMouseTweaksTerminalSlotClick(TerminalMouseTweaksSlot slot, int mouseButton, class_1713 actionType) {
		// Clicks on cells past the last entry are dropped.
		if (slot.terminalIndex() >= this.field_2797.getVisibleEntries().size()) {
			return;
		}

		// Only four action kinds are forwarded and all others are ignored; one of them also forces
		// the modifier flag on even without the key held.
		boolean shiftDown = this.method_25442() || actionType == class_1713.field_7794;
		if (actionType != class_1713.field_7790
			&& actionType != class_1713.field_7793
			&& actionType != class_1713.field_7794
			&& actionType != class_1713.field_7789) {
			return;
		}

		ClientPlayNetworking.send(new TerminalInteractionPayload(
			this.field_2797.field_7763,
			slot.terminalIndex(),
			mouseButton,
			shiftDown
		));
	}

	/**
	 * Panel size by row count: 4 rows give width 228, 8 give 244, any other count 236; height is
	 * the hotbar's y plus one 18-pixel row and a 14-pixel margin.
	 */
	private record Layout(int width, int height) {
		private static Layout forHandler(PokeNetTerminalScreenHandler handler) {
			int visibleRows = handler.getVisibleRows();
			int width = switch (visibleRows) {
				case 4 -> 228;
				case 8 -> 244;
				default -> 236;
			};
			int height = handler.getHotbarY() + 18 + 14;
			return new Layout(width, height);
		}

		private int scrollbarX() {
			// Derived from width: at 236 the scrollbar starts at x 213 and the search field is 236
			// - 100 - 12 = 124 wide.
			return this.width - 23;
		}

		private int searchX() {
			return 100;
		}

		private int searchWidth() {
			return this.width - this.searchX() - 12;
		}
	}

	/**
	 * A grid cell exposed as a slot: backed by its own one-slot inventory, with the stack read
	 * live from the handler by index.
	 */
	private static final class TerminalMouseTweaksSlot extends class_1735 {
		private final PokeNetTerminalScreenHandler handler;
		private final int terminalIndex;

		private TerminalMouseTweaksSlot(PokeNetTerminalScreenHandler handler, int terminalIndex, int x, int y) {
			super(new class_1277(1), 0, x, y);
			this.handler = handler;
			this.terminalIndex = terminalIndex;
		}

		private int terminalIndex() {
			return this.terminalIndex;
		}

		@Override
		public class_1799 method_7677() {
			// Any index outside the current entries yields the empty stack, so the slot reports
			// having nothing and cannot be taken from.
			if (this.terminalIndex < 0 || this.terminalIndex >= this.handler.getVisibleEntries().size()) {
				return class_1799.field_8037;
			}

			return this.handler.getVisibleEntries().get(this.terminalIndex).displayStack();
		}

		@Override
		public boolean method_7681() {
			return !this.method_7677().method_7960();
		}

		@Override
		public boolean method_7674(class_1657 playerEntity) {
			return this.method_7681();
		}
	}

	/**
	 * Turns an enum-style name into words: "FOO_BAR" becomes "Foo Bar"; an empty part from doubled
	 * underscores still adds its space.
	 */
	private static String formatModeName(String value) {
		String[] parts = value.toLowerCase().split("_");
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < parts.length; ++i) {
			if (i > 0) {
				builder.append(' ');
			}
			String part = parts[i];
			if (!part.isEmpty()) {
				builder.append(Character.toUpperCase(part.charAt(0)));
				if (part.length() > 1) {
					builder.append(part.substring(1));
				}
			}
		}

		return builder.toString();
	}

	/**
	 * Rail actions with the letter shown on each button.
	 */
	private enum TerminalButtonAction {
		SORT("S"),
		DEPOSIT("D"),
		POKEMON("P"),
		SIZE("Z");

		private final String icon;

		TerminalButtonAction(String icon) {
			this.icon = icon;
		}

		private String icon() {
			return this.icon;
		}

		/**
		 * Sort and size tooltips read the screen's current mode names at hover time, so they
		 * change as the buttons cycle.
		 */
		private class_2561 tooltip(PokeNetTerminalScreen screen) {
			return switch (this) {
				case SORT -> class_2561.method_43469("tooltip.pokenet.sort", formatModeName(screen.sortMode.name()));
				case DEPOSIT -> class_2561.method_43471("tooltip.pokenet.deposit");
				case POKEMON -> class_2561.method_43471("tooltip.pokenet.pokemon");
				case SIZE -> class_2561.method_43469("tooltip.pokenet.size", formatModeName(screen.sizePreset.name()));
			};
		}
	}
}
