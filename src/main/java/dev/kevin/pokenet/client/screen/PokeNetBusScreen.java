/*
 * Client-side screen for a bus block that shows a server-sent snapshot and turns clicks and typing
 * into action payloads. Rules, priority, rate, redstone and filter mode are all read from the
 * handler's getSnapshot(). Input never changes those values locally: it calls sendAction, and new
 * values appear only once a fresh snapshot arrives. The only local state is the page and the
 * absolute selectedRule, which ensureSelectedRule keeps on the visible page. The vanilla buttons
 * are made transparent and repainted in the foreground pass, while updateDynamicControls refreshes
 * their labels, visibility and enabled flags, and the tag field copies the selected rule's tag in
 * and out under the syncingFields guard.
 */
package dev.kevin.pokenet.client.screen;

import dev.kevin.pokenet.automation.BusFilterListMode;
import dev.kevin.pokenet.automation.BusFilterRuleKind;
import dev.kevin.pokenet.automation.BusInactiveReason;
import dev.kevin.pokenet.automation.BusKind;
import dev.kevin.pokenet.automation.BusRedstoneMode;
import dev.kevin.pokenet.network.BusActionPayload;
import dev.kevin.pokenet.network.BusSnapshotPayload;
import dev.kevin.pokenet.screen.PokeNetBusScreenHandler;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_465;

import org.jetbrains.annotations.Nullable;

/**
 * The handler supplies both the snapshot and the player slots whose frames are painted in the
 * background pass.
 */
public final class PokeNetBusScreen extends class_465<PokeNetBusScreenHandler> {
	/**
	 * These sizes are also passed as the texture size when the background is drawn, so the whole
	 * skin image maps one to one onto the panel.
	 */
	private static final int WIDTH = 326;
	private static final int HEIGHT = 286;
	/**
	 * Nine rules per page form a 3 by 3 grid with GRID_COLUMNS; the paging arithmetic in
	 * ensureSelectedRule, findRuleSlot and drawRuleGrid all relies on this value.
	 */
	private static final int RULES_PER_PAGE = 9;
	private static final int GRID_COLUMNS = 3;
	/**
	 * Slots are 20 px but placed on a 24 px pitch, leaving 4 px gaps that findRuleSlot treats as
	 * misses.
	 */
	private static final int SLOT_SIZE = 20;
	private static final int LEFT_PANEL_X = 12;
	private static final int LEFT_PANEL_Y = 30;
	/**
	 * Used by drawCompactStatusLine to size the value column, so changing it changes where status
	 * values get trimmed.
	 */
	private static final int LEFT_PANEL_WIDTH = 96;
	private static final int CENTER_PANEL_X = 110;
	private static final int CENTER_PANEL_Y = 30;
	private static final int CENTER_PANEL_WIDTH = 98;
	private static final int RIGHT_PANEL_X = 214;
	private static final int RIGHT_PANEL_Y = 30;
	private static final int RIGHT_PANEL_WIDTH = 106;
	private static final int TOP_PANEL_HEIGHT = 146;
	private static final int INVENTORY_PANEL_X = 12;
	private static final int INVENTORY_PANEL_Y = 184;
	private static final int INVENTORY_PANEL_WIDTH = 176;
	private static final int INVENTORY_PANEL_HEIGHT = 94;
	private static final int CONTROL_PANEL_X = 194;
	private static final int CONTROL_PANEL_Y = 184;
	private static final int CONTROL_PANEL_WIDTH = 126;
	private static final int CONTROL_PANEL_HEIGHT = 94;
	/**
	 * Grid origin relative to the panel; drawRuleGrid and findRuleSlot both compute slot positions
	 * from it and must stay in step.
	 */
	private static final int GRID_X = 123;
	private static final int GRID_Y = 50;
	/**
	 * Also sets the baseline of the page label, drawn 4 px lower between the two page buttons.
	 */
	private static final int PAGE_BUTTON_Y = 120;
	/**
	 * The inventory label is drawn here by hand because the constructor moves the built-in one
	 * off-screen.
	 */
	private static final int INVENTORY_LABEL_Y = 172;
	/**
	 * Absolute rule index across all pages, from 0 to 35, not a position within the page; it is
	 * sent as the ruleIndex of rule actions.
	 */
	private int selectedRule;
	/**
	 * Zero-based page number, kept between 0 and maxPage() by the page buttons.
	 */
	private int page;
	private class_342 tagField;
	private class_342 amountField;
	private class_4185 redstoneButton;
	private class_4185 filterModeButton;
	private class_4185 priorityDownButton;
	private class_4185 priorityUpButton;
	private class_4185 rateDownButton;
	private class_4185 rateUpButton;
	private class_4185 pageBackButton;
	private class_4185 pageForwardButton;
	private class_4185 ruleKindButton;
	private class_4185 matchComponentsButton;
	/**
	 * Cleared at the start of every render and filled by the grid or redstone drawing when the
	 * mouse is over them, then drawn last so it sits above everything.
	 */
	private List<class_2561> hoveredTooltip = List.of();
	/**
	 * True only while syncFieldsFromSelection writes into the tag field, so the field's change
	 * listener does not echo that write back to the server.
	 */
	private boolean syncingFields;

	public PokeNetBusScreen(PokeNetBusScreenHandler handler, class_1661 inventory, class_2561 title) {
		super(handler, inventory, title);
		// The panel size must be set before the setup method runs, because the centering there
		// reads it.
		this.field_2792 = WIDTH;
		this.field_2779 = HEIGHT;
		// Moves the vanilla inventory label off-screen; it is drawn manually in method_2388
		this.field_25270 = -1000;
	}

	@Override
	protected void method_25426() {
		super.method_25426();
		// Centers the panel; for example, a 480 px wide window gives a left edge of (480 - 326) /
		// 2 = 77.
		this.field_2776 = (this.field_22789 - this.field_2792) / 2;
		this.field_2800 = (this.field_22790 - this.field_2779) / 2;

		// Bus-wide actions send -1 as the rule index, and the int value carries the step, 0 for
		// cycles and -1 or +1 for the arrow buttons.
		this.redstoneButton = hideVanillaButton(this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> sendAction(BusActionPayload.ActionKind.CYCLE_REDSTONE, -1, 0, ""))
			.method_46434(this.field_2776 + 208, this.field_2800 + 206, 18, 18)
			.method_46431()));
		this.filterModeButton = hideVanillaButton(this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> sendAction(BusActionPayload.ActionKind.CYCLE_FILTER_MODE, -1, 0, ""))
			.method_46434(this.field_2776 + 232, this.field_2800 + 206, 74, 18)
			.method_46431()));
		this.priorityDownButton = hideVanillaButton(this.method_37063(class_4185.method_46430(class_2561.method_43470("-"), button -> sendAction(BusActionPayload.ActionKind.CHANGE_PRIORITY, -1, -1, ""))
			.method_46434(this.field_2776 + 250, this.field_2800 + 228, 18, 18)
			.method_46431()));
		this.priorityUpButton = hideVanillaButton(this.method_37063(class_4185.method_46430(class_2561.method_43470("+"), button -> sendAction(BusActionPayload.ActionKind.CHANGE_PRIORITY, -1, 1, ""))
			.method_46434(this.field_2776 + 288, this.field_2800 + 228, 18, 18)
			.method_46431()));
		this.rateDownButton = hideVanillaButton(this.method_37063(class_4185.method_46430(class_2561.method_43470("-"), button -> sendAction(BusActionPayload.ActionKind.CHANGE_TRANSFER_CAP, -1, -1, ""))
			.method_46434(this.field_2776 + 250, this.field_2800 + 250, 18, 18)
			.method_46431()));
		this.rateUpButton = hideVanillaButton(this.method_37063(class_4185.method_46430(class_2561.method_43470("+"), button -> sendAction(BusActionPayload.ActionKind.CHANGE_TRANSFER_CAP, -1, 1, ""))
			.method_46434(this.field_2776 + 288, this.field_2800 + 250, 18, 18)
			.method_46431()));
		// The page buttons act only locally: they clamp the page, pull the selection onto the new
		// page and refresh the tag text. For example, going back from page 2 with rule 20 selected
		// lands on page 1, and because 20 lies outside 9..17 the selection becomes 9.
		this.pageBackButton = hideVanillaButton(this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> {
			this.page = Math.max(0, this.page - 1);
			ensureSelectedRule();
			syncFieldsFromSelection();
		}).method_46434(this.field_2776 + 120, this.field_2800 + PAGE_BUTTON_Y, 18, 18).method_46431()));
		this.pageForwardButton = hideVanillaButton(this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> {
			this.page = Math.min(maxPage(), this.page + 1);
			ensureSelectedRule();
			syncFieldsFromSelection();
		}).method_46434(this.field_2776 + 190, this.field_2800 + PAGE_BUTTON_Y, 18, 18).method_46431()));
		// Unlike the bus-wide buttons, these two act on the currently selected rule index.
		this.ruleKindButton = hideVanillaButton(this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> sendAction(BusActionPayload.ActionKind.CYCLE_RULE_KIND, this.selectedRule, 0, ""))
			.method_46434(this.field_2776 + 220, this.field_2800 + 64, 94, 18)
			.method_46431()));
		this.matchComponentsButton = hideVanillaButton(this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> sendAction(BusActionPayload.ActionKind.TOGGLE_MATCH_COMPONENTS, this.selectedRule, 0, ""))
			.method_46434(this.field_2776 + 220, this.field_2800 + 124, 94, 18)
			.method_46431()));

		// The tag field accepts at most 60 characters.
		this.tagField = new class_342(this.field_22793, this.field_2776 + 220, this.field_2800 + 100, 94, 18, class_2561.method_43471("screen.pokenet.bus_tag"));
		this.tagField.method_1880(60);
		// Each change to the text sends the whole current value as a SET_RULE_TAG action, so
		// typing produces one payload per edit.
		this.tagField.method_1863(value -> {
			// Ignore changes made while copying the rule's tag into the field
			if (this.syncingFields) {
				return;
			}

			BusSnapshotPayload.RuleData rule = selectedRuleData();
			// selectedRuleKind() returns ITEM when there is no rule, so the null check and the
			// kind check together restrict sending to an existing tag rule.
			if (rule != null && selectedRuleKind() == BusFilterRuleKind.TAG) {
				sendAction(BusActionPayload.ActionKind.SET_RULE_TAG, this.selectedRule, 0, value);
			}
		});
		this.method_37063(this.tagField);

		this.amountField = new class_342(this.field_22793, this.field_2776, this.field_2800, 0, 0, class_2561.method_43473());
		this.amountField.field_22764 = false;

		// The selection is clamped first because updateDynamicControls reads the selected rule to
		// pick labels and visibility.
		ensureSelectedRule();
		updateDynamicControls();
	}

	@Override
	public void method_37432() {
		super.method_37432();
		// Running the refresh on every update lets labels, enabled flags and the tag text follow
		// snapshots as they arrive.
		updateDynamicControls();
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
		// Reset before the parent draws, since the background and foreground passes that the
		// parent runs are what set the tooltip.
		this.hoveredTooltip = List.of();
		super.method_25394(context, mouseX, mouseY, deltaTicks);
		if (!this.hoveredTooltip.isEmpty()) {
			context.method_51434(this.field_22793, this.hoveredTooltip, mouseX, mouseY);
		}
	}

	@Override
	protected void method_2389(class_332 context, float deltaTicks, int mouseX, int mouseY) {
		int left = this.field_2776;
		int top = this.field_2800;
		context.method_25290(PokeNetGuiSkin.BUS, left, top, 0.0F, 0.0F, this.field_2792, this.field_2779, this.field_2792, this.field_2779);
		drawRuleGrid(context, mouseX, mouseY);
		drawPlayerSlotFrames(context);
	}

	@Override
	protected void method_2388(class_332 context, int mouseX, int mouseY) {
		BusSnapshotPayload snapshot = this.field_2797.getSnapshot();
		// From here on, coordinates are relative to the panel origin, not the window.
		context.method_51439(this.field_22793, this.field_22785, 12, 10, 0xFFF8FAFC, false);
		context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.bus_status"), 18, 36, 0xFFBEE3F8, false);
		context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.bus_filters"), 116, 36, 0xFFBEE3F8, false);
		context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.bus_rule_editor"), 220, 36, 0xFFBEE3F8, false);

		int statusTop = 52;
		drawCompactStatusLine(context, "Network", snapshot.networkActive() ? "Connected" : "Missing", 18, statusTop, 46, snapshot.networkActive() ? 0xFF86EFAC : 0xFFFCA5A5);
		drawCompactStatusLine(context, "Target", snapshot.targetPresent() ? "Ready" : "Missing", 18, statusTop + 16, 46, snapshot.targetPresent() ? 0xFF86EFAC : 0xFFFCA5A5);
		// The state value starts at 42 instead of 46, leaving 96 - 42 - 10 = 44 px before it is
		// trimmed.
		drawCompactStatusLine(context, "State", class_2561.method_43471(BusInactiveReason.fromOrdinal(snapshot.inactiveReasonOrdinal()).translationKey()).getString(), 18, statusTop + 32, 42, statusColor(snapshot));
		drawCompactStatusLine(context, "Speed", snapshot.totalSpeed() + " (" + snapshot.activeSpeedModules() + ")", 18, statusTop + 48, 46, 0xFFEAB308);
		// Shows the smaller of the per-cycle budget and the transfer cap; a budget of 64 with a
		// cap of 16 shows 16.
		drawCompactStatusLine(context, "Budget", Integer.toString(Math.min(snapshot.itemBudgetPerCycle(), snapshot.transferCap())), 18, statusTop + 64, 46, 0xFF67E8F9);

		context.method_51433(this.field_22793, "Priority", 204, 233, 0xFF9FBAD1, false);
		context.method_51433(this.field_22793, Integer.toString(snapshot.priority()), 274, 233, 0xFFFFFFFF, false);
		context.method_51433(this.field_22793, "Rate", 204, 255, 0xFF9FBAD1, false);
		context.method_51433(this.field_22793, Integer.toString(snapshot.transferCap()), 274, 255, 0xFF67E8F9, false);

		// Page numbers are shown one-based; on the first page this reads 1 of maxPage() + 1 = 4.
		context.method_51439(this.field_22793, class_2561.method_43469("screen.pokenet.bus_page", page + 1, maxPage() + 1), 144, PAGE_BUTTON_Y + 4, 0xFFF8FAFC, false);
		drawSelectedRuleEditor(context, mouseX, mouseY);
		context.method_51439(this.field_22793, this.field_29347, 15, INVENTORY_LABEL_Y, 0xFFBEE3F8, false);
		// The button skins are painted after the editor text so they are drawn on top of it.
		drawButtonSkins(context, mouseX, mouseY, snapshot);
		drawRedstoneButton(context, mouseX, mouseY, snapshot);
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// A focused tag field gets the key first; otherwise the parent screen handles it.
		if (this.tagField.method_25370()) {
			// Swallow the inventory key so typing in the tag field does not close the screen
			if (this.field_22787 != null && this.field_22787.field_1690.field_1822.method_1417(keyCode, scanCode)) {
				return true;
			}
			// Editing keys the field consumes, such as deletion and cursor movement, stop here and
			// never reach the parent.
			if (this.tagField.method_25404(keyCode, scanCode, modifiers)) {
				return true;
			}
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean method_25400(char chr, int modifiers) {
		if (this.tagField.method_25370() && this.tagField.method_25400(chr, modifiers)) {
			return true;
		}
		return super.method_25400(chr, modifiers);
	}

	/**
	 * Grid clicks are handled before the parent, so a click on a rule slot never reaches the
	 * underlying slot handling.
	 */
	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		int slotIndex = findRuleSlot(mouseX, mouseY);
		if (slotIndex >= 0) {
			// Any mouse button selects the clicked slot, even when no action is sent.
			this.selectedRule = slotIndex;
			// A right click clears the rule. Any other button sets the rule from the cursor only
			// when the player's open handler holds a non-empty cursor stack; with an empty cursor
			// the click just selects.
			if (button == 1) {
				sendAction(BusActionPayload.ActionKind.CLEAR_RULE, slotIndex, 0, "");
			} else if (this.field_22787 != null && this.field_22787.field_1724 != null && !this.field_22787.field_1724.field_7512.method_34255().method_7960()) {
				sendAction(BusActionPayload.ActionKind.SET_RULE_FROM_CURSOR, slotIndex, 0, "");
			}
			syncFieldsFromSelection();
			return true;
		}
		return super.method_25402(mouseX, mouseY, button);
	}

	private void drawRuleGrid(class_332 context, int mouseX, int mouseY) {
		for (int visibleIndex = 0; visibleIndex < RULES_PER_PAGE; visibleIndex++) {
			// For example, page 1 at visible index 4 is rule 13, drawn at row 1, column 1, that is
			// 24 px right and 24 px down from the grid origin.
			int slotIndex = this.page * RULES_PER_PAGE + visibleIndex;
			int row = visibleIndex / GRID_COLUMNS;
			int column = visibleIndex % GRID_COLUMNS;
			int drawX = this.field_2776 + GRID_X + column * 24;
			int drawY = this.field_2800 + GRID_Y + row * 24;
			boolean selected = slotIndex == this.selectedRule;
			boolean hovered = isWithin(mouseX, mouseY, drawX, drawY, SLOT_SIZE, SLOT_SIZE);
			// Selection takes precedence over hover when choosing the border color.
			int border = selected ? 0xFFBFEA86 : hovered ? 0xFFF1E89D : 0xFF9FBAD1;
			context.method_25294(drawX, drawY, drawX + SLOT_SIZE, drawY + SLOT_SIZE, border);
			PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_SLOT_INNER, drawX + 1, drawY + 1, 18, 18);
			BusSnapshotPayload.RuleData rule = ruleData(slotIndex);
			if (rule != null) {
				// Item rules show their stack icon, while tag rules show a "#" only once a tag id
				// is set, so an empty rule of either kind leaves the slot blank.
				if (BusFilterRuleKind.fromOrdinal(rule.kindOrdinal()) == BusFilterRuleKind.ITEM) {
					class_1799 stack = ruleItem(rule);
					if (!stack.method_7960()) {
						context.method_51427(stack, drawX + 2, drawY + 2);
					}
				} else if (!rule.tagId().isBlank()) {
					context.method_51433(this.field_22793, "#", drawX + 7, drawY + 6, 0xFF67E8F9, false);
				}
				// Tooltips exist only for indices that have rule data in the snapshot.
				if (hovered) {
					this.hoveredTooltip = ruleTooltip(rule);
				}
			}
		}
	}

	/**
	 * Draws nothing when the selected index lies past the end of the snapshot's rule list.
	 */
	private void drawSelectedRuleEditor(class_332 context, int mouseX, int mouseY) {
		BusSnapshotPayload.RuleData rule = selectedRuleData();
		if (rule == null) {
			return;
		}

		BusFilterRuleKind kind = BusFilterRuleKind.fromOrdinal(rule.kindOrdinal());

		context.method_51439(this.field_22793, class_2561.method_43469("screen.pokenet.bus_rule_slot", this.selectedRule + 1), 220, 52, 0xFFF8FAFC, false);

		if (kind == BusFilterRuleKind.ITEM) {
			class_1799 stack = ruleItem(rule);
			context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.bus_item_rule"), 220, 92, 0xFF9FBAD1, false);
			// The foreground is already drawn relative to the panel, and drawGhostSlot adds its origin.
			drawGhostSlot(context, 220 - this.field_2776, 104 - this.field_2800);
			if (!stack.method_7960()) {
				context.method_51427(stack, 222, 106);
				// The item name is trimmed to 68 px so it fits to the right of the icon inside the
				// editor column.
				context.method_51439(this.field_22793, class_2561.method_43470(fit(stack.method_7964().getString(), 68)), 244, 112, 0xFFFFFFFF, false);
			} else {
				drawCenteredTrimmedText(context, class_2561.method_43471("screen.pokenet.bus_no_item").getString(), 220, 106, 94, 0xFF94A3B8);
			}
		} else {
			context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.bus_tag_rule"), 220, 92, 0xFF9FBAD1, false);
		}
	}

	private void updateDynamicControls() {
		BusSnapshotPayload snapshot = this.field_2797.getSnapshot();
		// The label stays empty because drawRedstoneButton paints an item icon instead.
		this.redstoneButton.method_25355(class_2561.method_43473());

		// Export buses label this button with their everything-or-filtered setting; other bus
		// kinds show their list mode.
		if (BusKind.fromOrdinal(snapshot.kindOrdinal()) == BusKind.EXPORT) {
			this.filterModeButton.method_25355(class_2561.method_43471(snapshot.exportEverything()
				? "screen.pokenet.bus_export_everything"
				: "screen.pokenet.bus_export_filtered"));
		} else {
			this.filterModeButton.method_25355(class_2561.method_43471(BusFilterListMode.fromOrdinal(snapshot.filterModeOrdinal()).translationKey()));
		}

		BusFilterRuleKind selectedKind = selectedRuleKind();
		this.ruleKindButton.method_25355(class_2561.method_43471(selectedKind.translationKey()));
		this.matchComponentsButton.method_25355(class_2561.method_43469(
			"screen.pokenet.bus_match_components",
			selectedRuleData() != null && selectedRuleData().matchComponents() ? "On" : "Off"
		));

		// With no rule selected the kind defaults to ITEM, so the tag field is hidden and not
		// editable, and the match-components button is shown.
		boolean tagRule = selectedKind == BusFilterRuleKind.TAG;
		this.tagField.field_22764 = tagRule;
		this.tagField.method_1888(tagRule);
		this.ruleKindButton.field_22764 = true;
		this.matchComponentsButton.field_22764 = selectedKind == BusFilterRuleKind.ITEM;

		// These flags disable clicks at the first and last page, and drawTextButton reads them to
		// pick the disabled colors.
		this.pageBackButton.field_22763 = this.page > 0;
		this.pageForwardButton.field_22763 = this.page < maxPage();

		// While the tag field has focus the user is typing, and a snapshot that lags behind the
		// typing must not overwrite the field.
		if (!this.tagField.method_25370()) {
			syncFieldsFromSelection();
		}
	}

	/**
	 * Does nothing when the selected index has no rule data, leaving the field text as it was.
	 */
	private void syncFieldsFromSelection() {
		BusSnapshotPayload.RuleData rule = selectedRuleData();
		if (rule == null) {
			return;
		}
		this.syncingFields = true;
		try {
			// This also runs every tick through updateDynamicControls while the field is not
			// focused, so the text is written only when it differs from the rule's tag. The flag is
			// cleared in finally, so a throwing write cannot leave the listener muted.
			if (selectedRuleKind() == BusFilterRuleKind.TAG && !this.tagField.method_1882().equals(rule.tagId())) {
				this.tagField.method_1852(rule.tagId());
			}
		} finally {
			this.syncingFields = false;
		}
	}

	/**
	 * First clamps the selection to 0..maxPage()*9+8, which is 0..35, and then, if it lies off the
	 * current page, moves it to the page's first slot. For example, on page 3 a selection of 5
	 * becomes 27.
	 */
	private void ensureSelectedRule() {
		this.selectedRule = Math.max(0, Math.min(this.selectedRule, maxPage() * RULES_PER_PAGE + RULES_PER_PAGE - 1));
		int min = this.page * RULES_PER_PAGE;
		int max = min + RULES_PER_PAGE - 1;
		if (this.selectedRule < min || this.selectedRule > max) {
			this.selectedRule = min;
		}
	}

	private int maxPage() {
		// The grid pages over a fixed 36 rule indices: (36 - 1) / 9 = 3, giving pages 0 to 3.
		return (36 - 1) / RULES_PER_PAGE;
	}

	/**
	 * Repeats the geometry of drawRuleGrid and returns the absolute rule index under the mouse, or
	 * -1 for the gaps and everything outside the grid.
	 */
	private int findRuleSlot(double mouseX, double mouseY) {
		for (int visibleIndex = 0; visibleIndex < RULES_PER_PAGE; visibleIndex++) {
			int row = visibleIndex / GRID_COLUMNS;
			int column = visibleIndex % GRID_COLUMNS;
			int drawX = this.field_2776 + GRID_X + column * 24;
			int drawY = this.field_2800 + GRID_Y + row * 24;
			if (isWithin(mouseX, mouseY, drawX, drawY, SLOT_SIZE, SLOT_SIZE)) {
				return this.page * RULES_PER_PAGE + visibleIndex;
			}
		}
		return -1;
	}

	private BusFilterRuleKind selectedRuleKind() {
		BusSnapshotPayload.RuleData rule = selectedRuleData();
		// Falls back to ITEM so the editor controls have a defined state when the selection has no
		// rule.
		return rule == null ? BusFilterRuleKind.ITEM : BusFilterRuleKind.fromOrdinal(rule.kindOrdinal());
	}

	private BusSnapshotPayload.@Nullable RuleData selectedRuleData() {
		return ruleData(this.selectedRule);
	}

	private BusSnapshotPayload.@Nullable RuleData ruleData(int index) {
		// The selection can range past the number of rules the snapshot carries, so out-of-range
		// indices yield null instead of throwing.
		return index >= 0 && index < this.field_2797.getSnapshot().rules().size() ? this.field_2797.getSnapshot().rules().get(index) : null;
	}

	private class_1799 ruleItem(BusSnapshotPayload.RuleData rule) {
		// Returns the empty stack when the rule carries no item data or there is no client world;
		// otherwise it rebuilds the stack from the item data through the world.
		if (rule.itemData() == null || this.field_22787 == null || this.field_22787.field_1687 == null) {
			return class_1799.field_8037;
		}
		return class_1799.method_57359(this.field_22787.field_1687.method_30349(), rule.itemData());
	}

	private List<class_2561> ruleTooltip(BusSnapshotPayload.RuleData rule) {
		List<class_2561> lines = new ArrayList<>();
		BusFilterRuleKind kind = BusFilterRuleKind.fromOrdinal(rule.kindOrdinal());
		if (kind == BusFilterRuleKind.ITEM) {
			class_1799 stack = ruleItem(rule);
			if (!stack.method_7960()) {
				lines.add(stack.method_7964());
			} else {
				lines.add(class_2561.method_43471("screen.pokenet.bus_empty_rule"));
			}
		} else {
			// A blank tag id still shows a lone "#", so the tooltip is never empty.
			lines.add(class_2561.method_43470(rule.tagId().isBlank() ? "#" : "#" + rule.tagId()));
		}
		// Only export buses have a target amount, so only they get this extra line.
		if (BusKind.fromOrdinal(this.field_2797.getSnapshot().kindOrdinal()) == BusKind.EXPORT) {
			lines.add(class_2561.method_43469("screen.pokenet.bus_target_amount_line", rule.targetAmount()).method_27692(class_124.field_1080));
		}
		return lines;
	}

	private void sendAction(BusActionPayload.ActionKind actionKind, int ruleIndex, int intValue, String stringValue) {
		// A null string is replaced with "" before the payload is built; the handler's field_7763
		// goes along with the action.
		ClientPlayNetworking.send(new BusActionPayload(this.field_2797.field_7763, actionKind.ordinal(), ruleIndex, intValue, stringValue == null ? "" : stringValue));
	}

	/**
	 * Layers an outer fill, an inner fill inset by 1 px and a 1 px accent line inset by 2 px, all
	 * placed relative to the panel origin.
	 */
	private void drawPanel(class_332 context, int x, int y, int width, int height) {
		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_PANEL_OUTER, this.field_2776 + x, this.field_2800 + y, width, height);
		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_PANEL_INNER, this.field_2776 + x + 1, this.field_2800 + y + 1, width - 2, height - 2);
		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_ACCENT, this.field_2776 + x + 2, this.field_2800 + y + 2, width - 4, 1);
	}

	/**
	 * The value column begins valueX px right of the label and is trimmed to LEFT_PANEL_WIDTH -
	 * valueX - 10; with valueX 46 that is 40 px.
	 */
	private void drawCompactStatusLine(class_332 context, String label, String value, int x, int y, int valueX, int valueColor) {
		context.method_51433(this.field_22793, label, x, y, 0xFF9FBAD1, false);
		context.method_51439(this.field_22793, class_2561.method_43470(fit(value, LEFT_PANEL_WIDTH - valueX - 10)), x + valueX, y, valueColor, false);
	}

	private void drawPlayerSlotFrames(class_332 context) {
		// Each frame starts 1 px up and left of the slot, so the 18 px frame surrounds the 16 px
		// slot area.
		for (class_1735 slot : this.field_2797.field_7761) {
			drawGhostSlot(context, slot.field_7873 - 1, slot.field_7872 - 1);
		}
	}

	/**
	 * Takes panel-relative coordinates and adds the panel origin itself, which is why foreground
	 * callers subtract the origin first.
	 */
	private void drawGhostSlot(class_332 context, int x, int y) {
		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_SLOT_OUTER, this.field_2776 + x, this.field_2800 + y, 18, 18);
		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_SLOT_INNER, this.field_2776 + x + 1, this.field_2800 + y + 1, 16, 16);
	}

	/**
	 * The redstone button is left out here because drawRedstoneButton paints it with an icon.
	 */
	private void drawButtonSkins(class_332 context, int mouseX, int mouseY, BusSnapshotPayload snapshot) {
		drawTextButton(context, this.filterModeButton, this.filterModeButton.method_25369(), mouseX, mouseY);
		drawTextButton(context, this.ruleKindButton, this.ruleKindButton.method_25369(), mouseX, mouseY);
		drawTextButton(context, this.matchComponentsButton, this.matchComponentsButton.method_25369(), mouseX, mouseY);
		drawTextButton(context, this.pageBackButton, class_2561.method_43470("<"), mouseX, mouseY);
		drawTextButton(context, this.pageForwardButton, class_2561.method_43470(">"), mouseX, mouseY);
		drawTextButton(context, this.priorityDownButton, class_2561.method_43470("-"), mouseX, mouseY);
		drawTextButton(context, this.priorityUpButton, class_2561.method_43470("+"), mouseX, mouseY);
		drawTextButton(context, this.rateDownButton, class_2561.method_43470("-"), mouseX, mouseY);
		drawTextButton(context, this.rateUpButton, class_2561.method_43470("+"), mouseX, mouseY);
	}

	private void drawTextButton(class_332 context, class_4185 button, class_2561 label, int mouseX, int mouseY) {
		// Foreground coordinates are relative to the screen origin
		int drawX = button.method_46426() - this.field_2776;
		int drawY = button.method_46427() - this.field_2800;
		boolean hovered = isWithin(mouseX, mouseY, button.method_46426(), button.method_46427(), button.method_25368(), button.method_25364());
		int border = hovered ? 0xFFF1E89D : 0xFF9FBAD1;
		context.method_25294(drawX, drawY, drawX + button.method_25368(), drawY + button.method_25364(), border);
		// Inactive buttons get a separate fill and a dimmer text color so a disabled page arrow
		// looks different.
		PokeNetGuiSkin.drawSolid(context, button.field_22763 ? PokeNetGuiSkin.BLUE_BUTTON_FILL : PokeNetGuiSkin.BLUE_BUTTON_FILL_DISABLED, drawX + 1, drawY + 1, button.method_25368() - 2, button.method_25364() - 2);
		// Centers the label: a 74 px button with 50 px of text starts it 12 px in; vertically it
		// assumes 8 px text, so an 18 px button gives (18 - 8) / 2 = 5.
		int textX = drawX + (button.method_25368() - this.field_22793.method_27525(label)) / 2;
		int textY = drawY + (button.method_25364() - 8) / 2;
		context.method_51439(this.field_22793, label, textX, textY, button.field_22763 ? 0xFFF8FAFC : 0xFF64748B, false);
	}

	private void drawRedstoneButton(class_332 context, int mouseX, int mouseY, BusSnapshotPayload snapshot) {
		int drawX = this.redstoneButton.method_46426() - this.field_2776;
		int drawY = this.redstoneButton.method_46427() - this.field_2800;
		boolean hovered = isWithin(mouseX, mouseY, this.redstoneButton.method_46426(), this.redstoneButton.method_46427(), this.redstoneButton.method_25368(), this.redstoneButton.method_25364());
		int border = hovered ? 0xFFF1E89D : 0xFF9FBAD1;
		context.method_25294(drawX, drawY, drawX + this.redstoneButton.method_25368(), drawY + this.redstoneButton.method_25364(), border);
		// Uses the panel fill instead of the button fill, so the icon sits on a plain background.
		PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_PANEL_INNER, drawX + 1, drawY + 1, this.redstoneButton.method_25368() - 2, this.redstoneButton.method_25364() - 2);
		BusRedstoneMode mode = BusRedstoneMode.fromOrdinal(snapshot.redstoneModeOrdinal());
		// Both signal modes share one icon, so the overlay below is the only visual difference
		// between them.
		class_1799 icon = switch (mode) {
			case ALWAYS -> new class_1799(class_1802.field_8725);
			case WITH_SIGNAL -> new class_1799(class_1802.field_8530);
			case WITHOUT_SIGNAL -> new class_1799(class_1802.field_8530);
		};
		context.method_51427(icon, drawX + 1, drawY + 1);
		// Dims the icon to distinguish the inverted mode
		if (mode == BusRedstoneMode.WITHOUT_SIGNAL) {
			PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_BG_OUTER, drawX + 1, drawY + 1, 16, 16);
		}
		if (hovered) {
			// The second tooltip line's key comes from the lowercased mode name, so WITH_SIGNAL
			// reads tooltip.pokenet.bus_redstone_mode_with_signal.
			this.hoveredTooltip = List.of(
				class_2561.method_43471(mode.translationKey()),
				class_2561.method_43471("tooltip.pokenet.bus_redstone_mode_" + mode.name().toLowerCase())
			);
		}
	}

	private void drawCenteredTrimmedText(class_332 context, String text, int x, int y, int width, int color) {
		String fitted = fit(text, width);
		// Math.max keeps the text from starting left of x when even the trimmed text is wider than
		// the box.
		int textX = x + Math.max(0, (width - this.field_22793.method_1727(fitted)) / 2);
		context.method_51433(this.field_22793, fitted, textX, y, color, false);
	}

	// Makes the vanilla button rendering invisible; the screen draws its own button skins
	private <T extends class_4185> T hideVanillaButton(T button) {
		// Only the alpha changes, so the buttons stay registered with their bounds and click
		// handlers, and the skin painters read those bounds.
		button.method_25350(0.0F);
		return button;
	}

	private int statusColor(BusSnapshotPayload snapshot) {
		// ACTIVE and NO_MATCH each have their own color, while every other reason shares the color
		// used for a missing network or target.
		return switch (BusInactiveReason.fromOrdinal(snapshot.inactiveReasonOrdinal())) {
			case ACTIVE -> 0xFF86EFAC;
			case NO_MATCH -> 0xFFFDE68A;
			default -> 0xFFFCA5A5;
		};
	}

	private boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
		// Half-open bounds: a box at x 10 with width 20 covers 10 up to but not including 30, so
		// neighboring boxes never both match one point.
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}

	/**
	 * Returns the text unchanged if it fits. Otherwise it drops one trailing character at a time
	 * until the text plus "..." fits, and when nothing fits it returns "..." alone, which can
	 * still be wider than maxWidth.
	 */
	private String fit(String text, int maxWidth) {
		if (this.field_22793.method_1727(text) <= maxWidth) {
			return text;
		}
		String trimmed = text;
		while (!trimmed.isEmpty() && this.field_22793.method_1727(trimmed + "...") > maxWidth) {
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		return trimmed + "...";
	}
}
