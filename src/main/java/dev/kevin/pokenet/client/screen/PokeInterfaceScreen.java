/*
 * Renders one network snapshot, read from field_2797.getSnapshot(), as a fixed 364×216 panel with
 * summary, connected-block and permission cards plus a player area whose layout depends on
 * ownerView. In owner view the player area holds two lists: the trustedPlayers list with clickable
 * permission and remove buttons, and a searchable availablePlayers list with add buttons.
 * Otherwise it holds a single read-only trustedPlayers list with permission chips. Clicks become
 * InterfaceActionPayload messages sent through ClientPlayNetworking, and the screen never edits
 * the snapshot itself. Drawing, hit testing, wheel and drag all read the same five scroll offsets,
 * so a clicked row resolves to the same entry that was drawn there.
 */
package dev.kevin.pokenet.client.screen;

import com.mojang.authlib.GameProfile;

import dev.kevin.pokenet.network.InterfaceActionPayload;
import dev.kevin.pokenet.network.InterfaceSnapshotPayload;
import dev.kevin.pokenet.network.NetworkPermission;
import dev.kevin.pokenet.registry.ModBlocks;
import dev.kevin.pokenet.screen.PokeInterfaceScreenHandler;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_465;
import net.minecraft.class_5481;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

import org.lwjgl.glfw.GLFW;

/**
 * All layout constants are relative to the panel origin (field_2776, field_2800). Each draw helper
 * either adds that origin itself or receives coordinates that already include it, and mouse
 * positions are converted into the same panel-relative space before hit tests.
 */
public final class PokeInterfaceScreen extends class_465<PokeInterfaceScreenHandler> {
    /**
     * Panel size. method_2389 passes these values as both the drawn region and the texture size,
     * so the INTERFACE texture is drawn once, covering the panel exactly.
     */
    private static final int WIDTH = 364;
    private static final int HEIGHT = 216;
    private static final int SCROLLBAR_WIDTH = 6;
    /**
     * Card rectangles. Each viewport is inset from its card: x+6, y+20, w-18, h-28. For the
     * summary card that gives x 18, y 50, 92×44. The right edge is 110, the scrollbar sits at
     * 112..118, and the card ends at 122.
     */
    private static final int SUMMARY_X = 12;
    private static final int SUMMARY_Y = 30;
    private static final int SUMMARY_W = 110;
    private static final int SUMMARY_H = 72;
    private static final int CONNECTED_X = 128;
    private static final int CONNECTED_Y = 30;
    private static final int CONNECTED_W = 110;
    private static final int CONNECTED_H = 72;
    private static final int PERMISSIONS_X = 244;
    private static final int PERMISSIONS_Y = 30;
    private static final int PERMISSIONS_W = 108;
    private static final int PERMISSIONS_H = 72;
    private static final int BOTTOM_X = 12;
    private static final int BOTTOM_Y = 108;
    private static final int BOTTOM_W = 340;
    private static final int BOTTOM_H = 96;
    /**
     * Owner-view list cards. trustedViewport becomes 22,128 at 184×66, which fits 3 rows of 20.
     * availableViewport becomes 228,148 at 106×46, which fits 2 rows because it starts 20 px lower
     * to leave room for the search field.
     */
    private static final int TRUSTED_X = 18;
    private static final int TRUSTED_Y = 124;
    private static final int TRUSTED_W = 198;
    private static final int TRUSTED_H = 74;
    private static final int AVAILABLE_X = 224;
    private static final int AVAILABLE_Y = 124;
    private static final int AVAILABLE_W = 120;
    private static final int AVAILABLE_H = 74;
    /**
     * Height of the search field placed at the top of the available card.
     */
    private static final int SEARCH_HEIGHT = 14;
    /**
     * Line pitch used when stepping through text lines in a clipped viewport.
     */
    private static final int TEXT_LINE_HEIGHT = 12;
    /**
     * Row pitch for all player lists. Row backgrounds are drawn ROW_HEIGHT-2 high, which leaves a
     * 2 px gap between rows.
     */
    private static final int ROW_HEIGHT = 20;
    /**
     * Connected-block tile size. The row pitch is ICON_TILE+6 = 34, so the 44 px connected
     * viewport shows exactly one grid row.
     */
    private static final int ICON_TILE = 28;
    /**
     * Columns in the connected grid. connectedScroll counts grid rows, so the first drawn entry
     * index is connectedScroll*ICON_COLUMNS.
     */
    private static final int ICON_COLUMNS = 2;
    /**
     * Edge length of the player-head icons drawn at the left of each row.
     */
    private static final int HEAD_SIZE = 16;
    /**
     * Edge length of button and chip squares. Neighbouring buttons are placed TOGGLE_SIZE+2 = 18
     * px apart.
     */
    private static final int TOGGLE_SIZE = 16;

    /**
     * Stays null until method_25426 runs, so every method that touches it checks for null first.
     */
    private class_342 searchField;
    /**
     * Scroll offsets. summaryScroll counts summary entries, connectedScroll counts grid rows, and
     * trustedScroll and availableScroll count player rows. permissionsScroll is always clamped to
     * 0. trustedScroll is shared by the owner and read-only trustedPlayers lists.
     */
    private int summaryScroll;
    private int connectedScroll;
    private int permissionsScroll;
    private int trustedScroll;
    private int availableScroll;
    /**
     * Set when a press lands on a scrollbar and cleared on release. While set, drag events move
     * that section's offset, and drawScrollbar paints its thumb in the active colour.
     */
    private ScrollSection draggingSection = ScrollSection.NONE;
    /**
     * Rebuilt every frame. method_25394 empties it, and draw helpers fill it through setTooltip,
     * so a tooltip shows only while something is hovered in the current frame.
     */
    private List<class_2561> hoveredTooltip = List.of();
    private int hoveredTooltipX;
    private int hoveredTooltipY;

    /**
     * Sets the panel size and pushes the inventory label far off-panel, as the existing comment
     * says.
     */
    public PokeInterfaceScreen(PokeInterfaceScreenHandler handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        this.field_2792 = WIDTH;
        this.field_2779 = HEIGHT;
        // Moves the player inventory label out of view
        this.field_25270 = -1000;
    }

    /**
     * Builds the search field and derives the panel origin. Everything else positions itself
     * relative to field_2776 and field_2800 set here.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        // The size is assigned again after the super call so the origin computed next uses this
        // panel's dimensions.
        this.field_2792 = WIDTH;
        this.field_2779 = HEIGHT;
        // Half the spare width and height on each side. These become the origin that every
        // panel-relative coordinate is offset by.
        this.field_2776 = (this.field_22789 - this.field_2792) / 2;
        this.field_2800 = (this.field_22790 - this.field_2779) / 2;

        // Placed at panel-relative (230,128) with width 104, inside the available card.
        // updateSearchFieldState repeats this placement every frame.
        this.searchField = new class_342(
                this.field_22793,
                this.field_2776 + AVAILABLE_X + 6,
                this.field_2800 + AVAILABLE_Y + 4,
                AVAILABLE_W - 16,
                SEARCH_HEIGHT,
                class_2561.method_43471("screen.pokenet.interface_search")
        );
        // Search text is limited to 48 characters.
        this.searchField.method_1880(48);
        this.searchField.method_1858(true);
        this.searchField.method_47404(class_2561.method_43471("screen.pokenet.interface_search"));
        // Any text change jumps the available list back to its first row, so the new filter
        // results start at the top. clampScrolls would only pull a too-large offset down to the
        // new maximum.
        this.searchField.method_1863(value -> this.availableScroll = 0);
        this.method_37063(this.searchField);
        // Syncs visibility and editability with ownerView, then clamps all offsets against the
        // snapshot that is present when the screen opens.
        this.updateSearchFieldState();
        this.clampScrolls();
    }

    /**
     * Tooltips are collected while the cards are drawn during the super call and painted only
     * afterwards. This keeps them above every card and item.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.hoveredTooltip = List.of();
        super.method_25394(context, mouseX, mouseY, delta);
        if (!this.hoveredTooltip.isEmpty()) {
            context.method_51434(this.field_22793, this.hoveredTooltip, hoveredTooltipX, hoveredTooltipY);
        }
    }

    /**
     * Draws the background texture, then the muted sub-panels behind the player lists.
     * drawSubPanel adds the origin itself.
     */
    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        int left = this.field_2776;
        int top = this.field_2800;
        context.method_25290(PokeNetGuiSkin.INTERFACE, left, top, 0.0f, 0.0f, this.field_2792, this.field_2779, this.field_2792, this.field_2779);
        if (this.field_2797.getSnapshot().ownerView()) {
            drawSubPanel(context, TRUSTED_X, TRUSTED_Y, TRUSTED_W, TRUSTED_H);
            drawSubPanel(context, AVAILABLE_X, AVAILABLE_Y, AVAILABLE_W, AVAILABLE_H);
        } else {
            // In read-only view one sub-panel spans both list cards: 198 + 120 + the 8 px gap + 2
            // = 328 px wide.
            drawSubPanel(context, TRUSTED_X, TRUSTED_Y, TRUSTED_W + AVAILABLE_W + (AVAILABLE_X - TRUSTED_X - TRUSTED_W) + 2, TRUSTED_H);
        }
    }

    /**
     * Everything drawn here uses panel-relative coordinates, so the mouse is converted to the same
     * space before hover tests.
     */
    @Override
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        InterfaceSnapshotPayload snapshot = this.field_2797.getSnapshot();
        int localMouseX = mouseX - this.field_2776;
        int localMouseY = mouseY - this.field_2800;
        // Layout and offsets are re-synced every frame before anything reads them. A snapshot that
        // shrinks a list or flips ownerView therefore never leaves an offset past the end of a
        // list.
        updateSearchFieldState();
        clampScrolls();

        context.method_51439(this.field_22793, this.field_22785, 12, 10, 0xFFF4FAFF, false);
        context.method_51439(this.field_22793, class_2561.method_43471(snapshot.ownerView() ? "screen.pokenet.interface_admin" : "screen.pokenet.interface_read_only"),
                248, 10, 0xFFBEE3F8, false);

        drawCardHeader(context, SUMMARY_X, SUMMARY_Y, class_2561.method_43471("screen.pokenet.interface_summary"));
        drawCardHeader(context, CONNECTED_X, CONNECTED_Y, class_2561.method_43471("screen.pokenet.interface_connected"));
        // The permission card title changes with the view: the owner sees the network's
        // permissions, and other viewers see their own.
        drawCardHeader(context, PERMISSIONS_X, PERMISSIONS_Y, class_2561.method_43471(snapshot.ownerView() ? "screen.pokenet.interface_permissions" : "screen.pokenet.interface_your_permissions"));

        drawSummaryCard(context);
        drawConnectedCard(context, localMouseX, localMouseY);
        drawPermissionsCard(context);

        // Owner view draws both editable lists. Other viewers get only the trustedPlayers list
        // with non-clickable chips.
        if (snapshot.ownerView()) {
            context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.interface_trusted_players"), TRUSTED_X, TRUSTED_Y - 12, 0xFFF8FAFC, false);
            context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.interface_available_players"), AVAILABLE_X, AVAILABLE_Y - 12, 0xFFF8FAFC, false);
            drawTrustedPlayers(context, localMouseX, localMouseY);
            drawAvailablePlayers(context, localMouseX, localMouseY);
        } else {
            context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.interface_trusted_players"), TRUSTED_X, TRUSTED_Y - 12, 0xFFF8FAFC, false);
            drawReadOnlyPlayers(context, localMouseX, localMouseY);
        }
    }

    /**
     * Click routing runs in a fixed order: search field first, then scrollbars, then owner-view
     * buttons, then super. An earlier match consumes the click, so a button under a scrollbar
     * strip is never reached.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (this.searchField != null && this.searchField.method_25405(mouseX, mouseY)) {
            this.searchField.method_25365(true);
            this.method_25395(this.searchField);
            this.searchField.method_25402(mouseX, mouseY, button);
            return true;
        }
        double localX = mouseX - this.field_2776;
        double localY = mouseY - this.field_2800;
        if (this.searchField != null) {
            // Any click outside the search field removes its focus, so typing stops going to the
            // search field.
            this.searchField.method_25365(false);
        }

        // Pressing on a scrollbar starts a drag and immediately jumps the thumb under the cursor.
        // The click is consumed even when that list cannot scroll.
        this.draggingSection = findScrollbarTarget(localX, localY);
        if (this.draggingSection != ScrollSection.NONE) {
            updateScrollFromDrag(this.draggingSection, localY);
            return true;
        }

        // Buttons react only in owner view. The read-only chips are drawn and hovered but never
        // hit-tested.
        if (this.field_2797.getSnapshot().ownerView()) {
            if (handleTrustedClick(localX, localY)) {
                return true;
            }
            if (handleAvailableClick(localX, localY)) {
                return true;
            }
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // While the search field is focused, typed characters go only to it.
        if (this.searchField != null && this.searchField.method_25370()) {
            return this.searchField.method_25400(chr, modifiers);
        }
        return super.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // While the search field is focused, every key goes to it and nothing reaches super.
        if (this.searchField != null && this.searchField.method_25370()) {
            // Escape only unfocuses the search box and is consumed, so it does not reach super
            // while the box has focus.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                this.searchField.method_25365(false);
                return true;
            }
            return this.searchField.method_25404(keyCode, scanCode, modifiers);
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any release ends a scrollbar drag, whichever button was released.
        this.draggingSection = ScrollSection.NONE;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (this.draggingSection != ScrollSection.NONE) {
            // The drag position is converted to panel-relative y, the same space
            // findScrollbarTarget used when the drag began.
            updateScrollFromDrag(this.draggingSection, mouseY - this.field_2800);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        double localX = mouseX - this.field_2776;
        double localY = mouseY - this.field_2800;
        // The wheel moves one row per event whatever its magnitude. A positive vertical amount
        // gives -1, moving toward the top.
        int delta = (int) -Math.signum(verticalAmount);
        // Purely horizontal scrolling is passed straight through.
        if (delta == 0) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        // The scrolled section is chosen by what lies under the cursor: a viewport or its
        // scrollbar strip.
        ScrollSection section = findScrollableSection(localX, localY);
        if (section != ScrollSection.NONE) {
            adjustScroll(section, delta);
            return true;
        }

        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Re-syncs the search field and clamps offsets against the current snapshot. These are the
     * same two steps method_2388 performs every frame.
     */
    public void markDirty() {
        updateSearchFieldState();
        clampScrolls();
    }

    /**
     * Draws the clipped summary as label and value pairs, with each entry taking 22 px.
     */
    private void drawSummaryCard(class_332 context) {
        Rect viewport = summaryViewport();
        List<SummaryEntry> entries = summaryEntries();
        int rowHeight = 22;
        // 44/22 gives 2 visible entries. With 12 summary entries the largest offset is 10.
        int visibleRows = Math.max(1, viewport.height() / rowHeight);
        // Re-clamps locally, so even a stale summaryScroll can never start past the last full
        // page.
        int start = Math.min(summaryScroll, Math.max(0, entries.size() - visibleRows));

        // Clip bounds are passed in screen space by adding the origin. The clip is closed by
        // method_44380 after the loop.
        context.method_44379(this.field_2776 + viewport.x, this.field_2800 + viewport.y, this.field_2776 + viewport.right(), this.field_2800 + viewport.bottom());
        for (int row = 0; row < visibleRows; row++) {
            int index = start + row;
            if (index >= entries.size()) {
                break;
            }
            SummaryEntry entry = entries.get(index);
            int drawY = viewport.y + row * rowHeight;
            context.method_51439(this.field_22793, entry.label(), viewport.x, drawY, 0xFF9FBAD1, false);
            // The value is shortened to the viewport width minus 4, which is 88 px, and ends in
            // "..." when cut.
            context.method_51439(this.field_22793, class_2561.method_43470(fit(entry.value(), viewport.width() - 4)), viewport.x, drawY + 10, entry.valueColor(), false);
        }
        context.method_44380();

        drawScrollbar(context, ScrollSection.SUMMARY, viewport.right() + 2, viewport.y, viewport.height(), summaryScroll, maxSummaryScroll());
    }

    /**
     * Draws the connected-block grid as 2 columns of tiles, with a count badge and a hover tooltip
     * on each tile.
     */
    private void drawConnectedCard(class_332 context, int mouseX, int mouseY) {
        Rect viewport = connectedViewport();
        int rowHeight = ICON_TILE + 6;
        int visibleRows = Math.max(1, viewport.height() / rowHeight);
        int maxScroll = maxConnectedScroll();
        // connectedScroll counts rows, so an offset of 1 starts at entry 2 and shows entries 2 and
        // 3.
        int startIndex = connectedScroll * ICON_COLUMNS;

        context.method_44379(this.field_2776 + viewport.x, this.field_2800 + viewport.y, this.field_2776 + viewport.right(), this.field_2800 + viewport.bottom());
        for (int visibleRow = 0; visibleRow < visibleRows; visibleRow++) {
            int drawY = viewport.y + visibleRow * rowHeight;
            for (int column = 0; column < ICON_COLUMNS; column++) {
                int index = startIndex + visibleRow * ICON_COLUMNS + column;
                // An odd number of entries leaves the last row's second cell empty, so the loop
                // skips that cell and carries on.
                if (index >= this.field_2797.getSnapshot().connectedBlocks().size()) {
                    continue;
                }

                InterfaceSnapshotPayload.ConnectedBlockEntry entry = this.field_2797.getSnapshot().connectedBlocks().get(index);
                // Column stride is (92-4)/2 = 44 px, so the second tile starts 44 px right of the
                // first.
                int drawX = viewport.x + column * ((viewport.width() - 4) / ICON_COLUMNS);
                boolean hovered = isWithin(mouseX, mouseY, drawX, drawY, ICON_TILE, ICON_TILE);
                // The tile frame extends 2 px beyond the 28 px icon area on every side.
                PokeNetGuiSkin.drawSolid(context, hovered ? PokeNetGuiSkin.BLUE_HEADER : PokeNetGuiSkin.BLUE_PANEL_MUTED_OUTER, drawX - 2, drawY - 2, ICON_TILE + 4, ICON_TILE + 4);
                // Ids missing from connectedBlockStack still get a frame and a tooltip. The icon
                // is drawn only when method_7960 is false.
                class_1799 stack = connectedBlockStack(entry.id());
                if (!stack.method_7960()) {
                    context.method_51427(stack, drawX + 6, drawY + 6);
                }

                // A badge is drawn only for counts above 1, so single blocks show just the icon.
                if (entry.count() > 1) {
                    // Lifts the count badge above the rendered item
                    context.method_51448().method_22903();
                    // Raises the badge by 200 on the z axis so it is not hidden under the item
                    // icon drawn just before.
                    context.method_51448().method_46416(0.0f, 0.0f, 200.0f);
                    drawBadge(context, drawX + 14, drawY + 16, String.valueOf(entry.count()));
                    context.method_51448().method_22909();
                }

                if (hovered) {
                    // The tooltip text is the display name plus " xN" when the count exceeds 1,
                    // for example "Cable x12".
                    setTooltip(mouseX, mouseY, class_2561.method_43470(entry.displayName() + (entry.count() > 1 ? " x" + entry.count() : "")));
                }
            }
        }
        context.method_44380();

        drawScrollbar(context, ScrollSection.CONNECTED, viewport.right() + 2, viewport.y, viewport.height(), connectedScroll, maxScroll);
    }

    private void drawPermissionsCard(class_332 context) {
        Rect viewport = permissionsViewport();
        InterfaceSnapshotPayload snapshot = this.field_2797.getSnapshot();
        int drawY = viewport.y;
        drawPermissionState(context, class_2561.method_43471("screen.pokenet.permission_terminal"), snapshot.terminalAccess(), viewport.x, drawY);
        drawPermissionState(context, class_2561.method_43471("screen.pokenet.permission_break"), snapshot.breakAccess(), viewport.x, drawY + 12);
        drawPermissionState(context, class_2561.method_43471("screen.pokenet.permission_build"), snapshot.buildAccess(), viewport.x, drawY + 24);
        drawPermissionState(context, class_2561.method_43471("screen.pokenet.permission_module"), snapshot.moduleAccess(), viewport.x, drawY + 36);
    }

    /**
     * trustedScroll is used without a local clamp. That relies on method_2388 having called
     * clampScrolls earlier in the same frame.
     */
    private void drawTrustedPlayers(class_332 context, int mouseX, int mouseY) {
        Rect viewport = trustedViewport();
        int visibleRows = Math.max(1, viewport.height() / ROW_HEIGHT);
        List<InterfaceSnapshotPayload.PlayerPermissionEntry> entries = this.field_2797.getSnapshot().trustedPlayers();

        context.method_44379(this.field_2776 + viewport.x, this.field_2800 + viewport.y, this.field_2776 + viewport.right(), this.field_2800 + viewport.bottom());
        for (int row = 0; row < visibleRows; row++) {
            int index = trustedScroll + row;
            if (index >= entries.size()) {
                break;
            }
            drawTrustedRow(context, mouseX, mouseY, entries.get(index), viewport.y + row * ROW_HEIGHT);
        }
        context.method_44380();

        drawScrollbar(context, ScrollSection.TRUSTED, viewport.right() + 2, viewport.y, viewport.height(), trustedScroll, maxTrustedScroll());
    }

    /**
     * Uses the same filtered list that handleAvailableClick rebuilds, so row n on screen and row n
     * on click refer to the same player as long as the query has not changed in between.
     */
    private void drawAvailablePlayers(class_332 context, int mouseX, int mouseY) {
        Rect viewport = availableViewport();
        int visibleRows = Math.max(1, viewport.height() / ROW_HEIGHT);
        List<InterfaceSnapshotPayload.AvailablePlayerEntry> entries = filteredAvailablePlayers();

        context.method_44379(this.field_2776 + viewport.x, this.field_2800 + viewport.y, this.field_2776 + viewport.right(), this.field_2800 + viewport.bottom());
        for (int row = 0; row < visibleRows; row++) {
            int index = availableScroll + row;
            if (index >= entries.size()) {
                break;
            }
            drawAvailableRow(context, mouseX, mouseY, entries.get(index), viewport.y + row * ROW_HEIGHT);
        }
        context.method_44380();

        drawScrollbar(context, ScrollSection.AVAILABLE, viewport.right() + 2, viewport.y, viewport.height(), availableScroll, maxAvailableScroll());
    }

    /**
     * Read-only view of the trustedPlayers list. It shares trustedScroll and ScrollSection.TRUSTED
     * with the owner list, while maxTrustedScroll and viewportFor switch to the wider viewport.
     */
    private void drawReadOnlyPlayers(class_332 context, int mouseX, int mouseY) {
        Rect viewport = readOnlyViewport();
        List<InterfaceSnapshotPayload.PlayerPermissionEntry> entries = this.field_2797.getSnapshot().trustedPlayers();
        int visibleRows = Math.max(1, viewport.height() / ROW_HEIGHT);

        context.method_44379(this.field_2776 + viewport.x, this.field_2800 + viewport.y, this.field_2776 + viewport.right(), this.field_2800 + viewport.bottom());
        for (int row = 0; row < visibleRows; row++) {
            int index = trustedScroll + row;
            if (index >= entries.size()) {
                break;
            }
            drawReadOnlyPlayerRow(context, mouseX, mouseY, entries.get(index), viewport.y + row * ROW_HEIGHT);
        }
        // An empty list shows a placeholder message instead of leaving the panel blank.
        if (entries.isEmpty()) {
            context.method_51439(this.field_22793, class_2561.method_43471("screen.pokenet.interface_no_shared_players"), viewport.x, viewport.y + 4, 0xFF94A3B8, false);
        }
        context.method_44380();

        drawScrollbar(context, ScrollSection.TRUSTED, viewport.right() + 2, viewport.y, viewport.height(), trustedScroll, maxTrustedScroll());
    }

    /**
     * The row shows a head and then five squares at x 52, 70, 88, 106 and 128. The first four are
     * T/K/B/M toggles and the last is the red X remove button. handleTrustedClick hit-tests
     * exactly these positions, so moving one here means moving it there too. The name appears only
     * as the head tooltip.
     */
    private void drawTrustedRow(class_332 context, int mouseX, int mouseY, InterfaceSnapshotPayload.PlayerPermissionEntry entry, int drawY) {
        PokeNetGuiSkin.drawSolid(context, isWithin(mouseX, mouseY, TRUSTED_X + 2, drawY, TRUSTED_W - 10, ROW_HEIGHT - 2)
                ? PokeNetGuiSkin.BLUE_HEADER : PokeNetGuiSkin.BLUE_PANEL_MUTED_OUTER, TRUSTED_X + 2, drawY, TRUSTED_W - 10, ROW_HEIGHT - 2);
        drawPlayerHead(context, entry.playerUuid(), entry.playerName(), TRUSTED_X + 6, drawY + 1, HEAD_SIZE);
        if (isWithin(mouseX, mouseY, TRUSTED_X + 6, drawY + 1, HEAD_SIZE, HEAD_SIZE)) {
            setTooltip(mouseX, mouseY, class_2561.method_43470(entry.playerName()));
        }

        int buttonX = TRUSTED_X + 34;
        drawPermissionButton(context, mouseX, mouseY, buttonX, drawY + 1, "T", entry.terminalAccess(), entry.playerName(), NetworkPermission.TERMINAL_ACCESS);
        drawPermissionButton(context, mouseX, mouseY, buttonX + TOGGLE_SIZE + 2, drawY + 1, "K", entry.breakAccess(), entry.playerName(), NetworkPermission.BREAK_ACCESS);
        drawPermissionButton(context, mouseX, mouseY, buttonX + (TOGGLE_SIZE + 2) * 2, drawY + 1, "B", entry.buildAccess(), entry.playerName(), NetworkPermission.BUILD_ACCESS);
        drawPermissionButton(context, mouseX, mouseY, buttonX + (TOGGLE_SIZE + 2) * 3, drawY + 1, "M", entry.moduleAccess(), entry.playerName(), NetworkPermission.MODULE_ACCESS);

        drawActionButton(context, mouseX, mouseY, buttonX + (TOGGLE_SIZE + 2) * 4 + 4, drawY + 1, "X", 0xFFEF4444,
                class_2561.method_43469("tooltip.pokenet.interface_remove_player", entry.playerName()));
    }

    /**
     * The name is shortened to 68 px starting at x+26, and the "+" square sits at x 316. Clicking
     * anywhere on the row adds the player, not only the "+" square.
     */
    private void drawAvailableRow(class_332 context, int mouseX, int mouseY, InterfaceSnapshotPayload.AvailablePlayerEntry entry, int drawY) {
        PokeNetGuiSkin.drawSolid(context, isWithin(mouseX, mouseY, AVAILABLE_X + 2, drawY, AVAILABLE_W - 10, ROW_HEIGHT - 2)
                ? PokeNetGuiSkin.BLUE_HEADER : PokeNetGuiSkin.BLUE_PANEL_MUTED_OUTER, AVAILABLE_X + 2, drawY, AVAILABLE_W - 10, ROW_HEIGHT - 2);
        drawPlayerHead(context, entry.playerUuid(), entry.playerName(), AVAILABLE_X + 6, drawY + 1, HEAD_SIZE);
        if (isWithin(mouseX, mouseY, AVAILABLE_X + 6, drawY + 1, HEAD_SIZE, HEAD_SIZE)) {
            setTooltip(mouseX, mouseY, class_2561.method_43470(entry.playerName()));
        }

        String visibleName = fit(entry.playerName(), 68);
        context.method_51433(this.field_22793, visibleName, AVAILABLE_X + 26, drawY + 5, 0xFFF8FAFC, false);
        drawActionButton(context, mouseX, mouseY, AVAILABLE_X + AVAILABLE_W - 28, drawY + 1, "+", 0xFF22C55E,
                class_2561.method_43469("tooltip.pokenet.interface_add_player", entry.playerName()));
    }

    /**
     * With rowLeft 24 and rowWidth 314, the chips start at 266, right-aligned. The name gets
     * 266-50-4 = 212 px before "..." is applied.
     */
    private void drawReadOnlyPlayerRow(class_332 context, int mouseX, int mouseY, InterfaceSnapshotPayload.PlayerPermissionEntry entry, int drawY) {
        Rect viewport = readOnlyViewport();
        int rowLeft = viewport.x + 2;
        int rowWidth = viewport.width() - 4;
        PokeNetGuiSkin.drawSolid(context, isWithin(mouseX, mouseY, rowLeft, drawY, rowWidth, ROW_HEIGHT - 2)
                ? PokeNetGuiSkin.BLUE_HEADER : PokeNetGuiSkin.BLUE_PANEL_MUTED_OUTER, rowLeft, drawY, rowWidth, ROW_HEIGHT - 2);
        drawPlayerHead(context, entry.playerUuid(), entry.playerName(), rowLeft + 4, drawY + 1, HEAD_SIZE);
        if (isWithin(mouseX, mouseY, rowLeft + 4, drawY + 1, HEAD_SIZE, HEAD_SIZE)) {
            setTooltip(mouseX, mouseY, class_2561.method_43470(entry.playerName()));
        }

        int chipsStart = rowLeft + rowWidth - (4 * (TOGGLE_SIZE + 2));
        String visibleName = fit(entry.playerName(), chipsStart - (rowLeft + 26) - 4);
        context.method_51433(this.field_22793, visibleName, rowLeft + 26, drawY + 5, 0xFFF8FAFC, false);
        drawPermissionChip(context, mouseX, mouseY, chipsStart, drawY + 1, "T", entry.terminalAccess(), entry.playerName(), NetworkPermission.TERMINAL_ACCESS);
        drawPermissionChip(context, mouseX, mouseY, chipsStart + TOGGLE_SIZE + 2, drawY + 1, "K", entry.breakAccess(), entry.playerName(), NetworkPermission.BREAK_ACCESS);
        drawPermissionChip(context, mouseX, mouseY, chipsStart + (TOGGLE_SIZE + 2) * 2, drawY + 1, "B", entry.buildAccess(), entry.playerName(), NetworkPermission.BUILD_ACCESS);
        drawPermissionChip(context, mouseX, mouseY, chipsStart + (TOGGLE_SIZE + 2) * 3, drawY + 1, "M", entry.moduleAccess(), entry.playerName(), NetworkPermission.MODULE_ACCESS);
    }

    private void drawScrollableTextLines(class_332 context, List<class_5481> lines, Rect viewport, int scroll) {
        int visibleLines = Math.max(1, viewport.height() / TEXT_LINE_HEIGHT);
        int start = Math.min(scroll, Math.max(0, lines.size() - visibleLines));
        context.method_44379(this.field_2776 + viewport.x, this.field_2800 + viewport.y, this.field_2776 + viewport.right(), this.field_2800 + viewport.bottom());
        for (int line = 0; line < visibleLines; line++) {
            int index = start + line;
            if (index >= lines.size()) {
                break;
            }
            context.method_51430(this.field_22793, lines.get(index), viewport.x, viewport.y + line * TEXT_LINE_HEIGHT, 0xFFF8FAFC, false);
        }
        context.method_44380();
    }

    /**
     * Builds a profile from the UUID string and name and asks the client for its textures before
     * drawing the head. A string that UUID.fromString rejects throws IllegalArgumentException and
     * is caught.
     */
    private void drawPlayerHead(class_332 context, String playerUuid, String playerName, int x, int y, int size) {
        try {
            GameProfile profile = new GameProfile(UUID.fromString(playerUuid), playerName);
            class_8685 textures = class_310.method_1551().method_1582().method_52862(profile);
            class_7532.method_44443(context, textures.comp_1626(), x, y, size);
        } catch (IllegalArgumentException ignored) {
            // Malformed UUID: the head is skipped
        }
    }

    /**
     * The button is green when the permission is on and slate when it is off. The tooltip names
     * the player, the permission and its current state, so a click toggles away from the state
     * shown.
     */
    private void drawPermissionButton(class_332 context, int mouseX, int mouseY, int x, int y, String label, boolean enabled, String playerName, NetworkPermission permission) {
        int color = enabled ? 0xFF16A34A : 0xFF475569;
        drawActionButton(context, mouseX, mouseY, x, y, label, color,
                class_2561.method_43469("tooltip.pokenet.interface_permission_toggle", playerName, permissionName(permission), enabled ? class_2561.method_43471("screen.pokenet.permission_enabled") : class_2561.method_43471("screen.pokenet.permission_disabled")));
    }

    /**
     * Shared square button. Its fill lightens on hover, and its outline carries the accent colour.
     * The label is centred by measured width: a 5 px label gives x + (16-5)/2 = x+5.
     */
    private void drawActionButton(class_332 context, int mouseX, int mouseY, int x, int y, String label, int accentColor, class_2561 tooltip) {
        boolean hovered = isWithin(mouseX, mouseY, x, y, TOGGLE_SIZE, TOGGLE_SIZE);
        PokeNetGuiSkin.drawSolid(context, hovered ? PokeNetGuiSkin.BLUE_PANEL_INNER : PokeNetGuiSkin.BLUE_PANEL_OUTER, x, y, TOGGLE_SIZE, TOGGLE_SIZE);
        context.method_49601(x, y, TOGGLE_SIZE, TOGGLE_SIZE, accentColor);
        int textX = x + (TOGGLE_SIZE - this.field_22793.method_1727(label)) / 2;
        context.method_51433(this.field_22793, label, textX, y + 4, 0xFFF8FAFC, false);
        if (hovered) {
            setTooltip(mouseX, mouseY, tooltip);
        }
    }

    private void drawPermissionState(class_332 context, class_2561 label, boolean enabled, int x, int y) {
        context.method_51439(this.field_22793, label, x, y, enabled ? 0xFF86EFAC : 0xFFFCA5A5, false);
    }

    /**
     * Looks like drawPermissionButton but never changes its fill on hover, and dims the label when
     * the permission is off. Nothing routes clicks to these chips.
     */
    private void drawPermissionChip(class_332 context, int mouseX, int mouseY, int x, int y, String label, boolean enabled, String playerName, NetworkPermission permission) {
        int accentColor = enabled ? 0xFF16A34A : 0xFF475569;
        PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_PANEL_OUTER, x, y, TOGGLE_SIZE, TOGGLE_SIZE);
        context.method_49601(x, y, TOGGLE_SIZE, TOGGLE_SIZE, accentColor);
        int textX = x + (TOGGLE_SIZE - this.field_22793.method_1727(label)) / 2;
        context.method_51433(this.field_22793, label, textX, y + 4, enabled ? 0xFFF8FAFC : 0xFF94A3B8, false);
        if (isWithin(mouseX, mouseY, x, y, TOGGLE_SIZE, TOGGLE_SIZE)) {
            setTooltip(mouseX, mouseY, class_2561.method_43469("tooltip.pokenet.interface_permission_toggle", playerName, permissionName(permission), enabled ? class_2561.method_43471("screen.pokenet.permission_enabled") : class_2561.method_43471("screen.pokenet.permission_disabled")));
        }
    }

    /**
     * The badge is at least 10 px wide, otherwise text width + 4, so a 9 px value gives 13. The
     * text is drawn at 0.75 scale, offset 2 px into the badge, inside its own push/pop so the
     * scale does not leak into later drawing.
     */
    private void drawBadge(class_332 context, int x, int y, String value) {
        int width = Math.max(10, this.field_22793.method_1727(value) + 4);
        PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_PANEL_OUTER, x, y, width, 10);
        context.method_49601(x, y, width, 10, 0xFF67E8F9);
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + 2, y + 2, 0.0f);
        context.method_51448().method_22905(0.75f, 0.75f, 1.0f);
        context.method_51433(this.field_22793, value, 0, 0, 0xFFF8FAFC, false);
        context.method_51448().method_22909();
    }

    private void drawPanel(class_332 context, int x, int y, int width, int height) {
        PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_PANEL_OUTER, this.field_2776 + x, this.field_2800 + y, width, height);
        PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_PANEL_INNER, this.field_2776 + x + 1, this.field_2800 + y + 1, width - 2, height - 2);
        PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_ACCENT, this.field_2776 + x + 2, this.field_2800 + y + 2, width - 4, 1);
    }

    /**
     * Takes panel-relative coordinates and adds the origin, unlike drawSolid calls made from
     * method_2388, which run in panel space.
     */
    private void drawSubPanel(class_332 context, int x, int y, int width, int height) {
        PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_PANEL_MUTED_OUTER, this.field_2776 + x, this.field_2800 + y, width, height);
        PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_PANEL_MUTED_INNER, this.field_2776 + x + 1, this.field_2800 + y + 1, width - 2, height - 2);
    }

    /**
     * Titles sit 6 px in from the card's top-left corner.
     */
    private void drawCardHeader(class_332 context, int x, int y, class_2561 title) {
        context.method_51439(this.field_22793, title, x + 6, y + 6, 0xFFF8FAFC, false);
    }

    /**
     * The track always spans the viewport height. With nothing to scroll, the whole track is
     * filled with the active thumb colour.
     */
    private void drawScrollbar(class_332 context, ScrollSection section, int x, int y, int height, int scroll, int maxScroll) {
        PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_SCROLLBAR_TRACK, x, y, SCROLLBAR_WIDTH, height);
        if (maxScroll <= 0) {
            PokeNetGuiSkin.drawSolid(context, PokeNetGuiSkin.BLUE_SCROLLBAR_THUMB_ACTIVE, x + 1, y + 1, SCROLLBAR_WIDTH - 2, height - 2);
            return;
        }
        // The thumb shrinks as the range grows but never below 12 px. For the summary, 44/(10+2) =
        // 3 gives 12, travel is 32, and offset 5 puts the thumb at y + round(0.5*32) = y+16.
        int thumbHeight = Math.max(12, height / (maxScroll + 2));
        int travel = Math.max(1, height - thumbHeight);
        int thumbY = y + Math.round((scroll / (float) maxScroll) * travel);
        boolean hovered = this.draggingSection == section;
        PokeNetGuiSkin.drawSolid(context, hovered ? PokeNetGuiSkin.BLUE_SCROLLBAR_THUMB_ACTIVE : PokeNetGuiSkin.BLUE_SCROLLBAR_THUMB, x + 1, thumbY, SCROLLBAR_WIDTH - 2, thumbHeight);
    }

    /**
     * Rebuilds the same row layout as drawTrustedRow and reports true only when a press hits one
     * of the five squares. The first four send TOGGLE_PERMISSION with the NetworkPermission
     * ordinal, and the X sends REMOVE_PLAYER with -1.
     */
    private boolean handleTrustedClick(double localX, double localY) {
        List<InterfaceSnapshotPayload.PlayerPermissionEntry> entries = this.field_2797.getSnapshot().trustedPlayers();
        Rect viewport = trustedViewport();
        int visibleRows = Math.max(1, viewport.height() / ROW_HEIGHT);
        for (int row = 0; row < visibleRows; row++) {
            int index = trustedScroll + row;
            if (index >= entries.size()) {
                break;
            }
            InterfaceSnapshotPayload.PlayerPermissionEntry entry = entries.get(index);
            // The +1 matches the drawY+1 used for buttons in drawTrustedRow.
            int drawY = viewport.y + row * ROW_HEIGHT + 1;
            int buttonX = TRUSTED_X + 34;

            if (isWithin(localX, localY, buttonX, drawY, TOGGLE_SIZE, TOGGLE_SIZE)) {
                sendAction(InterfaceActionPayload.ActionKind.TOGGLE_PERMISSION, entry.playerUuid(), entry.playerName(), NetworkPermission.TERMINAL_ACCESS.ordinal());
                return true;
            }
            if (isWithin(localX, localY, buttonX + TOGGLE_SIZE + 2, drawY, TOGGLE_SIZE, TOGGLE_SIZE)) {
                sendAction(InterfaceActionPayload.ActionKind.TOGGLE_PERMISSION, entry.playerUuid(), entry.playerName(), NetworkPermission.BREAK_ACCESS.ordinal());
                return true;
            }
            if (isWithin(localX, localY, buttonX + (TOGGLE_SIZE + 2) * 2, drawY, TOGGLE_SIZE, TOGGLE_SIZE)) {
                sendAction(InterfaceActionPayload.ActionKind.TOGGLE_PERMISSION, entry.playerUuid(), entry.playerName(), NetworkPermission.BUILD_ACCESS.ordinal());
                return true;
            }
            if (isWithin(localX, localY, buttonX + (TOGGLE_SIZE + 2) * 3, drawY, TOGGLE_SIZE, TOGGLE_SIZE)) {
                sendAction(InterfaceActionPayload.ActionKind.TOGGLE_PERMISSION, entry.playerUuid(), entry.playerName(), NetworkPermission.MODULE_ACCESS.ordinal());
                return true;
            }
            if (isWithin(localX, localY, buttonX + (TOGGLE_SIZE + 2) * 4 + 4, drawY, TOGGLE_SIZE, TOGGLE_SIZE)) {
                sendAction(InterfaceActionPayload.ActionKind.REMOVE_PLAYER, entry.playerUuid(), entry.playerName(), -1);
                return true;
            }
        }
        return false;
    }

    /**
     * Hit-tests whole rows of the filtered available list. A hit sends ADD_PLAYER with no
     * permission, using -1.
     */
    private boolean handleAvailableClick(double localX, double localY) {
        List<InterfaceSnapshotPayload.AvailablePlayerEntry> entries = filteredAvailablePlayers();
        Rect viewport = availableViewport();
        int visibleRows = Math.max(1, viewport.height() / ROW_HEIGHT);
        for (int row = 0; row < visibleRows; row++) {
            int index = availableScroll + row;
            if (index >= entries.size()) {
                break;
            }
            InterfaceSnapshotPayload.AvailablePlayerEntry entry = entries.get(index);
            int drawY = viewport.y + row * ROW_HEIGHT + 1;
            // drawY-1 cancels the +1 above, so the hit box is exactly the drawn row background.
            if (isWithin(localX, localY, AVAILABLE_X + 2, drawY - 1, AVAILABLE_W - 10, ROW_HEIGHT - 2)) {
                sendAction(InterfaceActionPayload.ActionKind.ADD_PLAYER, entry.playerUuid(), entry.playerName(), -1);
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the enum ordinal rather than the enum, together with the handler's field_7763. Nothing
     * here changes the local snapshot afterwards.
     */
    private void sendAction(InterfaceActionPayload.ActionKind actionKind, String targetUuid, String targetName, int permissionOrdinal) {
        ClientPlayNetworking.send(new InterfaceActionPayload(this.field_2797.field_7763, actionKind.ordinal(), targetUuid, targetName, permissionOrdinal));
    }

    /**
     * Picks the wheel target by cursor position: a viewport or the strip where its scrollbar is
     * drawn. In owner view, AVAILABLE_X+AVAILABLE_W-8 = 336 and TRUSTED_X+TRUSTED_W-8 = 208 equal
     * each viewport's right edge plus 2.
     */
    private ScrollSection findScrollableSection(double localX, double localY) {
        if (this.field_2797.getSnapshot().ownerView()) {
            if (isInRegion(localX, localY, availableViewport(), AVAILABLE_X + AVAILABLE_W - 8)) return ScrollSection.AVAILABLE;
            if (isInRegion(localX, localY, trustedViewport(), TRUSTED_X + TRUSTED_W - 8)) return ScrollSection.TRUSTED;
        } else {
            // In read-only view the wide list still scrolls through ScrollSection.TRUSTED.
            if (isInRegion(localX, localY, readOnlyViewport(), readOnlyViewport().right() + 2)) return ScrollSection.TRUSTED;
        }
        // Each scrollbar is drawn 2 px right of its viewport, as in findScrollbarTarget.
        if (isInRegion(localX, localY, summaryViewport(), summaryViewport().right() + 2)) return ScrollSection.SUMMARY;
        if (isInRegion(localX, localY, connectedViewport(), connectedViewport().right() + 2)) return ScrollSection.CONNECTED;
        if (isInRegion(localX, localY, permissionsViewport(), permissionsViewport().right() + 2)) return ScrollSection.PERMISSIONS;
        return ScrollSection.NONE;
    }

    /**
     * Matches only the 6 px scrollbar strips, not the viewports. The summary, connected and
     * permission bars are tested in both views, and the list bars are tested according to
     * ownerView.
     */
    private ScrollSection findScrollbarTarget(double localX, double localY) {
        if (isWithin(localX, localY, summaryViewport().right() + 2, summaryViewport().y, SCROLLBAR_WIDTH, summaryViewport().height())) {
            return ScrollSection.SUMMARY;
        }
        if (isWithin(localX, localY, connectedViewport().right() + 2, connectedViewport().y, SCROLLBAR_WIDTH, connectedViewport().height())) {
            return ScrollSection.CONNECTED;
        }
        if (isWithin(localX, localY, permissionsViewport().right() + 2, permissionsViewport().y, SCROLLBAR_WIDTH, permissionsViewport().height())) {
            return ScrollSection.PERMISSIONS;
        }
        if (this.field_2797.getSnapshot().ownerView()) {
            if (isWithin(localX, localY, trustedViewport().right() + 2, trustedViewport().y, SCROLLBAR_WIDTH, trustedViewport().height())) {
                return ScrollSection.TRUSTED;
            }
            if (isWithin(localX, localY, availableViewport().right() + 2, availableViewport().y, SCROLLBAR_WIDTH, availableViewport().height())) {
                return ScrollSection.AVAILABLE;
            }
        } else if (isWithin(localX, localY, readOnlyViewport().right() + 2, readOnlyViewport().y, SCROLLBAR_WIDTH, readOnlyViewport().height())) {
            return ScrollSection.TRUSTED;
        }
        return ScrollSection.NONE;
    }

    /**
     * Uses the same thumb formula as drawScrollbar and places the thumb's centre under the cursor.
     * With summary values (y 50, thumb 12, travel 32, max 10), a cursor at y 72 gives offset 16
     * and scroll round(16/32*10) = 5.
     */
    private void updateScrollFromDrag(ScrollSection section, double localMouseY) {
        Rect viewport = viewportFor(section);
        int maxScroll = maxScrollFor(section);
        // A section that cannot scroll, or NONE, leaves the offsets unchanged.
        if (viewport == null || maxScroll <= 0) return;
        int thumbHeight = Math.max(12, viewport.height() / (maxScroll + 2));
        int travel = Math.max(1, viewport.height() - thumbHeight);
        double thumbOffset = Math.max(0, Math.min(travel, localMouseY - viewport.y - thumbHeight / 2.0));
        int newScroll = (int) Math.round((thumbOffset / travel) * maxScroll);
        setScroll(section, newScroll);
    }

    /**
     * Wheel steps go through setScroll, so they stop at 0 and at the current maximum.
     */
    private void adjustScroll(ScrollSection section, int delta) {
        setScroll(section, scrollValue(section) + delta);
    }

    /**
     * This is the only place offsets are written apart from clampScrolls and the search callback,
     * and it clamps to [0, max]. NONE is ignored.
     */
    private void setScroll(ScrollSection section, int value) {
        int clamped = Math.max(0, Math.min(value, maxScrollFor(section)));
        switch (section) {
            case SUMMARY -> summaryScroll = clamped;
            case CONNECTED -> connectedScroll = clamped;
            case PERMISSIONS -> permissionsScroll = clamped;
            case TRUSTED -> trustedScroll = clamped;
            case AVAILABLE -> availableScroll = clamped;
            case NONE -> {
            }
        }
    }

    /**
     * Current offset per section. NONE reads as 0.
     */
    private int scrollValue(ScrollSection section) {
        return switch (section) {
            case NONE -> 0;
            case SUMMARY -> summaryScroll;
            case CONNECTED -> connectedScroll;
            case PERMISSIONS -> permissionsScroll;
            case TRUSTED -> trustedScroll;
            case AVAILABLE -> availableScroll;
        };
    }

    /**
     * Largest offset per section, derived from the current snapshot each call.
     */
    private int maxScrollFor(ScrollSection section) {
        return switch (section) {
            case NONE -> 0;
            case SUMMARY -> maxSummaryScroll();
            case CONNECTED -> maxConnectedScroll();
            case PERMISSIONS -> maxPermissionsScroll();
            case TRUSTED -> maxTrustedScroll();
            case AVAILABLE -> maxAvailableScroll();
        };
    }

    /**
     * TRUSTED maps to a different rectangle depending on ownerView. NONE yields null, which
     * updateScrollFromDrag checks before use.
     */
    private Rect viewportFor(ScrollSection section) {
        return switch (section) {
            case NONE -> null;
            case SUMMARY -> summaryViewport();
            case CONNECTED -> connectedViewport();
            case PERMISSIONS -> permissionsViewport();
            case TRUSTED -> this.field_2797.getSnapshot().ownerView() ? trustedViewport() : readOnlyViewport();
            case AVAILABLE -> availableViewport();
        };
    }

    /**
     * 12 summary entries minus 2 visible rows gives 10.
     */
    private int maxSummaryScroll() {
        int visibleRows = Math.max(1, summaryViewport().height() / 22);
        return Math.max(0, summaryEntries().size() - visibleRows);
    }

    /**
     * Counted in grid rows with one visible, so 5 blocks make ceil(5/2) = 3 rows and a maximum of
     * 2.
     */
    private int maxConnectedScroll() {
        int visibleRows = Math.max(1, connectedViewport().height() / (ICON_TILE + 6));
        return Math.max(0, connectedRowCount() - visibleRows);
    }

    private int maxPermissionsScroll() {
        return 0;
    }

    /**
     * Both viewports are 66 px high, so either branch shows 3 rows, and 7 players give a maximum
     * of 4.
     */
    private int maxTrustedScroll() {
        if (this.field_2797.getSnapshot().ownerView()) {
            int visibleRows = Math.max(1, trustedViewport().height() / ROW_HEIGHT);
            return Math.max(0, this.field_2797.getSnapshot().trustedPlayers().size() - visibleRows);
        }
        int visibleRows = Math.max(1, readOnlyViewport().height() / ROW_HEIGHT);
        return Math.max(0, this.field_2797.getSnapshot().trustedPlayers().size() - visibleRows);
    }

    /**
     * Measured on the filtered list, so typing a query can lower the maximum. Two rows are
     * visible.
     */
    private int maxAvailableScroll() {
        int visibleRows = Math.max(1, availableViewport().height() / ROW_HEIGHT);
        return Math.max(0, filteredAvailablePlayers().size() - visibleRows);
    }

    /**
     * Float division followed by ceil counts a half-filled last row, so 3 blocks make 2 rows.
     */
    private int connectedRowCount() {
        return (int) Math.ceil(this.field_2797.getSnapshot().connectedBlocks().size() / (float) ICON_COLUMNS);
    }

    /**
     * Only lowers offsets. Offsets start at 0 and setScroll never goes below 0, so the result
     * stays within [0, max].
     */
    private void clampScrolls() {
        summaryScroll = Math.min(summaryScroll, maxSummaryScroll());
        connectedScroll = Math.min(connectedScroll, maxConnectedScroll());
        permissionsScroll = Math.min(permissionsScroll, maxPermissionsScroll());
        trustedScroll = Math.min(trustedScroll, maxTrustedScroll());
        availableScroll = Math.min(availableScroll, maxAvailableScroll());
    }

    /**
     * Repositions the field every frame from the current origin. Its field_22764 flag and
     * method_1888 both follow ownerView, so the field only takes part in owner view.
     */
    private void updateSearchFieldState() {
        if (this.searchField == null) {
            return;
        }
        this.searchField.method_46421(this.field_2776 + AVAILABLE_X + 6);
        this.searchField.method_46419(this.field_2800 + AVAILABLE_Y + 4);
        this.searchField.method_25358(AVAILABLE_W - 16);
        this.searchField.field_22764 = this.field_2797.getSnapshot().ownerView();
        this.searchField.method_1888(this.field_2797.getSnapshot().ownerView());
    }

    /**
     * An empty query after trimming returns the snapshot list in its own order. Any other query
     * keeps names containing it, ignoring case, and sorts them case-insensitively, so "ab" keeps
     * "Abby" and "Tabitha".
     */
    private List<InterfaceSnapshotPayload.AvailablePlayerEntry> filteredAvailablePlayers() {
        String query = this.searchField == null ? "" : this.searchField.method_1882().trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            return this.field_2797.getSnapshot().availablePlayers();
        }
        return this.field_2797.getSnapshot().availablePlayers().stream()
                .filter(entry -> entry.playerName().toLowerCase(Locale.ROOT).contains(query))
                .sorted(Comparator.comparing(InterfaceSnapshotPayload.AvailablePlayerEntry::playerName, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * Twelve rows rebuilt from the snapshot on every call. maxSummaryScroll and drawSummaryCard
     * both depend on this count. Rows with a zero or inactive value are shown in the muted grey
     * 0xFF94A3B8.
     */
    private List<SummaryEntry> summaryEntries() {
        InterfaceSnapshotPayload snapshot = this.field_2797.getSnapshot();
        return List.of(
                new SummaryEntry("Owner", snapshot.ownerName(), 0xFFFFFFFF),
                new SummaryEntry("Network", snapshot.active() ? "Active" : "Inactive", snapshot.active() ? 0xFF86EFAC : 0xFFFCA5A5),
                new SummaryEntry("Modules", snapshot.networkSummary(), 0xFFFFFFFF),
                new SummaryEntry("Wireless", PokeNetNetworkHelper.formatWirelessLinkCount(snapshot.wirelessActiveLinks()), snapshot.wirelessActiveLinks() > 0 ? 0xFFE9D5FF : 0xFF94A3B8),
                new SummaryEntry("Range", PokeNetNetworkHelper.formatWirelessRange(snapshot.wirelessRange(), snapshot.wirelessCrossDimension()), snapshot.wirelessActiveLinks() > 0 ? 0xFFE9D5FF : 0xFF94A3B8),
                new SummaryEntry("Speed", snapshot.totalSpeed() + " (" + snapshot.activeSpeedModules() + ")", snapshot.totalSpeed() > 0 ? 0xFFFDE68A : 0xFF94A3B8),
                new SummaryEntry("Budget", snapshot.automationBudget() + "/cycle", snapshot.automationBudget() > 0 ? 0xFF67E8F9 : 0xFF94A3B8),
                new SummaryEntry("Import", Integer.toString(snapshot.importBusCount()), snapshot.importBusCount() > 0 ? 0xFFBEE3F8 : 0xFF94A3B8),
                new SummaryEntry("Export", Integer.toString(snapshot.exportBusCount()), snapshot.exportBusCount() > 0 ? 0xFFBEE3F8 : 0xFF94A3B8),
                new SummaryEntry("Used", Integer.toString(snapshot.usedSlots()), 0xFFBEE3F8),
                new SummaryEntry("Capacity", Integer.toString(snapshot.capacitySlots()), 0xFFBEE3F8),
                new SummaryEntry("Status", snapshot.overCapacity() ? "Over Capacity" : "Stable", snapshot.overCapacity() ? 0xFFFCA5A5 : 0xFF86EFAC)
        );
    }

    /**
     * Maps a connected-block id to the item used as its icon. Unknown ids fall through to
     * class_1799.field_8037.
     */
    private class_1799 connectedBlockStack(String id) {
        return switch (id) {
            case "terminals" -> new class_1799(ModBlocks.POKENET_TERMINAL);
            case "cables" -> new class_1799(ModBlocks.POKENET_CABLE);
            case "pc_module" -> new class_1799(ModBlocks.POKENET_MODULE);
            case "crafting_module" -> new class_1799(ModBlocks.CRAFTING_MODULE);
            case "capacity_module" -> new class_1799(ModBlocks.CAPACITY_MODULE);
            case "wireless_link_module" -> new class_1799(ModBlocks.WIRELESS_LINK_MODULE);
            case "speed_module" -> new class_1799(ModBlocks.SPEED_MODULE);
            case "import_bus" -> new class_1799(ModBlocks.IMPORT_BUS);
            case "export_bus" -> new class_1799(ModBlocks.EXPORT_BUS);
            default -> class_1799.field_8037;
        };
    }

    /**
     * Uses the same translation keys as the permission card, so tooltips and card lines name each
     * permission identically.
     */
    private class_2561 permissionName(NetworkPermission permission) {
        return switch (permission) {
            case TERMINAL_ACCESS -> class_2561.method_43471("screen.pokenet.permission_terminal");
            case BREAK_ACCESS -> class_2561.method_43471("screen.pokenet.permission_break");
            case BUILD_ACCESS -> class_2561.method_43471("screen.pokenet.permission_build");
            case MODULE_ACCESS -> class_2561.method_43471("screen.pokenet.permission_module");
        };
    }

    private Rect summaryViewport() {
        return new Rect(SUMMARY_X + 6, SUMMARY_Y + 20, SUMMARY_W - 18, SUMMARY_H - 28);
    }

    private Rect connectedViewport() {
        return new Rect(CONNECTED_X + 6, CONNECTED_Y + 20, CONNECTED_W - 18, CONNECTED_H - 28);
    }

    private Rect permissionsViewport() {
        return new Rect(PERMISSIONS_X + 6, PERMISSIONS_Y + 20, PERMISSIONS_W - 18, PERMISSIONS_H - 28);
    }

    /**
     * Unlike the top cards, the list viewports are inset 4 px on each side. The available viewport
     * starts 24 px down to clear the search field.
     */
    private Rect trustedViewport() {
        return new Rect(TRUSTED_X + 4, TRUSTED_Y + 4, TRUSTED_W - 14, TRUSTED_H - 8);
    }

    private Rect availableViewport() {
        return new Rect(AVAILABLE_X + 4, AVAILABLE_Y + 24, AVAILABLE_W - 14, AVAILABLE_H - 28);
    }

    /**
     * Spans both list cards: 198 + 120 + 8 - 8 = 318 px wide at x 22.
     */
    private Rect readOnlyViewport() {
        return new Rect(TRUSTED_X + 4, TRUSTED_Y + 4, TRUSTED_W + AVAILABLE_W + (AVAILABLE_X - TRUSTED_X - TRUSTED_W) - 8, TRUSTED_H - 8);
    }

    /**
     * True inside the viewport or inside a scrollbar-wide strip at scrollbarX along the same
     * height.
     */
    private boolean isInRegion(double localX, double localY, Rect viewport, int scrollbarX) {
        return isWithin(localX, localY, viewport.x, viewport.y, viewport.width(), viewport.height()) || isWithin(localX, localY, scrollbarX, viewport.y, SCROLLBAR_WIDTH, viewport.height());
    }

    /**
     * Left and top edges are inclusive, and right and bottom edges exclusive. A 16 px button at 52
     * covers 52 up to but not including 68, which leaves 68 and 69 as the gap before the next
     * button.
     */
    private boolean isWithin(double mouseX, double mouseY, int left, int top, int width, int height) {
        return mouseX >= left && mouseX < left + width && mouseY >= top && mouseY < top + height;
    }

    /**
     * Takes panel-relative mouse coordinates and stores screen coordinates. When several elements
     * are hovered in one frame, the last call wins.
     */
    private void setTooltip(int mouseX, int mouseY, class_2561 text) {
        this.hoveredTooltip = List.of(text);
        this.hoveredTooltipX = mouseX + this.field_2776;
        this.hoveredTooltipY = mouseY + this.field_2800;
    }

    /**
     * Removes one character at a time from the end until the text plus "..." fits. If nothing fits
     * it returns "..." alone, even when that is wider than maxWidth.
     */
    private String fit(String text, int maxWidth) {
        if (this.field_22793.method_1727(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        int end = text.length();
        while (end > 0 && this.field_22793.method_1727(text.substring(0, end) + ellipsis) > maxWidth) {
            end--;
        }
        return end <= 0 ? ellipsis : text.substring(0, end) + ellipsis;
    }

    /**
     * NONE stands for no section. It is returned when the cursor is over no list and is the idle
     * value of draggingSection.
     */
    private enum ScrollSection {
        NONE,
        SUMMARY,
        CONNECTED,
        PERMISSIONS,
        TRUSTED,
        AVAILABLE
    }

    /**
     * The extra constructor lets summaryEntries pass plain label strings, which are wrapped with
     * method_43470.
     */
    private record SummaryEntry(class_2561 label, String value, int valueColor) {
        private SummaryEntry(String label, String value, int valueColor) {
            this(class_2561.method_43470(label), value, valueColor);
        }
    }

    /**
     * right and bottom are exclusive edges, consistent with isWithin and with the clip bounds
     * passed to method_44379.
     */
    private record Rect(int x, int y, int width, int height) {
        int right() {
            return x + width;
        }

        int bottom() {
            return y + height;
        }
    }
}
