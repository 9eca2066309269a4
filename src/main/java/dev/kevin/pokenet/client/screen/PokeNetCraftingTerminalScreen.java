/*
 * Draws and runs a storage-terminal container screen with an optional crafting area, a recipe
 * book, a search box, a side rail of action buttons and a scrollable grid of stored entries, nine
 * columns wide. The screen never stores the entry list or the scroll row itself. It reads both
 * from the handler, and whenever the search text, scroll, sort, size or favorites change, it sends
 * the full view request to the server in a TerminalStatePayload through sendState. Clicks and key
 * presses on grid cells go out as a TerminalInteractionPayload carrying the index of the visible
 * cell. Mouse Tweaks support adds one virtual slot per grid cell, reads its stack live from the
 * handler and sends its clicks through the same payload.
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
import net.minecraft.class_4185;
import net.minecraft.class_4587;
import net.minecraft.class_465;
import net.minecraft.class_507;
import net.minecraft.class_518;
import net.minecraft.class_8029;

import org.lwjgl.glfw.GLFW;

import yalter.mousetweaks.api.IMTModGuiContainer3Ex;

public final class PokeNetCraftingTerminalScreen extends class_465<PokeNetTerminalScreenHandler> implements class_518, IMTModGuiContainer3Ex {
	/**
	 * Geometry constants are in pixels relative to the panel origin (field_2776, field_2800). Each
	 * cell is 18 px with a 16 px item area inside, the grid starts at (42, 28), and rail buttons
	 * stack every 24 px from y 58.
	 */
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
	private static final int BUTTON_STEP = 24;
	private static final int BUTTON_START_Y = 58;
	private static final class_2960 RECIPE_BOOK_ICON_TEXTURE = class_2960.method_60655("pokenet", "textures/gui/recipe_book_icon.png");
	private static final class_2960 FAVORITE_BADGE_TEXTURE = class_2960.method_60655("pokenet", "textures/gui/favorite_badge.png");
	/**
	 * Holds the persisted sort mode, size preset, favorites and last search text. sortMode and
	 * sizePreset below are copies of it and are written back on every change.
	 */
	private final TerminalClientConfig config = TerminalClientConfig.get();
	private final class_507 recipeBook = new class_507();
	private class_342 searchField;
	private class_4185 recipeBookButton;
	private TerminalSizePreset sizePreset;
	private TerminalSortMode sortMode;
	private Layout layout;
	/**
	 * Set when a press lands on the scrollbar and cleared on any release, so a drag keeps
	 * scrolling even after the pointer leaves the bar.
	 */
	private boolean draggingScrollbar;
	private boolean narrow;
	/**
	 * Last pointer position seen by render, used by key handlers because key events carry no
	 * position.
	 */
	private int lastMouseX;
	private int lastMouseY;
	/**
	 * One virtual slot per visible grid cell, rebuilt on each init so the count follows the
	 * handler's row count.
	 */
	private final List<TerminalMouseTweaksSlot> mouseTweaksSlots = new ArrayList<>();

	public PokeNetCraftingTerminalScreen(PokeNetTerminalScreenHandler handler, class_1661 inventory, class_2561 title) {
		super(handler, inventory, title);
		this.sizePreset = this.config.getSizePreset();
		this.sortMode = this.config.getSortMode();
		this.layout = Layout.forHandler(handler);
		this.field_2792 = this.layout.width();
		this.field_2779 = this.layout.height();
		// y for the field_29347 label drawn in method_2388, placed 12 px above the handler's
		// player inventory.
		this.field_25270 = handler.getPlayerInventoryY() - 12;
	}

	protected void method_25426() {
		super.method_25426();
		// Layout follows the handler's row count, not the size preset. The preset only reaches the
		// server as the row count in sendState.
		this.layout = Layout.forHandler(this.field_2797);
		this.field_2792 = this.layout.width();
		this.field_2779 = this.layout.height();
		// Windows narrower than 379 px are passed to the recipe book as narrow.
		this.narrow = this.field_22789 < 379;
		this.recipeBook.method_2597(this.field_22789, this.field_22790, this.field_22787, this.narrow, this.field_2797);
		// The panel's left edge comes from the recipe book, so it moves when the book is open. The
		// vertical position is centred on the screen height.
		this.field_2776 = this.recipeBook.method_2595(this.field_22789, this.field_2792);
		this.field_2800 = (this.field_22790 - this.field_2779) / 2;
		this.field_25267 = 12;
		this.field_25268 = 10;
		this.field_25270 = this.field_2797.getPlayerInventoryY() - 12;
		// Must run after the layout is known, because the virtual slot count is the handler's
		// visible rows times 9.
		this.rebuildMouseTweaksSlots();
		// On a repeated init the old field is handed to method_37066 before its replacement is
		// built, so two search fields are never registered at once.
		if (this.searchField != null) {
			this.method_37066(this.searchField);
		}

		this.searchField = new class_342(this.field_22793, this.field_2776 + this.layout.searchX(), this.field_2800 + 8, this.layout.searchWidth(), 16, class_2561.method_43471("screen.pokenet.search"));
		this.searchField.method_1880(64);
		this.searchField.method_1852(this.field_2797.getSearchText());
		this.searchField.method_25365(false);
		// Each edit re-sends the state with the unchanged scroll row, so filtering happens on the
		// server as the user types.
		this.searchField.method_1863((text) -> {
			this.config.setLastSearchText(text);
			this.sendState(this.field_2797.getScrollRow());
		});
		this.method_25429(this.searchField);
		this.searchField.method_1852(this.field_2797.getSearchText());
		this.config.setLastSearchText("");
		// Sends the initial view request, which also carries the row count for the current size
		// preset.
		this.sendState(this.field_2797.getScrollRow());
		if (this.recipeBookButton != null) {
			this.method_37066(this.recipeBookButton);
		}

		class_8029 recipeBookButtonPos = this.getRecipeBookButtonPos();
		// Toggling the book moves the panel's left edge, so the button and the search field are
		// repositioned from the new field_2776. The rest of the panel follows through the
		// field_2776 offsets used when drawing.
		this.recipeBookButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(), (button) -> {
			this.recipeBook.method_2591();
			this.field_2776 = this.recipeBook.method_2595(this.field_22789, this.field_2792);
			class_8029 position = this.getRecipeBookButtonPos();
			button.method_48229(position.comp_1193(), position.comp_1194());
			this.searchField.method_46421(this.field_2776 + this.layout.searchX());
			this.searchField.method_46419(this.field_2800 + 8);
		}).method_46434(recipeBookButtonPos.comp_1193(), recipeBookButtonPos.comp_1194(), 20, 18).method_46431());
		this.recipeBookButton.method_25350(0.0F);
	}

	public boolean method_25400(char chr, int modifiers) {
		// Typed characters go to the focused search field first, then to the recipe book, then to
		// the superclass.
		if (this.searchField != null && this.searchField.method_25370()) {
			return this.searchField.method_25400(chr, modifiers);
		} else if (this.recipeBook.method_25400(chr, modifiers)) {
			return true;
		} else {
			return super.method_25400(chr, modifiers);
		}
	}

	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// While the search field has focus it receives every key, so typed letters are not taken
		// as screen shortcuts. Escape only drops focus and is consumed.
		if (this.searchField != null && this.searchField.method_25370()) {
			if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
				this.searchField.method_25365(false);
				return true;
			} else {
				return this.searchField.method_25404(keyCode, scanCode, modifiers);
			}
		} else if (this.recipeBook.method_25404(keyCode, scanCode, modifiers)) {
			return true;
		} else {
			// Q on a filled cell sends button -1 to mark a key action rather than a mouse button 0
			// to 2. Its flag comes from method_25441, while clicks use method_25442. Q over an
			// empty cell or outside the grid falls through.
			if (keyCode == GLFW.GLFW_KEY_Q) {
				int hoveredSlot = this.findGridSlotIndex(this.lastMouseX, this.lastMouseY);
				if (hoveredSlot >= 0 && hoveredSlot < this.field_2797.getVisibleEntries().size()) {
					ClientPlayNetworking.send(new TerminalInteractionPayload(this.field_2797.field_7763, hoveredSlot, -1, this.method_25441()));
					return true;
				}
			}

			// F is always consumed here, even when nothing is hovered and toggleHoveredFavorite
			// returns false, so it never reaches the superclass.
			return keyCode == GLFW.GLFW_KEY_F ? this.toggleHoveredFavorite() : super.method_25404(keyCode, scanCode, modifiers);
		}
	}

	/**
	 * Priority order: search field, rail button (left button only), scrollbar, grid cell, recipe
	 * book, superclass. Any press outside the search field drops its focus.
	 */
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (this.searchField != null && this.searchField.method_25405(mouseX, mouseY)) {
			this.searchField.method_25365(true);
			this.method_25395(this.searchField);
			this.searchField.method_25402(mouseX, mouseY, button);
			return true;
		} else {
			if (this.searchField != null) {
				this.searchField.method_25365(false);
			}

			TerminalButtonAction hoveredButton = this.getHoveredRailButton(mouseX, mouseY);
			if (hoveredButton != null && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
				this.onRailButtonPressed(hoveredButton);
				return true;
			} else if (this.isWithinScrollbar(mouseX, mouseY)) {
				this.draggingScrollbar = true;
				this.updateScrollFromMouse(mouseY);
				return true;
			} else {
				int hoveredSlot = this.findGridSlotIndex(mouseX, mouseY);
				// Middle click toggles a favorite only on a filled cell and re-sends the state so
				// the server can reorder.
				if (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE && hoveredSlot >= 0 && hoveredSlot < this.field_2797.getVisibleEntries().size()) {
					TerminalDisplayEntry entry = this.field_2797.getVisibleEntries().get(hoveredSlot);
					this.config.toggleFavorite(entry.key());
					this.sendState(this.field_2797.getScrollRow());
					return true;
				} else if (hoveredSlot >= 0) {
					ClientPlayNetworking.send(new TerminalInteractionPayload(this.field_2797.field_7763, hoveredSlot, button, this.method_25442()));
					return true;
				} else if (this.recipeBook.method_25402(mouseX, mouseY, button)) {
					return true;
				} else {
					return super.method_25402(mouseX, mouseY, button);
				}
			}
		}
	}

	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		if (this.draggingScrollbar) {
			this.updateScrollFromMouse(mouseY);
			return true;
		} else {
			return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
		}
	}

	public boolean method_25406(double mouseX, double mouseY, int button) {
		this.draggingScrollbar = false;
		return super.method_25406(mouseX, mouseY, button);
	}

	/**
	 * Scrolling moves one row per event whatever the wheel amount. A positive vertical amount
	 * lowers the row, and the result is clamped to 0..getMaxScrollRow. Outside the grid and the
	 * scrollbar the event goes to the superclass.
	 */
	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		if (!this.isWithinGrid(mouseX, mouseY) && !this.isWithinScrollbar(mouseX, mouseY)) {
			return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
		} else {
			int nextScroll = class_3532.method_15340(this.field_2797.getScrollRow() - (int)Math.signum(verticalAmount), 0, this.field_2797.getMaxScrollRow());
			this.sendState(nextScroll);
			return true;
		}
	}

	protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
		int left = this.field_2776;
		int top = this.field_2800;
		// The background texture depends on the crafting flag and the row count, and it is drawn
		// at the panel's exact size, so one texel maps to one pixel.
		context.method_25290(PokeNetGuiSkin.terminal(this.field_2797.hasCraftingGrid(), this.field_2797.getVisibleRows()), left, top, 0.0F, 0.0F, this.field_2792, this.field_2779, this.field_2792, this.field_2779);
		if (this.field_2797.hasCraftingGrid()) {
			this.drawCraftingArrow(context, left + GRID_X + 63, top + this.field_2797.getCraftingY() + 21);
		}

		// Draw order sets layering: rail, search frame, handler slot frames, grid with counts,
		// scrollbar, then the search field on top of its frame.
		this.drawControlRail(context, mouseX, mouseY);
		this.drawSearchFrame(context);
		this.drawSlotBackgrounds(context);
		this.drawStorageGrid(context, mouseX, mouseY);
		this.drawScrollbar(context);
		this.searchField.method_25394(context, mouseX, mouseY, delta);
	}

	/**
	 * Coordinates here are panel-relative, unlike method_2389, which adds field_2776/field_2800
	 * itself.
	 */
	protected void method_2388(class_332 context, int mouseX, int mouseY) {
		class_2561 title = class_2561.method_43470("PokeNet");
		int plateInnerLeft = RAIL_WIDTH;
		int plateInnerWidth = TITLE_PLATE_WIDTH - RAIL_WIDTH;
		// Centres the title in the 68 px plate to the right of the 24 px rail. For example, a 40
		// px wide title starts at 24 + 14 = 38.
		int titleTextX = plateInnerLeft + (plateInnerWidth - this.field_22793.method_27525(title)) / 2;
		context.method_51439(this.field_22793, title, titleTextX, 16, 0xFFF4FAFF, false);
		// With a crafting grid, the link/capacity status sits beside the crafting header. Without
		// one, it sits 16 px above the field_29347 label.
		if (this.field_2797.hasCraftingGrid()) {
			int craftingHeaderY = this.field_2797.getCraftingY() - 12;
			context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.crafting"), GRID_X, craftingHeaderY, 0xFFF8FAFC, false);
			if (!this.field_2797.hasLinkedInterface()) {
				context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.no_interface"), 96, craftingHeaderY, 0xFFF87171, false);
			} else {
				String capacityText = "Slots: " + this.field_2797.getUsedSlots() + "/" + this.field_2797.getCapacitySlots();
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
			} else {
				String capacityText = "Slots: " + this.field_2797.getUsedSlots() + "/" + this.field_2797.getCapacitySlots();
				context.method_51433(this.field_22793, capacityText, GRID_X, statusY, this.field_2797.isOverCapacity() ? 0xFFFCA5A5 : 0xFFBEE3F8, false);
				if (this.field_2797.isOverCapacity()) {
					context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.over_capacity"), 134, statusY, 0xFFFCA5A5, false);
				}
			}
		}
	}

	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// Recorded before anything is drawn, so Q and F act on the cell under the pointer in the
		// latest frame.
		this.lastMouseX = mouseX;
		this.lastMouseY = mouseY;
		super.method_25394(context, mouseX, mouseY, delta);
		this.drawRecipeBookButton(context, mouseX, mouseY);
		this.recipeBook.method_25394(context, mouseX, mouseY, delta);
		this.recipeBook.method_2581(context, this.field_2776, this.field_2800, false, delta);
		// The custom tooltip is drawn after the recipe book so it appears above it.
		this.renderCustomTooltip(context, mouseX, mouseY);
		this.recipeBook.method_2601(context, this.field_2776, this.field_2800, mouseX, mouseY);
	}

	private void drawControlRail(class_332 context, int mouseX, int mouseY) {
		int railLeft = this.field_2776 + RAIL_X;

		for(TerminalButtonAction action : this.visibleActions()) {
			int buttonX = railLeft + 2;
			// indexOf gives the button's position in the list, and the same position is used by
			// getHoveredRailButton, so painted and clickable rectangles match.
			int actionIndex = this.visibleActions().indexOf(action);
			int buttonY = this.field_2800 + BUTTON_START_Y + actionIndex * BUTTON_STEP;
			// Hover is tested in panel-relative coordinates, while the button is painted at
			// railLeft + 2 in screen coordinates. Both describe the same box.
			boolean hovered = this.method_2378(RAIL_X + 2, BUTTON_START_Y + actionIndex * BUTTON_STEP, BUTTON_SIZE, BUTTON_SIZE, mouseX, mouseY);
			this.drawRailButton(context, buttonX, buttonY, action.icon(), hovered);
		}

	}

	private void drawRailButton(class_332 context, int x, int y, String icon, boolean hovered) {
		int outerColor = hovered ? 0xFF38BDF8 : 0xFF1E3A5F;
		context.method_25294(x, y, x + BUTTON_SIZE, y + BUTTON_SIZE, outerColor);
		PokeNetGuiSkin.drawSolid(context, hovered ? PokeNetGuiSkin.BLUE_HEADER : PokeNetGuiSkin.BLUE_PANEL_OUTER, x + 1, y + 1, 18, 18);
		PokeNetGuiSkin.drawSolid(context, hovered ? PokeNetGuiSkin.BLUE_BUTTON_FILL : PokeNetGuiSkin.BLUE_BG_INNER, x + 3, y + 3, 14, 14);
		context.method_25294(x + 4, y + BUTTON_SIZE - 6, x + BUTTON_SIZE - 4, y + BUTTON_SIZE - 5, 0xAA67E8F9);
		// Centres the single-letter icon horizontally in the 20 px button, with a fixed 6 px top
		// offset.
		int textX = x + (BUTTON_SIZE - this.field_22793.method_1727(icon)) / 2;
		int textY = y + 6;
		context.method_51433(this.field_22793, icon, textX, textY, hovered ? 0xFFF8FAFC : 0xFFBFDBFE, false);
	}

	private void drawSearchFrame(class_332 context) {
		// The frame extends 2 px beyond the search field on the left and top and is 4 px wider and
		// taller overall. Its border turns light blue while the field has focus.
		int frameLeft = this.field_2776 + this.layout.searchX() - 2;
		int frameTop = this.field_2800 + 6;
		int frameRight = frameLeft + this.layout.searchWidth() + 4;
		int frameBottom = frameTop + 20;
		int borderColor = this.searchField.method_25370() ? 0xFF38BDF8 : 0xFF274060;
		context.method_25294(frameLeft, frameTop, frameRight, frameBottom, borderColor);
		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_BG_OUTER, frameLeft + 1, frameTop + 1, frameRight - frameLeft - 2, frameBottom - frameTop - 2);
		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_BG_INNER, frameLeft + 2, frameTop + 2, frameRight - frameLeft - 4, frameBottom - frameTop - 4);
	}

	private void drawSlotBackgrounds(class_332 context) {
		// Paints an 18 px frame starting 1 px up and left of every handler slot, so the 16 px item
		// area sits centred in it.
		for(class_1735 slot : this.field_2797.field_7761) {
			int slotX = this.field_2776 + slot.field_7873;
			int slotY = this.field_2800 + slot.field_7872;
			PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_SLOT_OUTER, slotX - 1, slotY - 1, SLOT_SIZE, SLOT_SIZE);
			PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_SLOT_INNER, slotX, slotY, 16, 16);
		}

	}

	/**
	 * First pass paints every visible cell frame and its icon, badge and hover. The second pass
	 * draws all counts pushed 200 units forward on z so they appear over the item icons.
	 */
	private void drawStorageGrid(class_332 context, int mouseX, int mouseY) {
		List<TerminalDisplayEntry> entries = this.field_2797.getVisibleEntries();
		int hoveredSlot = this.findGridSlotIndex(mouseX, mouseY);

		for(int row = 0; row < this.field_2797.getVisibleRows(); ++row) {
			for(int column = 0; column < GRID_COLUMNS; ++column) {
				int index = row * GRID_COLUMNS + column;
				int drawX = this.field_2776 + GRID_X + column * SLOT_SIZE;
				int drawY = this.field_2800 + GRID_Y + row * SLOT_SIZE;
				PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_SLOT_OUTER, drawX - 1, drawY - 1, SLOT_SIZE, SLOT_SIZE);
				PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_SLOT_INNER, drawX, drawY, 16, 16);
				// Cells past the entry count stay empty but keep their frame and can still show
				// the hover outline.
				if (index < entries.size()) {
					TerminalDisplayEntry entry = entries.get(index);
					// The icon is drawn from displayStack().method_46651(1) rather than the stack
					// itself; the total shows only through the scaled label below.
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

		class_4587 matrices = context.method_51448();
		matrices.method_22903();
		matrices.method_46416(0.0F, 0.0F, 200.0F);

		for(int index = 0; index < entries.size(); ++index) {
			int row = index / GRID_COLUMNS;
			int column = index % GRID_COLUMNS;
			int drawX = this.field_2776 + GRID_X + column * SLOT_SIZE;
			int drawY = this.field_2800 + GRID_Y + row * SLOT_SIZE;
			this.drawScaledCount(context, formatCount(entries.get(index).totalCount()), drawX, drawY);
		}

		matrices.method_22909();
	}

	private void drawScaledCount(class_332 context, String countLabel, int drawX, int drawY) {
		// Right-aligns the label at scale 0.75 against the cell's right edge at drawX + 15. A 12
		// px wide label becomes 9 px and starts at drawX + 6. It sits 10 px below the cell top.
		double textX = drawX + 15 - this.field_22793.method_1727(countLabel) * 0.75;
		double textY = drawY + 10;
		class_4587 matrices = context.method_51448();
		matrices.method_22903();
		// Translate first and scale second, so the label's own origin is shrunk and its left edge
		// stays at textX.
		matrices.method_22904(textX, textY, 0.0);
		matrices.method_22905(COUNT_TEXT_SCALE, COUNT_TEXT_SCALE, 1.0F);
		context.method_51433(this.field_22793, countLabel, 0, 0, 0xFFF8FAFC, true);
		matrices.method_22909();
	}

	private void drawSlotHover(class_332 context, int x, int y) {
		// Translucent fill over the 16 px item area plus four 1 px edges drawn on the surrounding
		// frame.
		context.method_25294(x, y, x + 16, y + 16, 0x2238BDF8);
		context.method_25294(x - 1, y - 1, x + 17, y, 0xAA93C5FD);
		context.method_25294(x - 1, y + 16, x + 17, y + 17, 0xAA93C5FD);
		context.method_25294(x - 1, y, x, y + 16, 0xAA93C5FD);
		context.method_25294(x + 16, y, x + 17, y + 16, 0xAA93C5FD);
	}

	private void drawFavoriteBadge(class_332 context, int x, int y) {
		// 5×5 badge in the cell's top-right corner, spanning x + 10 to x + 15.
		context.method_25290(FAVORITE_BADGE_TEXTURE, x + 10, y + 1, 0.0F, 0.0F, 5, 5, 5, 5);
	}

	private void drawScrollbar(class_332 context) {
		int barX = this.field_2776 + this.layout.scrollbarX();
		int barY = this.field_2800 + GRID_Y;
		// The track is 2 px shorter than the grid. With 6 rows it is 106 px.
		int barHeight = this.field_2797.getVisibleRows() * SLOT_SIZE - 2;
		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_SCROLLBAR_TRACK, barX, barY, SCROLLBAR_WIDTH, barHeight);
		// The thumb shrinks with more pages but never below 18 px. For 106 px and a max row of 4,
		// it is max(18, 106/5 = 21) = 21. At row 2 the offset is (106 - 21) × 2 / 4 = 42.
		int thumbHeight = Math.max(18, barHeight / Math.max(1, this.field_2797.getMaxScrollRow() + 1));
		// A max row of 0 means a single page: the thumb stays at the top and no division by zero
		// occurs.
		int thumbOffset = this.field_2797.getMaxScrollRow() == 0 ? 0 : (barHeight - thumbHeight) * this.field_2797.getScrollRow() / this.field_2797.getMaxScrollRow();
		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_SCROLLBAR_THUMB, barX + 1, barY + 1 + thumbOffset, 8, thumbHeight);
	}

	private void drawCraftingArrow(class_332 context, int x, int y) {
		// Each piece is painted twice: a light outline, then a darker fill shifted by one pixel.
		context.method_25294(x, y + 4, x + 17, y + 6, 0xFF7DD3FC);
		context.method_25294(x + 1, y + 5, x + 16, y + 7, 0xFF38BDF8);
		context.method_25294(x + 10, y + 1, x + 14, y + 10, 0xFF7DD3FC);
		context.method_25294(x + 11, y + 2, x + 15, y + 9, 0xFF38BDF8);
		context.method_25294(x + 12, y, x + 18, y + 6, 0xFF7DD3FC);
		context.method_25294(x + 13, y + 1, x + 19, y + 7, 0xFF38BDF8);
	}

	/**
	 * Tooltip priority: filled grid cell, then rail button, then a handler slot that holds a
	 * stack.
	 */
	private void renderCustomTooltip(class_332 context, int mouseX, int mouseY) {
		int hoveredSlot = this.findGridSlotIndex(mouseX, mouseY);
		if (hoveredSlot >= 0 && hoveredSlot < this.field_2797.getVisibleEntries().size()) {
			context.method_51446(this.field_22793, this.field_2797.getVisibleEntries().get(hoveredSlot).displayStack(), mouseX, mouseY);
		} else {
			TerminalButtonAction hoveredButton = this.getHoveredRailButton(mouseX, mouseY);
			if (hoveredButton != null) {
				context.method_51438(this.field_22793, hoveredButton.tooltip(this), mouseX, mouseY);
			} else {
				class_1735 hoveredHandlerSlot = this.hoveredHandlerSlot(mouseX, mouseY);
				if (hoveredHandlerSlot != null && hoveredHandlerSlot.method_7681()) {
					context.method_51446(this.field_22793, hoveredHandlerSlot.method_7677(), mouseX, mouseY);
				}
			}

		}
	}

	private class_1735 hoveredHandlerSlot(double mouseX, double mouseY) {
		// Returns the first handler slot whose 16 px box, in panel-relative coordinates, contains
		// the pointer, or null.
		for(class_1735 slot : this.field_2797.field_7761) {
			if (this.method_2378(slot.field_7873, slot.field_7872, 16, 16, mouseX, mouseY)) {
				return slot;
			}
		}

		return null;
	}

	private boolean isWithinGrid(double mouseX, double mouseY) {
		return this.method_2378(GRID_X, GRID_Y, GRID_COLUMNS * SLOT_SIZE, this.field_2797.getVisibleRows() * SLOT_SIZE, mouseX, mouseY);
	}

	private boolean isWithinScrollbar(double mouseX, double mouseY) {
		// The hit area spans the full rows × 18 px, 2 px taller than the drawn track.
		return this.method_2378(this.layout.scrollbarX(), GRID_Y, SCROLLBAR_WIDTH, this.field_2797.getVisibleRows() * SLOT_SIZE, mouseX, mouseY);
	}

	private int findGridSlotIndex(double mouseX, double mouseY) {
		if (!this.isWithinGrid(mouseX, mouseY)) {
			return -1;
		} else {
			// Converts to cell coordinates. Pointer at panel (GRID_X + 40, GRID_Y + 20) gives
			// column 2, row 1, index 11. The result indexes the visible page, not the full
			// storage.
			int localX = (int)mouseX - this.field_2776 - GRID_X;
			int localY = (int)mouseY - this.field_2800 - GRID_Y;
			int column = localX / SLOT_SIZE;
			int row = localY / SLOT_SIZE;
			int index = row * GRID_COLUMNS + column;
			// Rejects any index beyond the last visible cell if the grid hit test includes its
			// bottom edge.
			return index < this.field_2797.getVisibleRows() * GRID_COLUMNS ? index : -1;
		}
	}

	private void updateScrollFromMouse(double mouseY) {
		int barTop = this.field_2800 + GRID_Y;
		int barHeight = this.field_2797.getVisibleRows() * SLOT_SIZE - 2;
		int thumbHeight = Math.max(18, barHeight / Math.max(1, this.field_2797.getMaxScrollRow() + 1));
		// Centres the thumb on the pointer: the offset is pointer minus track top minus half the
		// thumb, clamped to the thumb's travel.
		double relative = class_3532.method_15350(mouseY - barTop - thumbHeight / 2.0, 0.0, barHeight - thumbHeight);
		// Inverse of drawScrollbar. With a 106 px track, a 21 px thumb and max row 4, an offset of
		// 42 gives round(42 × 4 / 85) = 2.
		int nextScroll = this.field_2797.getMaxScrollRow() == 0 ? 0 : (int)Math.round(relative * this.field_2797.getMaxScrollRow() / Math.max(1.0, barHeight - thumbHeight));
		this.sendState(nextScroll);
	}

	private void onRailButtonPressed(TerminalButtonAction action) {
		switch(action) {
			case SORT:
				this.sortMode = this.sortMode.next();
				this.config.setSortMode(this.sortMode);
				// Sort and size changes jump back to row 0 because ordering or page size has
				// changed.
				this.sendState(0);
				break;
			case DEPOSIT:
				// Deposit and Pokemon send button ids 0 and 1 with the handler's field_7763
				// through method_2900. They are the only ids sent this way here.
				this.field_22787.field_1761.method_2900(this.field_2797.field_7763, 0);
				break;
			case POKEMON:
				this.field_22787.field_1761.method_2900(this.field_2797.field_7763, 1);
				break;
			case SIZE:
				this.sizePreset = this.sizePreset.next();
				this.config.setSizePreset(this.sizePreset);
				this.sendState(0);
		}

	}

	private TerminalButtonAction getHoveredRailButton(double mouseX, double mouseY) {
		List<TerminalButtonAction> actions = this.visibleActions();

		for(int index = 0; index < actions.size(); ++index) {
			TerminalButtonAction action = actions.get(index);
			if (this.method_2378(RAIL_X + 2, BUTTON_START_Y + index * BUTTON_STEP, BUTTON_SIZE, BUTTON_SIZE, mouseX, mouseY)) {
				return action;
			}
		}

		return null;
	}

	/**
	 * Rebuilt on every call. Pokemon appears only while the handler reports the PC unlocked, which
	 * shifts Size up one slot when it is absent.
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

	/**
	 * Sends the whole view in one payload. Before the search field exists, the config's last
	 * search text is used. The sort mode travels as its ordinal, so reordering TerminalSortMode
	 * changes what the server receives.
	 */
	private void sendState(int scrollRow) {
		int visibleRows = this.computeVisibleRows();
		ClientPlayNetworking.send(new TerminalStatePayload(this.field_2797.field_7763, this.searchField == null ? this.config.getLastSearchText() : this.searchField.method_1882(), scrollRow, visibleRows, this.sortMode.ordinal(), this.config.getFavorites().stream().toList()));
	}

	private boolean toggleHoveredFavorite() {
		int hoveredSlot = this.findGridSlotIndex(this.lastMouseX, this.lastMouseY);
		if (hoveredSlot >= 0 && hoveredSlot < this.field_2797.getVisibleEntries().size()) {
			TerminalDisplayEntry entry = this.field_2797.getVisibleEntries().get(hoveredSlot);
			this.config.toggleFavorite(entry.key());
			this.sendState(this.field_2797.getScrollRow());
			return true;
		} else {
			// Outside the grid, a filled handler slot can also be favorited. Its key is built the
			// same way PokeInterfaceBlockEntity builds keys, from the stack and the world's
			// method_30349, so it matches the key of a stored entry.
			class_1735 hoveredHandlerSlot = this.hoveredHandlerSlot(this.lastMouseX, this.lastMouseY);
			if (hoveredHandlerSlot != null && hoveredHandlerSlot.method_7681() && this.field_22787 != null && this.field_22787.field_1687 != null) {
				String key = PokeInterfaceBlockEntity.createKey(hoveredHandlerSlot.method_7677(), this.field_22787.field_1687.method_30349());
				this.config.toggleFavorite(key);
				this.sendState(this.field_2797.getScrollRow());
				return true;
			} else {
				return false;
			}
		}
	}

	private int computeVisibleRows() {
		// AUTO picks rows from screen height: below 560 gives 4, 560 to 719 gives 6, and 720 or
		// more gives 8. A height of 600 gives 6.
		return switch (this.sizePreset) {
			case SMALL -> 4;
			case MEDIUM -> 6;
			case LARGE -> 8;
			case AUTO -> this.field_22790 >= 720 ? 8 : (this.field_22790 >= 560 ? 6 : 4);
		};
	}

	/**
	 * Compact labels keep counts inside a cell. Counts below 1000 print as they are, 1500 prints
	 * as "1.5k" and 2,000,000 prints as "2m".
	 */
	private static String formatCount(int count) {
		if (count >= 1000000) {
			return formatCompactCount(count / 1_000_000.0, "m");
		} else {
			return count >= 1000 ? formatCompactCount(count / 1_000.0, "k") : Integer.toString(count);
		}
	}

	private static String formatCompactCount(double value, String suffix) {
		// Locale.ROOT keeps the decimal point a dot whatever the client locale, which the ".0"
		// strip below relies on.
		String text = String.format(Locale.ROOT, "%.1f%s", value, suffix);
		// Drops a trailing ".0", so 2.0k becomes 2k while 2.5k is kept.
		return text.replace(".0" + suffix, suffix);
	}

	protected void method_37432() {
		super.method_37432();
		this.recipeBook.method_2590();
	}

	/**
	 * Forwards every slot click to the recipe book after the superclass has handled it.
	 */
	protected void method_2383(class_1735 slot, int slotId, int button, class_1713 actionType) {
		super.method_2383(slot, slotId, button, actionType);
		this.recipeBook.method_2600(slot);
	}

	public void method_16891() {
		this.recipeBook.method_2592();
	}

	public class_507 method_2659() {
		return this.recipeBook;
	}

	/**
	 * Mouse Tweaks skips null slots and virtual cells past the current entry count, so it never
	 * acts on an empty grid cell.
	 */
	public boolean MT_isIgnored(class_1735 slot) {
		if (slot == null) {
			return true;
		} else {
			return slot instanceof TerminalMouseTweaksSlot terminalSlot && terminalSlot.terminalIndex() >= this.field_2797.getVisibleEntries().size();
		}
	}

	public List<class_1735> MT_getSlots() {
		// A fresh list each call: real handler slots first, then the virtual grid slots.
		List<class_1735> slots = new ArrayList<>(this.field_2797.field_7761);
		slots.addAll(this.mouseTweaksSlots);
		return slots;
	}

	public void MT_clickSlot(class_1735 slot, int mouseButton, class_1713 actionType) {
		if (slot == null) {
		} else if (slot instanceof TerminalMouseTweaksSlot terminalSlot) {
			this.handleMouseTweaksTerminalSlotClick(terminalSlot, mouseButton, actionType);
		} else if (this.field_22787 != null && this.field_22787.field_1761 != null && this.field_22787.field_1724 != null) {
			this.field_22787.field_1761.method_2906(this.field_2797.field_7763, slot.field_7874, mouseButton, actionType, this.field_22787.field_1724);
		}
	}

	public boolean MT_isWheelTweakDisabled() {
		return false;
	}

	public boolean MT_isCraftingOutput(class_1735 slot) {
		// Only a real slot with field_7874 of 0 counts as a crafting output. Virtual cells never
		// do.
		return !(slot instanceof TerminalMouseTweaksSlot) && slot != null && slot.field_7874 == 0;
	}

	public class_1735 MT_getSlotUnderMouse(double mouseX, double mouseY) {
		// Grid cells take priority, and handler slots are checked only when the pointer is not
		// over a filled cell.
		TerminalMouseTweaksSlot terminalSlot = this.hoveredTerminalMouseTweaksSlot(mouseX, mouseY);
		if (terminalSlot != null) {
			return terminalSlot;
		} else {
			return this.hoveredHandlerSlot(mouseX, mouseY);
		}
	}

	public boolean MT_isMouseTweaksDisabled() {
		return false;
	}

	public boolean MT_disableRMBDraggingFunctionality() {
		return false;
	}

	private void rebuildMouseTweaksSlots() {
		this.mouseTweaksSlots.clear();
		int slotCount = this.field_2797.getVisibleRows() * GRID_COLUMNS;

		for(int index = 0; index < slotCount; ++index) {
			int column = index % GRID_COLUMNS;
			int row = index / GRID_COLUMNS;
			// Slot positions match the cells painted by drawStorageGrid, so Mouse Tweaks hit tests
			// line up with the drawn grid.
			this.mouseTweaksSlots.add(new TerminalMouseTweaksSlot(this.field_2797, index, GRID_X + column * SLOT_SIZE, GRID_Y + row * SLOT_SIZE));
		}

	}

	private TerminalMouseTweaksSlot hoveredTerminalMouseTweaksSlot(double mouseX, double mouseY) {
		int hoveredIndex = this.findGridSlotIndex(mouseX, mouseY);
		// Returns a slot only for a filled cell that also has a virtual slot. The last check
		// covers a handler whose row count grew after the list was built.
		return hoveredIndex >= 0 && hoveredIndex < this.field_2797.getVisibleEntries().size() && hoveredIndex < this.mouseTweaksSlots.size() ? this.mouseTweaksSlots.get(hoveredIndex) : null;
	}

	private void handleMouseTweaksTerminalSlotClick(TerminalMouseTweaksSlot slot, int mouseButton, class_1713 actionType) {
		if (slot.terminalIndex() >= this.field_2797.getVisibleEntries().size()) {
		} else {
			// Shift counts as held when the key is down or when Mouse Tweaks reports action type
			// field_7794.
			boolean shiftDown = this.method_25442() || actionType == class_1713.field_7794;
			// Only four action types are forwarded. Any other type, and any click on a cell past
			// the entry count, is dropped without a payload.
			if (actionType != class_1713.field_7790 && actionType != class_1713.field_7793 && actionType != class_1713.field_7794 && actionType != class_1713.field_7789) {
			} else {
				ClientPlayNetworking.send(new TerminalInteractionPayload(this.field_2797.field_7763, slot.terminalIndex(), mouseButton, shiftDown));
			}
		}
	}

	private class_8029 getRecipeBookButtonPos() {
		// Sits 22 px left of panel x 50 and 1 px below the crafting area's top, tracking
		// field_2776 when the recipe book shifts the panel.
		return new class_8029(this.field_2776 + 50 - 22, this.field_2800 + this.field_2797.getCraftingY() + 1);
	}

	private void drawRecipeBookButton(class_332 context, int mouseX, int mouseY) {
		if (this.recipeBookButton != null) {
			int buttonX = this.recipeBookButton.method_46426();
			int buttonY = this.recipeBookButton.method_46427();
			if (this.recipeBookButton.method_25405(mouseX, mouseY)) {
				// The highlight covers the same 20×18 box the button was built with, and the icon
				// is drawn centred inside it.
				context.method_25294(buttonX, buttonY, buttonX + 20, buttonY + 18, 0x2238BDF8);
			}

			context.method_25290(RECIPE_BOOK_ICON_TEXTURE, buttonX + 2, buttonY + 1, 0.0F, 0.0F, 16, 16, 16, 16);
		}
	}

	private static String formatModeName(String value) {
		// Turns an enum name such as ITEM_NAME into "Item Name". Empty parts from doubled
		// underscores add nothing but still get a separating space.
		String[] parts = value.toLowerCase().split("_");
		StringBuilder builder = new StringBuilder();

		for(int i = 0; i < parts.length; ++i) {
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
	 * A virtual slot backed by its own one-slot inventory. Its stack is read live from the
	 * handler's visible entries, so it always reflects the current page.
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

		public class_1799 method_7677() {
			// Cells past the entry list report class_1799.field_8037, so method_7681 and
			// method_7674 return false for them.
			return this.terminalIndex >= 0 && this.terminalIndex < this.handler.getVisibleEntries().size() ? this.handler.getVisibleEntries().get(this.terminalIndex).displayStack() : class_1799.field_8037;
		}

		public boolean method_7681() {
			return !this.method_7677().method_7960();
		}

		public boolean method_7674(class_1657 playerEntity) {
			return this.method_7681();
		}
	}

	private record Layout(int width, int height) {
		private static Layout forHandler(PokeNetTerminalScreenHandler handler) {
			// Width by handler rows: 4 rows give 228, 8 rows give 244, any other count gives 236.
			// Height ends 32 px below the handler's hotbar y.
			int width = switch (handler.getVisibleRows()) {
				case 4 -> 228;
				case 8 -> 244;
				default -> 236;
			};
			int height = handler.getHotbarY() + 18 + 14;
			return new Layout(width, height);
		}

		private int scrollbarX() {
			// For a 236 px panel the scrollbar starts at 213, clear of the grid that ends at 42 +
			// 9 × 18 = 204.
			return this.width - 23;
		}

		private int searchX() {
			return 100;
		}

		private int searchWidth() {
			// The search box runs from x 100 to 12 px short of the right edge: 124 px wide on a
			// 236 px panel.
			return this.width - this.searchX() - 12;
		}
	}

	/**
	 * Each action's icon is the single letter painted on its rail button.
	 */
	private enum TerminalButtonAction {
		SORT("S"),
		DEPOSIT("D"),
		POKEMON("P"),
		SIZE("Z");

		private final String icon;

		private TerminalButtonAction(String icon) {
			this.icon = icon;
		}

		private String icon() {
			return this.icon;
		}

		/**
		 * Sort and size tooltips include the current mode name, read from the screen at hover
		 * time, so they update after each press.
		 */
		private class_2561 tooltip(PokeNetCraftingTerminalScreen screen) {
			return switch (this) {
				case SORT -> class_2561.method_43469("tooltip.pokenet.sort", formatModeName(screen.sortMode.name()));
				case DEPOSIT -> class_2561.method_43471("tooltip.pokenet.deposit");
				case POKEMON -> class_2561.method_43471("tooltip.pokenet.pokemon");
				case SIZE -> class_2561.method_43469("tooltip.pokenet.size", formatModeName(screen.sizePreset.name()));
			};
		}
	}
}
