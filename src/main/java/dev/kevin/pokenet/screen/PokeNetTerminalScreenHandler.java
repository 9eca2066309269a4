/*
 * Runs a storage-network terminal menu: an optional 3x3 crafting grid with its result slot,
 * followed by the 36 player slots, plus a scrolled, filtered page of network entries that has no
 * real slots. refreshIndex and refreshSnapshotOnly resolve the storage interface from terminalPos,
 * build a page through TerminalIndexService and write the match count, scroll row, max scroll and
 * sort mode into the synced properties. For a class_3222 player they also send a
 * TerminalSnapshotPayload, which applySnapshot replays into the same fields. Clicks on the page
 * reach handleTerminalInteraction, and recipe transfers reach handleRecipeTransfer. Both move
 * units between the cursor, the player slots, the grid and the network. Crafting takes each
 * ingredient unit from the player first, then the network, and only then from the grid.
 */
package dev.kevin.pokenet.screen;

import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.block.entity.PokeNetTerminalBlockEntity;
import dev.kevin.pokenet.integration.cobblemon.CobblemonBridge;
import dev.kevin.pokenet.integration.cobblemon.CobblemonPcReturnContext;
import dev.kevin.pokenet.network.NetworkPermission;
import dev.kevin.pokenet.network.TerminalRecipeTransferPayload;
import dev.kevin.pokenet.network.TerminalSnapshotPayload;
import dev.kevin.pokenet.terminal.StorageExtractResult;
import dev.kevin.pokenet.terminal.StorageInsertResult;
import dev.kevin.pokenet.terminal.TerminalDisplayEntry;
import dev.kevin.pokenet.terminal.TerminalIndexService;
import dev.kevin.pokenet.terminal.TerminalQuery;
import dev.kevin.pokenet.terminal.TerminalSnapshot;
import dev.kevin.pokenet.terminal.TerminalSortMode;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1662;
import net.minecraft.class_1715;
import net.minecraft.class_1729;
import net.minecraft.class_1731;
import net.minecraft.class_1734;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1869;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2382;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3919;
import net.minecraft.class_3955;
import net.minecraft.class_3956;
import net.minecraft.class_5321;
import net.minecraft.class_5421;
import net.minecraft.class_8786;
import net.minecraft.class_9694;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PokeNetTerminalScreenHandler extends class_1729<class_9694, class_3955> {
    private static final Logger LOGGER = LoggerFactory.getLogger(PokeNetTerminalScreenHandler.class);
    /**
     * Button ids read by method_7604; any other id is rejected with false.
     */
    public static final int BUTTON_DEPOSIT_ALL = 0;
    public static final int BUTTON_OPEN_POKEMON = 1;
    /**
     * Passed as mouseButton to handleTerminalInteraction to drop the clicked entry at the player.
     * A negative value keeps it apart from the 0 and 1 values that the click code compares
     * against.
     */
    public static final int INTERACTION_DROP_KEY = -1;
    /**
     * Layout positions shared by the slots built here: a slot's x is CONTENT_LEFT + column *
     * SLOT_SIZE, so column 8 of the player inventory sits at 42 + 8 * 18 = 186.
     */
    public static final int CONTENT_LEFT = 42;
    public static final int GRID_COLUMNS = 9;
    public static final int SLOT_SIZE = 18;
    public static final int GRID_TOP = 28;
    /**
     * The 3x3 grid starts at x 50. With 18 per slot its third column is at 86, and the result slot
     * sits to the right at 134.
     */
    public static final int CRAFTING_GRID_X = 50;
    public static final int CRAFTING_RESULT_X = 134;
    public static final int CRAFTING_GRID_COLUMNS = 3;

    /**
     * Indices into the four-int properties array; they must stay distinct and below 4 because the
     * array is created with size 4.
     */
    private static final int PROPERTY_TOTAL_MATCHED = 0;
    private static final int PROPERTY_SCROLL_ROW = 1;
    private static final int PROPERTY_MAX_SCROLL_ROW = 2;
    private static final int PROPERTY_SORT_MODE = 3;

    private final class_2338 terminalPos;
    private final class_1937 world;
    private final class_1657 player;
    private final class_5321<class_1937> accessWorldKey;
    private final TerminalAccessMode accessMode;
    /**
     * Registered with method_17360 in the constructor, so the getters read these synced ints
     * rather than plain fields.
     */
    private final class_3919 properties = new class_3919(4);
    /**
     * The current page only, replaced wholesale by refreshIndex, refreshSnapshotOnly and
     * applySnapshot.
     */
    private final List<TerminalDisplayEntry> visibleEntries = new ArrayList<>();
    /**
     * Per-item network totals used by the canTransferRecipe preview; filled by refreshSnapshotOnly
     * and applySnapshot.
     */
    private final List<AvailableRecipeEntry> availableRecipeEntries = new ArrayList<>();
    private final boolean hasCraftingGrid;
    /**
     * Both stay null when craftingEnabled is false, so callers check hasCraftingGrid before
     * touching them.
     */
    private final class_1715 craftingInput;
    private final class_1731 craftingResult;
    @Nullable
    private PokeInterfaceBlockEntity storageInterface;
    private int visibleRows;
    private int craftingY;
    private int playerInventoryY;
    private int hotbarY;
    private int playerSlotStart;
    private String searchText = "";
    /**
     * Copied from each client query and used only to flag entries in buildSnapshot and in the
     * payload; it is not passed when the screen is reopened.
     */
    private Set<String> favoriteKeys = Set.of();
    private TerminalSortMode sortMode = TerminalSortMode.NAME;
    /**
     * Status cached for the getters and the payload. The two refresh methods recompute it from the
     * world, and applySnapshot overwrites it from a payload.
     */
    private boolean pcUnlocked;
    private boolean craftingUnlocked;
    private int usedSlots;
    private int capacitySlots;
    private boolean overCapacity;
    /**
     * True only while performSingleCraft consumes ingredients, so that method_7609 does not
     * recompute the result after each individual slot change in the middle of a craft.
     */
    private boolean suppressCraftingUpdates;

    /**
     * Rebuilds a handler from opening data and turns the stored sort ordinal back into a
     * TerminalSortMode.
     */
    public PokeNetTerminalScreenHandler(
        int syncId,
        class_1661 playerInventory,
        TerminalScreenOpeningData openingData
    ) {
        this(
            syncId,
            playerInventory,
            openingData.accessPos(),
            openingData.accessWorldId(),
            openingData.accessMode(),
            openingData.visibleRows(),
            openingData.craftingEnabled(),
            openingData.searchText(),
            openingData.scrollRow(),
            TerminalSortMode.fromOrdinal(openingData.sortModeOrdinal())
        );
    }

    /**
     * Opens a block terminal in the player's current world with an empty search, scroll row 0 and
     * sort ordinal 0.
     */
    public PokeNetTerminalScreenHandler(
        int syncId,
        class_1661 playerInventory,
        class_2338 terminalPos,
        int visibleRows,
        boolean craftingEnabled
    ) {
        this(
            syncId,
            playerInventory,
            terminalPos,
            playerInventory.field_7546.method_37908().method_27983().method_29177().toString(),
            TerminalAccessMode.BLOCK_TERMINAL,
            visibleRows,
            craftingEnabled,
            "",
            0,
            0
        );
    }

    /**
     * Takes the sort mode as an ordinal and converts it through TerminalSortMode.fromOrdinal
     * before delegating.
     */
    public PokeNetTerminalScreenHandler(
        int syncId,
        class_1661 playerInventory,
        class_2338 terminalPos,
        String accessWorldId,
        TerminalAccessMode accessMode,
        int visibleRows,
        boolean craftingEnabled,
        String searchText,
        int scrollRow,
        int sortModeOrdinal
    ) {
        this(
            syncId,
            playerInventory,
            terminalPos,
            accessWorldId,
            accessMode,
            visibleRows,
            craftingEnabled,
            searchText,
            scrollRow,
            TerminalSortMode.fromOrdinal(sortModeOrdinal)
        );
    }

    /**
     * Shared constructor. Slot order is fixed here and relied on elsewhere: with a grid, the
     * result is index 0, the grid is 1 to 9 and the player slots start at 10; without a grid, the
     * player slots start at 0.
     */
    private PokeNetTerminalScreenHandler(
        int syncId,
        class_1661 playerInventory,
        class_2338 terminalPos,
        String accessWorldId,
        TerminalAccessMode accessMode,
        int visibleRows,
        boolean craftingEnabled,
        String searchText,
        int scrollRow,
        TerminalSortMode sortMode
    ) {
        // The crafting and plain variants register under different handler types, chosen by
        // craftingEnabled.
        super(craftingEnabled ? ModScreenHandlers.POKENET_CRAFTING_TERMINAL : ModScreenHandlers.POKENET_TERMINAL, syncId);
        this.player = playerInventory.field_7546;
        this.world = playerInventory.field_7546.method_37908();
        this.terminalPos = terminalPos;
        this.accessWorldKey = PokeNetTerminalScreenFactory.decodeWorldKey(accessWorldId);
        this.accessMode = accessMode;
        // Any row count other than 4, 6 or 8 becomes the terminal's default, so the layout below
        // only ever sees those sizes.
        this.visibleRows = clampVisibleRows(visibleRows);
        this.hasCraftingGrid = craftingEnabled;
        this.craftingInput = craftingEnabled ? new class_1715(this, CRAFTING_GRID_COLUMNS, CRAFTING_GRID_COLUMNS) : null;
        this.craftingResult = craftingEnabled ? new class_1731() : null;
        this.searchText = searchText;
        this.sortMode = sortMode;
        // Seeds sort mode and scroll row. refreshIndex at the end of the constructor replaces the
        // scroll row with the snapshot's clamped value.
        this.method_17360(this.properties);
        this.properties.method_17391(PROPERTY_SORT_MODE, this.sortMode.ordinal());
        this.properties.method_17391(PROPERTY_SCROLL_ROW, scrollRow);

        // With 6 rows the grid starts at 28 + 6 * 18 + 14 = 150 and the inventory at 150 + 64 =
        // 214. Without crafting the inventory is at 28 + 108 + 30 = 166. The hotbar is always 58
        // below the inventory.
        this.craftingY = GRID_TOP + this.visibleRows * SLOT_SIZE + 14;
        this.playerInventoryY = this.hasCraftingGrid ? this.craftingY + 64 : GRID_TOP + this.visibleRows * SLOT_SIZE + 30;
        this.hotbarY = this.playerInventoryY + 58;

        if (this.hasCraftingGrid) {
            // Added first so it becomes slot index 0, which method_7601 and method_7655 depend on.
            // Taking from it is refused while crafting is locked.
            this.method_7621(new class_1734(this.player, this.craftingInput, this.craftingResult, 0, CRAFTING_RESULT_X, this.craftingY + SLOT_SIZE) {
                @Override
                public boolean method_7674(class_1657 player) {
                    return PokeNetTerminalScreenHandler.this.craftingUnlocked && super.method_7674(player);
                }

                @Override
                public void method_7667(class_1657 player, class_1799 stack) {
                    // When the player's world reports method_8608 the inherited handling runs
                    // unchanged. Otherwise performSingleCraft consumes the ingredients, and the
                    // snapshot is resent only if it succeeds.
                    if (player.method_37908().method_8608()) {
                        super.method_7667(player, stack);
                        return;
                    }
                    if (!PokeNetTerminalScreenHandler.this.performSingleCraft(player, stack.method_7972())) {
                        return;
                    }
                    PokeNetTerminalScreenHandler.this.refreshSnapshotOnly();
                    PokeNetTerminalScreenHandler.this.method_7623();
                }
            });
            // Grid slots get indices 1 to 9 in row-major order with input index column + row * 3,
            // so row 1, column 2 is input 5. Insertion is refused while crafting is locked.
            for (int row = 0; row < CRAFTING_GRID_COLUMNS; row++) {
                for (int column = 0; column < CRAFTING_GRID_COLUMNS; column++) {
                    int index = column + row * CRAFTING_GRID_COLUMNS;
                    this.method_7621(new class_1735(this.craftingInput, index, CRAFTING_GRID_X + column * SLOT_SIZE, this.craftingY + row * SLOT_SIZE) {
                        @Override
                        public boolean method_7680(class_1799 stack) {
                            return PokeNetTerminalScreenHandler.this.craftingUnlocked && super.method_7680(stack);
                        }
                    });
                }
            }
        }

        // Taken from the current slot count: 10 with a grid, 0 without. Every player-slot loop in
        // this class starts here.
        this.playerSlotStart = this.field_7761.size();

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < GRID_COLUMNS; column++) {
                // Rows 0 to 2 map to inventory indices 9 to 35; row 2, column 8 gives 8 + 18 + 9 =
                // 35. The hotbar loop below adds indices 0 to 8 after them.
                int index = column + row * GRID_COLUMNS + GRID_COLUMNS;
                this.method_7621(new class_1735(playerInventory, index, CONTENT_LEFT + column * SLOT_SIZE, this.playerInventoryY + row * SLOT_SIZE));
            }
        }
        for (int column = 0; column < GRID_COLUMNS; column++) {
            this.method_7621(new class_1735(playerInventory, column, CONTENT_LEFT + column * SLOT_SIZE, this.hotbarY));
        }

        // Runs only after every slot exists, because it may update the result slot and send a
        // snapshot tagged with this handler's sync id.
        this.refreshIndex();
    }

    public class_2338 getTerminalPos() {
        return this.terminalPos;
    }

    public int getVisibleRows() {
        return this.visibleRows;
    }

    public int getTotalMatchedEntries() {
        // Reads the synced property, so on the receiving side it reflects the last update or
        // snapshot rather than a locally computed count.
        return this.properties.method_17390(PROPERTY_TOTAL_MATCHED);
    }

    public int getScrollRow() {
        return this.properties.method_17390(PROPERTY_SCROLL_ROW);
    }

    public int getMaxScrollRow() {
        return this.properties.method_17390(PROPERTY_MAX_SCROLL_ROW);
    }

    public TerminalSortMode getSortMode() {
        // The sort mode is stored as an ordinal in the properties and decoded on every read.
        return TerminalSortMode.fromOrdinal(this.properties.method_17390(PROPERTY_SORT_MODE));
    }

    public String getSearchText() {
        return this.searchText;
    }

    public boolean isPcUnlocked() {
        return this.pcUnlocked;
    }

    public boolean isCraftingUnlocked() {
        return this.craftingUnlocked;
    }

    public int getUsedSlots() {
        return this.usedSlots;
    }

    public int getCapacitySlots() {
        return this.capacitySlots;
    }

    public boolean isOverCapacity() {
        return this.overCapacity;
    }

    public boolean hasCraftingGrid() {
        return this.hasCraftingGrid;
    }

    public int getCraftingY() {
        return this.craftingY;
    }

    public int getPlayerInventoryY() {
        return this.playerInventoryY;
    }

    public int getHotbarY() {
        return this.hotbarY;
    }

    /**
     * List.copyOf returns an unmodifiable copy, so callers cannot change the page held here.
     */
    public List<TerminalDisplayEntry> getVisibleEntries() {
        return List.copyOf(this.visibleEntries);
    }

    public void applySnapshot(TerminalSnapshotPayload payload) {
        // Payloads carrying another sync id are dropped, so a snapshot sent for a different
        // handler cannot overwrite this one.
        if (payload.syncId() != this.field_7763) {
            return;
        }
        this.visibleEntries.clear();
        this.availableRecipeEntries.clear();
        for (TerminalSnapshotPayload.VisibleEntry entry : payload.visibleEntries()) {
            // The payload carries no second count, so that TerminalDisplayEntry field is filled
            // with 0L.
            this.visibleEntries.add(new TerminalDisplayEntry(entry.key(), entry.displayStack(), entry.totalCount(), 0L, entry.favorite()));
        }
        for (TerminalSnapshotPayload.CraftingEntry entry : payload.craftingEntries()) {
            this.availableRecipeEntries.add(new AvailableRecipeEntry(entry.displayStack(), entry.totalCount()));
        }
        this.properties.method_17391(PROPERTY_TOTAL_MATCHED, payload.totalMatchedEntries());
        this.properties.method_17391(PROPERTY_SCROLL_ROW, payload.scrollRow());
        this.properties.method_17391(PROPERTY_MAX_SCROLL_ROW, payload.maxScrollRow());
        this.properties.method_17391(PROPERTY_SORT_MODE, payload.sortModeOrdinal());
        this.pcUnlocked = payload.pcUnlocked();
        this.craftingUnlocked = payload.craftingUnlocked();
        this.usedSlots = payload.usedSlots();
        this.capacitySlots = payload.capacitySlots();
        this.overCapacity = payload.overCapacity();
    }

    /**
     * Dry run of a recipe transfer on counted copies; nothing is extracted. Each ingredient slot
     * takes one unit from the player-and-grid totals or from the network totals, and the first
     * slot that cannot be covered makes the answer false. Network totals come from
     * availableRecipeEntries, so the answer reflects the last snapshot.
     */
    public boolean canTransferRecipe(class_8786<class_3955> recipe, List<TerminalRecipeTransferPayload.SlotRequest> slotRequests) {
        if (!this.hasCraftingGrid || !this.craftingUnlocked) {
            return false;
        }
        // Fresh lists on every call, so units consumed in one preview never carry over into the
        // next.
        List<AvailableRecipeEntry> playerEntries = this.snapshotPlayerAndGridEntries();
        List<AvailableRecipeEntry> networkEntries = this.snapshotNetworkEntries();
        Map<Integer, TerminalRecipeTransferPayload.SlotRequest> requestBySlot = new HashMap<>();
        for (TerminalRecipeTransferPayload.SlotRequest slotRequest : slotRequests) {
            // Requests outside slots 0 to 8 are ignored, and a later request for the same slot
            // replaces an earlier one.
            if (slotRequest.craftingSlot() >= 0 && slotRequest.craftingSlot() < CRAFTING_GRID_COLUMNS * CRAFTING_GRID_COLUMNS) {
                requestBySlot.put(slotRequest.craftingSlot(), slotRequest);
            }
        }

        class_1856[] ingredientsBySlot = this.ingredientsByCraftingSlot(recipe.comp_1933());
        for (int slot = 0; slot < CRAFTING_GRID_COLUMNS * CRAFTING_GRID_COLUMNS; slot++) {
            class_1856 ingredient = ingredientsBySlot[slot];
            // Positions with no ingredient need no item and cannot fail the preview.
            if (ingredient == null || ingredient.method_8103()) {
                continue;
            }
            // A slot without a request is still checked, using only the fallback matching in
            // consumeForPreview.
            List<class_1799> candidates = requestBySlot.getOrDefault(slot, new TerminalRecipeTransferPayload.SlotRequest(slot, List.of())).candidates();
            if (!this.consumeForPreview(playerEntries, networkEntries, candidates, ingredient)) {
                return false;
            }
        }

        return true;
    }

    public boolean hasLinkedInterface() {
        // Wireless access counts as linked without checking the world. Block access needs an
        // active network at terminalPos in the access world.
        if (this.accessMode == TerminalAccessMode.WIRELESS_ITEM) {
            return true;
        }
        class_1937 accessWorld = this.getAccessWorld();
        return accessWorld != null && PokeNetNetworkHelper.isNetworkActive(accessWorld, this.terminalPos);
    }

    public boolean isViewingInterface(class_1937 world, class_2338 interfacePos) {
        if (world == null || interfacePos == null) {
            return false;
        }
        class_1937 accessWorld = this.getAccessWorld();
        // The world keys are compared rather than the world objects, so the check holds for any
        // world instance with the same key.
        if (accessWorld == null || !accessWorld.method_27983().equals(world.method_27983())) {
            return false;
        }
        // True only when the interface resolved from terminalPos is exactly the position given.
        return this.resolveInterfacePos().map(interfacePos::equals).orElse(false);
    }

    public void refreshFromExternalNetworkChange() {
        // Resends the page and status, then syncs the slot contents; the crafting result is left
        // as it is.
        this.refreshSnapshotOnly();
        this.method_7623();
    }

    /**
     * Applies a search, favourite, sort and scroll request. Slot positions are fixed at
     * construction, so a different row count cannot be applied in place. Instead a new screen is
     * opened for a class_3222 player, carrying the search text, scroll row and sort ordinal.
     */
    public void applyClientQuery(TerminalQuery query) {
        int requestedRows = clampVisibleRows(query.visibleRows());
        // For any player that is not a class_3222, a changed row count falls through to a plain
        // refresh with the old rows.
        if (requestedRows != this.visibleRows && this.player instanceof class_3222 serverPlayer) {
            this.searchText = query.searchText();
            this.favoriteKeys = Set.copyOf(query.favoriteKeys());
            this.sortMode = query.sortMode();
            this.properties.method_17391(PROPERTY_SCROLL_ROW, query.scrollRow());
            serverPlayer.method_17355(new PokeNetTerminalScreenFactory(
                this.accessWorldKey,
                this.terminalPos,
                this.accessMode,
                requestedRows,
                this.searchText,
                query.scrollRow(),
                this.sortMode.ordinal()
            ));
            return;
        }
        this.searchText = query.searchText();
        this.favoriteKeys = Set.copyOf(query.favoriteKeys());
        this.sortMode = query.sortMode();
        this.properties.method_17391(PROPERTY_SORT_MODE, this.sortMode.ordinal());
        // The scroll row is stored unclamped here; refreshIndex replaces it with the snapshot's
        // clamped value.
        this.properties.method_17391(PROPERTY_SCROLL_ROW, query.scrollRow());
        this.refreshIndex();
    }

    /**
     * Rebuilds the grid for a recipe id. It is ignored when the grid is missing or locked, and it
     * stops when the id does not resolve to a class_3955 recipe. Existing grid contents are
     * returned first, then each of the nine slots gets one unit. With maxTransfer the grid then
     * grows by one unit per slot at a time, up to 64 crafts in total.
     */
    public void handleRecipeTransfer(class_2960 recipeId, List<TerminalRecipeTransferPayload.SlotRequest> slotRequests, boolean maxTransfer) {
        if (!this.hasCraftingGrid || !this.craftingUnlocked) {
            LOGGER.warn(
                "PokeNet recipe transfer ignored: crafting grid unavailable. syncId={}, recipeId={}, hasGrid={}, craftingUnlocked={}",
                this.field_7763,
                recipeId,
                this.hasCraftingGrid,
                this.craftingUnlocked
            );
            return;
        }
        this.refreshStorageInterface();
        LOGGER.info(
            "PokeNet recipe transfer start: syncId={}, recipeId={}, interfacePresent={}, storedEntries={}, slotRequests={}",
            this.field_7763,
            recipeId,
            this.storageInterface != null,
            this.storageInterface == null ? 0 : this.storageInterface.getEntries().size(),
            slotRequests.size()
        );
        // The lookup goes through serverPlayer.method_5682(), so for any other player the Optional
        // is empty and the transfer stops at the check below.
        Optional<? extends class_8786<?>> entry = this.player instanceof class_3222 serverPlayer
            ? serverPlayer.method_5682().method_3772().method_8130(recipeId)
            : Optional.empty();
        if (entry.isEmpty() || !(entry.get().comp_1933() instanceof class_3955 craftingRecipe)) {
            LOGGER.warn("PokeNet recipe transfer failed recipe lookup: syncId={}, recipeId={}", this.field_7763, recipeId);
            return;
        }

        // Empties the grid before filling it, so items already there are not overwritten. Each
        // stack goes to the network first, then the player inventory.
        this.returnCraftingInputs();

        boolean insertedAny = false;
        Map<Integer, TerminalRecipeTransferPayload.SlotRequest> requestBySlot = new HashMap<>();
        // Same filtering as canTransferRecipe: only slots 0 to 8 are kept, and the last request
        // for a slot wins.
        for (TerminalRecipeTransferPayload.SlotRequest slotRequest : slotRequests) {
            if (slotRequest.craftingSlot() >= 0 && slotRequest.craftingSlot() < CRAFTING_GRID_COLUMNS * CRAFTING_GRID_COLUMNS) {
                requestBySlot.put(slotRequest.craftingSlot(), slotRequest);
            }
        }

        class_1856[] ingredientsBySlot = this.ingredientsByCraftingSlot(craftingRecipe);

        for (int slot = 0; slot < CRAFTING_GRID_COLUMNS * CRAFTING_GRID_COLUMNS; slot++) {
            TerminalRecipeTransferPayload.SlotRequest slotRequest = requestBySlot.get(slot);
            List<class_1799> candidates = slotRequest == null ? List.of() : slotRequest.candidates();
            // Every slot is visited even after a failure, so a recipe can end up partly placed.
            // insertedAny only records that at least one unit moved.
            insertedAny |= this.populateCraftingSlotFromPlayerAndNetwork(slot, candidates, ingredientsBySlot[slot]);
        }

        if (!insertedAny) {
            LOGGER.warn(
                "PokeNet recipe transfer inserted nothing: syncId={}, recipeId={}, interfacePresent={}, storedEntries={}",
                this.field_7763,
                recipeId,
                this.storageInterface != null,
                this.storageInterface == null ? 0 : this.storageInterface.getEntries().size()
            );
            // With nothing placed, the result slot is cleared and the full index is sent so the
            // client sees the emptied grid.
            this.craftingResult.method_5447(0, class_1799.field_8037);
            this.craftingInput.method_5431();
            this.refreshIndex();
            this.method_7623();
            return;
        }

        this.craftingInput.method_5431();
        this.updateCraftingResult();
        if (maxTransfer) {
            // The one craft already placed counts toward the 64, so each used slot can grow by up
            // to 63 more units.
            this.expandCraftingGridForMaxTransfer(ingredientsBySlot, 64);
        }
        LOGGER.info(
            "PokeNet recipe transfer completed: syncId={}, recipeId={}, usedSlots={}, capacitySlots={}",
            this.field_7763,
            recipeId,
            this.usedSlots,
            this.capacitySlots
        );
        // The expansion grew the grid stacks in place, so the input is marked changed again and
        // the result recomputed for the larger grid.
        this.craftingInput.method_5431();
        this.updateCraftingResult();
        this.refreshIndex();
        this.method_7623();
    }

    /**
     * Fills one grid slot with a single unit and reports whether it did. Candidates the ingredient
     * accepts are tried in order, with an exact player match before an exact network match. After
     * that come any player stack and then any network entry the ingredient accepts. The slot is
     * always overwritten, so it ends up empty when nothing was found.
     */
    private boolean populateCraftingSlotFromPlayerAndNetwork(int slot, List<class_1799> candidateStacks, class_1856 ingredient) {
        if (ingredient == null || ingredient.method_8103()) {
            this.craftingInput.method_5447(slot, class_1799.field_8037);
            return false;
        }

        class_1799 extracted = class_1799.field_8037;
        for (class_1799 candidateStack : candidateStacks) {
            if (candidateStack.method_7960() || !ingredient.method_8093(candidateStack)) {
                continue;
            }
            extracted = this.takeOneFromPlayerInventoryExact(candidateStack);
            if (!extracted.method_7960()) {
                LOGGER.info("PokeNet recipe slot {} filled from player exact candidate {}", slot, itemDebug(candidateStack));
                break;
            }
            extracted = this.takeOneFromNetworkExact(candidateStack);
            if (!extracted.method_7960()) {
                LOGGER.info("PokeNet recipe slot {} filled from network exact candidate {}", slot, itemDebug(candidateStack));
                break;
            }
        }
        if (extracted.method_7960() && ingredient != null && !ingredient.method_8103()) {
            extracted = this.takeOneFromPlayerInventory(ingredient);
            if (!extracted.method_7960()) {
                LOGGER.info("PokeNet recipe slot {} filled from player ingredient fallback {}", slot, itemDebug(extracted));
            }
        }
        if (extracted.method_7960() && ingredient != null && !ingredient.method_8103()) {
            extracted = this.takeOneFromNetwork(ingredient);
            if (!extracted.method_7960()) {
                LOGGER.info("PokeNet recipe slot {} filled from network ingredient fallback {}", slot, itemDebug(extracted));
            }
        }
        if (extracted.method_7960()) {
            // Logs the candidates and the storage state so a failed slot can be traced.
            LOGGER.warn(
                "PokeNet recipe slot {} could not be filled. candidates={}, ingredientEmpty={}, interfacePresent={}, storedEntries={}",
                slot,
                candidateDebug(candidateStacks),
                ingredient == null || ingredient.method_8103(),
                this.storageInterface != null,
                this.storageInterface == null ? 0 : this.storageInterface.getEntries().size()
            );
        }
        this.craftingInput.method_5447(slot, extracted);
        return !extracted.method_7960();
    }

    /**
     * Lays recipe ingredients onto the 3x3 grid starting at the top-left corner, and fills unused
     * slots with class_1856.field_9017. A class_1869 keeps its own width, so in a 2-wide recipe
     * index 3 (column 1, row 1) lands on grid slot 1 + 1 * 3 = 4. Other recipes fill slots 0
     * onward in list order, stopping at nine.
     */
    private class_1856[] ingredientsByCraftingSlot(class_3955 craftingRecipe) {
        class_1856[] ingredientsBySlot = new class_1856[CRAFTING_GRID_COLUMNS * CRAFTING_GRID_COLUMNS];
        for (int slot = 0; slot < ingredientsBySlot.length; slot++) {
            ingredientsBySlot[slot] = class_1856.field_9017;
        }
        class_2371<class_1856> recipeIngredients = craftingRecipe.method_8117();
        if (craftingRecipe instanceof class_1869 shapedRecipe) {
            int width = shapedRecipe.method_8150();
            int height = shapedRecipe.method_8158();
            for (int row = 0; row < height; row++) {
                for (int column = 0; column < width; column++) {
                    int recipeIndex = column + row * width;
                    // Guards against an ingredient list shorter than width times height; missing
                    // positions keep the default ingredient.
                    if (recipeIndex < recipeIngredients.size()) {
                        ingredientsBySlot[column + row * CRAFTING_GRID_COLUMNS] = recipeIngredients.get(recipeIndex);
                    }
                }
            }
        } else {
            for (int slot = 0; slot < CRAFTING_GRID_COLUMNS * CRAFTING_GRID_COLUMNS && slot < recipeIngredients.size(); slot++) {
                ingredientsBySlot[slot] = recipeIngredients.get(slot);
            }
        }
        return ingredientsBySlot;
    }

    /**
     * Handles a click on page cell slotIndex, which ranges from 0 to visibleRows * 9 - 1. Four
     * cases are checked in order: the drop key, an empty cursor, a cursor holding the clicked
     * entry, and any other cursor. In the last case the cursor is inserted even when the cell is
     * empty.
     */
    public void handleTerminalInteraction(int slotIndex, int mouseButton, boolean shiftDown) {
        this.refreshStorageInterface();
        if (slotIndex < 0 || slotIndex >= this.visibleRows * GRID_COLUMNS) {
            return;
        }

        // Cells past the end of a short page have no entry, so only insertion can happen there.
        TerminalDisplayEntry clickedEntry = slotIndex < this.visibleEntries.size() ? this.visibleEntries.get(slotIndex) : null;
        class_1799 cursorStack = this.method_34255();

        if (mouseButton == INTERACTION_DROP_KEY) {
            if (clickedEntry == null) {
                return;
            }

            // Shift drops up to a full stack capped at 64; otherwise one unit is dropped.
            int requestedAmount = shiftDown ? Math.min(64, clickedEntry.displayStack().method_7914()) : 1;
            StorageExtractResult result = TerminalIndexService.extractFromNetwork(this.storageInterface, clickedEntry.key(), requestedAmount, this.world.method_30349());
            if (result.extractedStack().method_7960()) {
                return;
            }
            this.player.method_7328(result.extractedStack(), false);
            this.refreshIndex();
            return;
        }

        if (cursorStack.method_7960()) {
            if (clickedEntry == null) {
                return;
            }

            // With an empty cursor, right click takes 1 and left click asks for a full stack capped
            // at 64. With shift, the amount is first cut to the room left in the player inventory.
            int requestedAmount = shiftDown && mouseButton == 1 ? 1 : (mouseButton == 1 ? 1 : Math.min(64, clickedEntry.displayStack().method_7914()));
            if (shiftDown) {
                // With shift the request is cut to the room left in the player slots; for example,
                // 64 requested with 20 free gives 20.
                requestedAmount = this.getAvailablePlayerInsertCount(clickedEntry.displayStack(), requestedAmount);
                if (requestedAmount <= 0) {
                    return;
                }
            }
            StorageExtractResult result = TerminalIndexService.extractFromNetwork(this.storageInterface, clickedEntry.key(), requestedAmount, this.world.method_30349());
            if (result.extractedStack().method_7960()) {
                return;
            }
            if (shiftDown) {
                // A copy is inserted so that whatever method_7394 leaves in it can be sent back to
                // the network or player.
                class_1799 remainder = result.extractedStack().method_7972();
                if (!this.player.method_31548().method_7394(remainder)) {
                    this.returnStackToPlayerOrNetwork(remainder);
                }
            } else {
                this.method_34254(result.extractedStack());
            }
            this.refreshIndex();
            return;
        }

        // Keyed with PokeInterfaceBlockEntity.createKey so it can be compared with the entry key
        // the network reported.
        String cursorKey = PokeInterfaceBlockEntity.createKey(cursorStack, this.world.method_30349());
        // When the cursor already holds this entry, left click tops the cursor up to min(64, max
        // stack). A cursor of 40 out of 64 requests 24; right click adds 1 up to the same cap.
        if (clickedEntry != null && cursorKey.equals(clickedEntry.key())) {
            int targetCount = Math.min(64, cursorStack.method_7914());
            int requestedAmount = Math.min(mouseButton == 1 ? 1 : 64, Math.max(0, targetCount - cursorStack.method_7947()));
            if (requestedAmount <= 0) {
                return;
            }

            StorageExtractResult result = TerminalIndexService.extractFromNetwork(this.storageInterface, clickedEntry.key(), requestedAmount, this.world.method_30349());
            if (result.extractedStack().method_7960()) {
                return;
            }
            // Only the count is added to the cursor; the extracted stack is not kept once the keys
            // have matched.
            cursorStack.method_7933(result.extractedStack().method_7947());
            this.method_34254(cursorStack);
            this.refreshIndex();
            return;
        }

        // Right click inserts one unit. Left click offers the whole cursor, and whatever the
        // network refuses stays on it.
        int requestedInsert = mouseButton == 1 ? 1 : cursorStack.method_7947();
        StorageInsertResult insertResult = TerminalIndexService.insertIntoNetwork(this.storageInterface, cursorStack, requestedInsert);
        if (insertResult.insertedCount() <= 0) {
            return;
        }
        cursorStack.method_7934(insertResult.insertedCount());
        this.method_34254(cursorStack);
        this.refreshIndex();
    }

    @Override
    public boolean method_7604(class_1657 player, int id) {
        // Id 0 deposits the player inventory and id 1 opens the PC through CobblemonBridge; both
        // report true even if nothing moved.
        return switch (id) {
            case BUTTON_DEPOSIT_ALL -> {
                this.depositAllFromPlayer();
                yield true;
            }
            case BUTTON_OPEN_POKEMON -> {
                this.openPokemonPc();
                yield true;
            }
            default -> false;
        };
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slotIndex) {
        if (slotIndex < 0 || slotIndex >= this.field_7761.size()) {
            return class_1799.field_8037;
        }

        class_1735 slot = this.field_7761.get(slotIndex);
        if (!slot.method_7681()) {
            return class_1799.field_8037;
        }

        class_1799 stack = slot.method_7677();
        // Copied before any move, because the returned copy must show what the slot held before it
        // was shrunk.
        class_1799 originalStack = stack.method_7972();
        // The player block is always 36 slots: 27 inventory slots plus 9 hotbar slots.
        int playerSlotEnd = this.playerSlotStart + 36;
        if (this.hasCraftingGrid && slotIndex == 0) {
            this.quickCraftResultStack(player);
            return class_1799.field_8037;
        }
        if (slotIndex >= this.playerSlotStart) {
            // The whole stack is offered; a partial insert leaves the rest in the slot, and
            // nothing moves when no interface is cached.
            StorageInsertResult result = TerminalIndexService.insertIntoNetwork(this.storageInterface, stack, stack.method_7947());
            if (result.insertedCount() > 0) {
                stack.method_7934(result.insertedCount());
                if (stack.method_7960()) {
                    slot.method_53512(class_1799.field_8037);
                } else {
                    slot.method_7668();
                }
                this.refreshIndex();
            }
            return class_1799.field_8037;
        }

        // Only grid slots 1 to 9 reach this point, since every index from playerSlotStart up
        // returned above.
        if (!this.method_7616(stack, this.playerSlotStart, playerSlotEnd, false)) {
            return class_1799.field_8037;
        }

        if (stack.method_7960()) {
            slot.method_53512(class_1799.field_8037);
        } else {
            slot.method_7668();
        }
        // Taking from the grid changes the input, so the result is recomputed.
        if (this.hasCraftingGrid && slotIndex > 0 && slotIndex < this.playerSlotStart) {
            this.updateCraftingResult();
        }
        return originalStack;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        class_1937 accessWorld = this.getAccessWorld();
        if (accessWorld == null) {
            return false;
        }
        if (!PokeNetNetworkHelper.hasPermission(accessWorld, this.terminalPos, player.method_5667(), NetworkPermission.TERMINAL_ACCESS)) {
            return false;
        }
        if (this.accessMode == TerminalAccessMode.WIRELESS_ITEM) {
            return accessWorld.method_8321(this.terminalPos) instanceof PokeInterfaceBlockEntity
                && PokeNetNetworkHelper.hasPermission(accessWorld, this.terminalPos, player.method_5667(), NetworkPermission.TERMINAL_ACCESS);
        }
        boolean validBlock = accessWorld.method_8321(this.terminalPos) instanceof PokeNetTerminalBlockEntity
            || accessWorld.method_8321(this.terminalPos) instanceof PokeInterfaceBlockEntity;
        if (!validBlock) {
            return false;
        }
        if (!player.method_37908().method_27983().equals(this.accessWorldKey)) {
            return false;
        }
        return player.method_5649(
            this.terminalPos.method_10263() + 0.5D,
            this.terminalPos.method_10264() + 0.5D,
            this.terminalPos.method_10260() + 0.5D
        ) <= 64.0D;
    }

    @Override
    public void method_7609(class_1263 inventory) {
        super.method_7609(inventory);
        if (this.hasCraftingGrid && inventory == this.craftingInput && !this.suppressCraftingUpdates) {
            this.updateCraftingResult();
        }
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        if (!this.world.method_8608() && this.hasCraftingGrid) {
            this.returnCraftingInputs();
            this.returnStackToPlayerOrNetwork(this.craftingResult.method_5441(0));
        }
    }

    public void method_7654(class_1662 finder) {
        // Passes the grid's contents to the finder; nothing is passed without a grid.
        if (this.hasCraftingGrid && this.craftingInput != null) {
            this.craftingInput.method_7683(finder);
        }
    }

    public void method_7657() {
        // Empties every grid slot and the result slot directly, without returning their contents.
        if (!this.hasCraftingGrid) {
            return;
        }
        for (int slot = 0; slot < this.craftingInput.method_5439(); slot++) {
            this.craftingInput.method_5447(slot, class_1799.field_8037);
        }
        this.craftingResult.method_5447(0, class_1799.field_8037);
    }

    public boolean method_7652(class_8786<class_3955> recipe) {
        // Matches the recipe against the current grid input in the access world; a missing grid,
        // recipe or world gives false.
        if (!this.hasCraftingGrid || recipe == null) {
            return false;
        }
        class_1937 accessWorld = this.getAccessWorld();
        return accessWorld != null && recipe.comp_1933().method_8115(this.craftingInput.method_59961(), accessWorld);
    }

    public int method_7655() {
        // Index 0 is the result slot, added first in the constructor.
        return 0;
    }

    public int method_7653() {
        return CRAFTING_GRID_COLUMNS;
    }

    public int method_7656() {
        return CRAFTING_GRID_COLUMNS;
    }

    public int method_7658() {
        // Nine grid slots plus the result slot gives 10.
        return CRAFTING_GRID_COLUMNS * CRAFTING_GRID_COLUMNS + 1;
    }

    public class_5421 method_30264() {
        return class_5421.field_25763;
    }

    public boolean method_32339(int index) {
        // Every slot index except the result slot reports true.
        return index != this.method_7655();
    }

    private Optional<class_2338> resolveInterfacePos() {
        // An unloaded or missing access world gives no interface position.
        class_1937 accessWorld = this.getAccessWorld();
        if (accessWorld == null) {
            return Optional.empty();
        }
        return PokeNetNetworkHelper.resolveInterfacePos(accessWorld, this.terminalPos);
    }

    @Nullable
    private class_1937 getAccessWorld() {
        if (this.world.method_27983().equals(this.accessWorldKey)) {
            return this.world;
        }
        if (this.player instanceof class_3222 serverPlayer && serverPlayer.method_5682() != null) {
            return serverPlayer.method_5682().method_3847(this.accessWorldKey);
        }
        return null;
    }

    private void refreshStorageInterface() {
        // Leaves the field null when the world, the interface position or the block entity type
        // does not fit.
        class_1937 accessWorld = this.getAccessWorld();
        if (accessWorld == null) {
            this.storageInterface = null;
            return;
        }
        this.storageInterface = this.resolveInterfacePos()
            .map(interfacePos -> accessWorld.method_8321(interfacePos))
            .filter(PokeInterfaceBlockEntity.class::isInstance)
            .map(PokeInterfaceBlockEntity.class::cast)
            .orElse(null);
    }

    private void refreshIndex() {
        // Recomputes the status and the visible page, writes them into the properties and
        // refreshes or clears the crafting result. For a class_3222 player it also sends the full
        // snapshot. It ends with method_7623 so the slot contents are synced as well.
        this.refreshStorageInterface();
        class_1937 accessWorld = this.getAccessWorld();
        Optional<class_2338> interfacePos = accessWorld == null ? Optional.empty() : this.resolveInterfacePos();
        this.pcUnlocked = accessWorld != null && interfacePos.map(pos -> PokeNetNetworkHelper.isPcUnlocked(accessWorld, pos)).orElse(false);
        // Crafting counts as unlocked only when this handler has a grid and isCraftingUnlocked
        // holds at the resolved interface.
        this.craftingUnlocked = this.hasCraftingGrid && accessWorld != null && interfacePos.map(pos -> PokeNetNetworkHelper.isCraftingUnlocked(accessWorld, pos)).orElse(false);
        this.usedSlots = this.storageInterface == null ? 0 : this.storageInterface.getUsedEntryCount();
        this.capacitySlots = accessWorld == null ? 0 : interfacePos.map(pos -> PokeNetNetworkHelper.getNetworkCapacity(accessWorld, pos)).orElse(0);
        this.overCapacity = this.storageInterface != null && this.storageInterface.isOverCapacity();
        TerminalSnapshot snapshot = TerminalIndexService.buildSnapshot(
            this.storageInterface,
            new TerminalQuery(this.searchText, this.properties.method_17390(PROPERTY_SCROLL_ROW), this.visibleRows, this.sortMode, this.favoriteKeys),
            this.world.method_30349()
        );
        this.visibleEntries.clear();
        this.visibleEntries.addAll(snapshot.visibleEntries());

        this.properties.method_17391(PROPERTY_TOTAL_MATCHED, snapshot.totalMatchedEntries());
        // The snapshot's clamped row replaces whatever was stored, so later reads stay within
        // range.
        this.properties.method_17391(PROPERTY_SCROLL_ROW, snapshot.clampedScrollRow());
        this.properties.method_17391(PROPERTY_MAX_SCROLL_ROW, snapshot.maxScrollRow());
        this.properties.method_17391(PROPERTY_SORT_MODE, this.sortMode.ordinal());
        if (this.hasCraftingGrid) {
            // A locked grid shows no result even if its contents match a recipe.
            if (!this.craftingUnlocked) {
                this.craftingResult.method_5447(0, class_1799.field_8037);
            } else {
                this.updateCraftingResult();
            }
        }

        if (this.player instanceof class_3222 serverPlayer) {
            List<TerminalSnapshotPayload.VisibleEntry> payloadEntries = new ArrayList<>(this.visibleEntries.size());
            for (TerminalDisplayEntry entry : this.visibleEntries) {
                // Each display stack goes through method_46651(1), and the amount travels
                // separately as totalCount.
                payloadEntries.add(new TerminalSnapshotPayload.VisibleEntry(entry.displayStack().method_46651(1), entry.key(), entry.totalCount(), this.favoriteKeys.contains(entry.key())));
            }
            List<TerminalSnapshotPayload.CraftingEntry> craftingEntries = new ArrayList<>();
            // Crafting availability is rebuilt directly for the payload; availableRecipeEntries is
            // not updated here.
            for (TerminalIndexService.CraftingAvailabilityEntry entry : TerminalIndexService.buildCraftingAvailability(this.storageInterface, this.world.method_30349())) {
                craftingEntries.add(new TerminalSnapshotPayload.CraftingEntry(entry.displayStack().method_46651(1), entry.totalCount()));
            }
            ServerPlayNetworking.send(serverPlayer, new TerminalSnapshotPayload(
                this.field_7763,
                snapshot.totalMatchedEntries(),
                snapshot.clampedScrollRow(),
                snapshot.maxScrollRow(),
                this.visibleRows,
                this.sortMode.ordinal(),
                this.pcUnlocked,
                this.hasCraftingGrid && this.craftingUnlocked,
                this.usedSlots,
                this.capacitySlots,
                this.overCapacity,
                payloadEntries,
                craftingEntries
            ));
        }
        this.method_7623();
    }

    private void refreshSnapshotOnly() {
        // Does the same status and page work as refreshIndex but leaves the crafting result alone
        // and does not call method_7623. It also stores crafting availability in
        // availableRecipeEntries for canTransferRecipe. Each caller here follows it with
        // method_7623.
        this.refreshStorageInterface();
        class_1937 accessWorld = this.getAccessWorld();
        Optional<class_2338> interfacePos = accessWorld == null ? Optional.empty() : this.resolveInterfacePos();
        this.pcUnlocked = accessWorld != null && interfacePos.map(pos -> PokeNetNetworkHelper.isPcUnlocked(accessWorld, pos)).orElse(false);
        this.craftingUnlocked = this.hasCraftingGrid && accessWorld != null && interfacePos.map(pos -> PokeNetNetworkHelper.isCraftingUnlocked(accessWorld, pos)).orElse(false);
        this.usedSlots = this.storageInterface == null ? 0 : this.storageInterface.getUsedEntryCount();
        this.capacitySlots = accessWorld == null ? 0 : interfacePos.map(pos -> PokeNetNetworkHelper.getNetworkCapacity(accessWorld, pos)).orElse(0);
        this.overCapacity = this.storageInterface != null && this.storageInterface.isOverCapacity();

        TerminalSnapshot snapshot = TerminalIndexService.buildSnapshot(
            this.storageInterface,
            new TerminalQuery(this.searchText, this.properties.method_17390(PROPERTY_SCROLL_ROW), this.visibleRows, this.sortMode, this.favoriteKeys),
            this.world.method_30349()
        );
        this.visibleEntries.clear();
        this.visibleEntries.addAll(snapshot.visibleEntries());
        this.properties.method_17391(PROPERTY_TOTAL_MATCHED, snapshot.totalMatchedEntries());
        this.properties.method_17391(PROPERTY_SCROLL_ROW, snapshot.clampedScrollRow());
        this.properties.method_17391(PROPERTY_MAX_SCROLL_ROW, snapshot.maxScrollRow());
        this.properties.method_17391(PROPERTY_SORT_MODE, this.sortMode.ordinal());

        this.availableRecipeEntries.clear();
        // Stored locally as well as sent, so the preview on this side can use the same totals.
        for (TerminalIndexService.CraftingAvailabilityEntry entry : TerminalIndexService.buildCraftingAvailability(this.storageInterface, this.world.method_30349())) {
            this.availableRecipeEntries.add(new AvailableRecipeEntry(entry.displayStack(), entry.totalCount()));
        }

        if (this.player instanceof class_3222 serverPlayer) {
            List<TerminalSnapshotPayload.VisibleEntry> payloadEntries = new ArrayList<>(this.visibleEntries.size());
            for (TerminalDisplayEntry entry : this.visibleEntries) {
                payloadEntries.add(new TerminalSnapshotPayload.VisibleEntry(entry.displayStack().method_46651(1), entry.key(), entry.totalCount(), this.favoriteKeys.contains(entry.key())));
            }
            List<TerminalSnapshotPayload.CraftingEntry> craftingEntries = new ArrayList<>();
            for (AvailableRecipeEntry entry : this.availableRecipeEntries) {
                craftingEntries.add(new TerminalSnapshotPayload.CraftingEntry(entry.stack().method_46651(1), entry.count()));
            }
            ServerPlayNetworking.send(serverPlayer, new TerminalSnapshotPayload(
                this.field_7763,
                snapshot.totalMatchedEntries(),
                snapshot.clampedScrollRow(),
                snapshot.maxScrollRow(),
                this.visibleRows,
                this.sortMode.ordinal(),
                this.pcUnlocked,
                this.hasCraftingGrid && this.craftingUnlocked,
                this.usedSlots,
                this.capacitySlots,
                this.overCapacity,
                payloadEntries,
                craftingEntries
            ));
        }
    }

    private void depositAllFromPlayer() {
        // Uses the cached interface without refreshing it, so nothing is deposited when none has
        // been resolved yet.
        if (this.storageInterface == null) {
            return;
        }
        // Walks the player's field_7547 list and shrinks each stack in place by the amount the
        // network accepted.
        for (int slot = 0; slot < this.player.method_31548().field_7547.size(); slot++) {
            class_1799 stack = this.player.method_31548().field_7547.get(slot);
            if (stack.method_7960()) {
                continue;
            }
            StorageInsertResult result = TerminalIndexService.insertIntoNetwork(this.storageInterface, stack, stack.method_7947());
            if (result.insertedCount() > 0) {
                stack.method_7934(result.insertedCount());
            }
        }
        this.refreshIndex();
    }

    private void openPokemonPc() {
        // Without the PC unlock, a class_3222 player only receives the translated requirement
        // message.
        if (!this.pcUnlocked) {
            if (this.player instanceof class_3222 serverPlayer) {
                serverPlayer.method_7353(class_2561.method_43471("message.pokenet.pokemon_requires_module"), true);
            }
            return;
        }

        if (this.player instanceof class_3222 serverPlayer) {
            // The return context carries the terminal's access position, world id, mode, rows,
            // search, scroll row and sort ordinal.
            boolean opened = CobblemonBridge.openPc(
                serverPlayer,
                new CobblemonPcReturnContext(
                    this.terminalPos,
                    this.accessWorldKey.method_29177().toString(),
                    this.accessMode.ordinal(),
                    this.visibleRows,
                    this.searchText,
                    this.getScrollRow(),
                    this.sortMode.ordinal()
                )
            );
            if (!opened) {
                serverPlayer.method_7353(class_2561.method_43471("message.pokenet.pokemon_command_failed"), false);
            }
        }
    }

    private void updateCraftingResult() {
        // Recomputes the result slot from the grid. It runs only for a class_3222 player, and the
        // result is cleared when crafting is locked or the access world is missing.
        if (!this.hasCraftingGrid || !(this.player instanceof class_3222 serverPlayer)) {
            return;
        }
        if (!this.craftingUnlocked) {
            this.craftingResult.method_5447(0, class_1799.field_8037);
            return;
        }
        class_1937 accessWorld = this.getAccessWorld();
        if (accessWorld == null) {
            this.craftingResult.method_5447(0, class_1799.field_8037);
            return;
        }

        class_9694 input = this.craftingInput.method_59961();
        class_8786<class_3955> lastRecipe = this.craftingResult.method_7663();
        // The previously stored recipe is passed into the lookup. The new match, or null, is
        // stored back below for performSingleCraft to read.
        Optional<class_8786<class_3955>> match = serverPlayer.method_5682().method_3772().method_59993(class_3956.field_17545, input, accessWorld, lastRecipe);
        class_1799 resultStack = class_1799.field_8037;

        if (match.isPresent()) {
            class_8786<class_3955> recipe = match.get();
            resultStack = recipe.comp_1933().method_8116(input, accessWorld.method_30349());
            this.craftingResult.method_7662(recipe);
        } else {
            this.craftingResult.method_7662(null);
        }

        this.craftingResult.method_5447(0, resultStack);
    }

    /**
     * Consumes one craft's ingredients. It refuses when the world reports method_8608, when no
     * recipe is stored, or when the stack is empty. The grid is copied first so each slot keeps
     * the exact item it held, and the result is recomputed once after all slots are done.
     */
    private boolean performSingleCraft(class_1657 player, class_1799 craftedStack) {
        class_8786<class_3955> recipeBefore = this.craftingResult.method_7663();
        if (player.method_37908().method_8608() || recipeBefore == null || craftedStack.method_7960()) {
            return false;
        }

        // Runs method_7982 on the crafted stack with its own count before any ingredient is
        // consumed.
        craftedStack.method_7982(player.method_37908(), player, craftedStack.method_7947());

        List<class_1799> gridBefore = this.snapshotCraftingGrid();
        this.refreshStorageInterface();
        this.suppressCraftingUpdates = true;
        try {
            this.consumeCraftingIngredients(recipeBefore.comp_1933(), gridBefore);
        } finally {
            this.suppressCraftingUpdates = false;
        }
        this.updateCraftingResult();
        return true;
    }

    /**
     * Repeats single crafts while the result stays the same item and the total output stays within
     * min(64, max stack). A result of 4 with a max of 64 allows 16 crafts: at a total of 60 the
     * check 4 > 4 fails so one more craft runs, then 4 > 0 stops. All output is delivered at once
     * afterwards.
     */
    private class_1799 quickCraftResultStack(class_1657 player) {
        if (!this.hasCraftingGrid || !this.craftingUnlocked) {
            return class_1799.field_8037;
        }

        class_1799 initialResult = this.craftingResult.method_5438(0).method_7972();
        if (initialResult.method_7960()) {
            return class_1799.field_8037;
        }

        // A count-one copy of the first result, compared against a count-one copy of each new
        // result.
        class_1799 outputKey = initialResult.method_46651(1);
        class_1799 totalOutput = class_1799.field_8037;
        int outputLimit = Math.min(64, initialResult.method_7914());
        while (true) {
            class_1799 currentResult = this.craftingResult.method_5438(0).method_7972();
            // Also stops when the result changes or empties, for example after an ingredient runs
            // out.
            if (currentResult.method_7960()
                || !class_1799.method_31577(outputKey, currentResult.method_46651(1))
                || currentResult.method_7947() > (outputLimit - totalOutput.method_7947())
                || !this.performSingleCraft(player, currentResult.method_7972())) {
                break;
            }
            if (totalOutput.method_7960()) {
                totalOutput = currentResult.method_7972();
            } else {
                totalOutput.method_7933(currentResult.method_7947());
            }
        }

        if (totalOutput.method_7960()) {
            return class_1799.field_8037;
        }

        this.deliverCraftedOutput(totalOutput.method_7972());
        this.refreshSnapshotOnly();
        this.method_7623();
        return totalOutput;
    }

    /**
     * Copies of the nine grid stacks taken before consumption, since consumption shrinks the live
     * stacks.
     */
    private List<class_1799> snapshotCraftingGrid() {
        List<class_1799> snapshot = new ArrayList<>(CRAFTING_GRID_COLUMNS * CRAFTING_GRID_COLUMNS);
        for (int slot = 0; slot < CRAFTING_GRID_COLUMNS * CRAFTING_GRID_COLUMNS; slot++) {
            snapshot.add(this.craftingInput.method_5438(slot).method_7972());
        }
        return snapshot;
    }

    /**
     * For each slot that held an item before the craft, one matching unit is removed and that
     * slot's recipe remainder is placed. The unit comes from the player first, then the network,
     * and only last from the grid, so the grid keeps its contents while stock lasts.
     */
    private void consumeCraftingIngredients(class_3955 recipe, List<class_1799> previousGrid) {
        if (!this.hasCraftingGrid || !this.craftingUnlocked) {
            return;
        }
        class_9694 input = this.craftingInput.method_59961();
        // The remainders are computed from the grid before any unit is removed, so they match the
        // craft that was just taken.
        class_2371<class_1799> remainders = recipe.method_8111(input);
        // The input is trimmed to its filled rows and columns, so remainders are indexed from the
        // first filled column and row of the grid.
        int left = CRAFTING_GRID_COLUMNS;
        int top = CRAFTING_GRID_COLUMNS;
        for (int slot = 0; slot < previousGrid.size(); slot++) {
            if (!previousGrid.get(slot).method_7960()) {
                left = Math.min(left, slot % CRAFTING_GRID_COLUMNS);
                top = Math.min(top, slot / CRAFTING_GRID_COLUMNS);
            }
        }
        for (int slot = 0; slot < CRAFTING_GRID_COLUMNS * CRAFTING_GRID_COLUMNS; slot++) {
            class_1799 previous = slot < previousGrid.size() ? previousGrid.get(slot) : class_1799.field_8037;
            if (previous.method_7960()) {
                continue;
            }
            CraftConsumeSource source = this.consumeExactIngredientForCraft(slot, previous);
            // Maps a grid slot into the trimmed input using input.method_59991() as the row
            // length. With filled slots 4, 5, 7 and 8 (left 1, top 1, length 2), slot 8 gives (2 -
            // 1) * 2 + 2 - 1 = 3.
            int index = (slot / CRAFTING_GRID_COLUMNS - top) * input.method_59991() + slot % CRAFTING_GRID_COLUMNS - left;
            // An index beyond the remainder list gives no remainder.
            class_1799 remainder = index < remainders.size() ? remainders.get(index).method_7972() : class_1799.field_8037;
            this.applyCraftRemainder(slot, remainder, source);
        }
        this.craftingInput.method_5431();
    }

    /**
     * Reports where the unit came from, because applyCraftRemainder treats grid units differently.
     * The grid slot is shrunk only when neither the player nor the network has an exact match.
     */
    private CraftConsumeSource consumeExactIngredientForCraft(int slot, class_1799 template) {
        if (template.method_7960()) {
            return CraftConsumeSource.NONE;
        }

        class_1799 extracted = this.takeOneFromPlayerInventoryExact(template);
        if (!extracted.method_7960()) {
            return CraftConsumeSource.PLAYER;
        }

        extracted = this.takeOneFromNetworkExact(template);
        if (!extracted.method_7960()) {
            return CraftConsumeSource.NETWORK;
        }

        class_1799 current = this.craftingInput.method_5438(slot);
        if (current.method_7960()) {
            return CraftConsumeSource.NONE;
        }
        current.method_7934(1);
        if (current.method_7960()) {
            this.craftingInput.method_5447(slot, class_1799.field_8037);
        }
        return CraftConsumeSource.GRID;
    }

    /**
     * A remainder for a unit taken from the player or the network is returned to them. For a grid
     * unit the remainder fills the slot if it is empty, or merges when the item is equal and the
     * total fits the max stack. Otherwise it is returned.
     */
    private void applyCraftRemainder(int slot, class_1799 remainder, CraftConsumeSource source) {
        if (remainder.method_7960()) {
            return;
        }
        if (source != CraftConsumeSource.GRID) {
            this.returnStackToPlayerOrNetwork(remainder);
            return;
        }

        class_1799 current = this.craftingInput.method_5438(slot);
        if (current.method_7960()) {
            this.craftingInput.method_5447(slot, remainder);
            return;
        }
        if (class_1799.method_31577(current.method_46651(1), remainder.method_46651(1))
            && current.method_7947() + remainder.method_7947() <= current.method_7914()) {
            current.method_7933(remainder.method_7947());
            return;
        }

        this.returnStackToPlayerOrNetwork(remainder);
    }

    private void returnCraftingInputs() {
        // Removes each grid stack and offers it to the network first, then the player inventory,
        // with anything left passed to player.method_7328. The result slot is cleared without
        // being returned.
        if (!this.hasCraftingGrid) {
            return;
        }
        this.refreshStorageInterface();
        for (int slot = 0; slot < this.craftingInput.method_5439(); slot++) {
            this.returnStackToPlayerOrNetwork(this.craftingInput.method_5441(slot));
        }
        this.craftingResult.method_5447(0, class_1799.field_8037);
    }

    /**
     * Hands out output in batches of at most one max stack, so 96 items with a max of 64 become
     * batches of 64 and 32. A batch goes to the player when there is room and to the network
     * otherwise. Any leftover tries the network again and finally goes to player.method_7328.
     */
    private void deliverCraftedOutput(class_1799 stack) {
        if (stack.method_7960()) {
            return;
        }
        this.refreshStorageInterface();
        class_1799 remaining = stack.method_7972();
        while (!remaining.method_7960()) {
            int batchSize = Math.min(remaining.method_7947(), remaining.method_7914());
            class_1799 batch = remaining.method_46651(batchSize);
            // With no room at all, the whole batch goes to the network without trying the
            // inventory.
            int inventoryCapacity = this.getAvailablePlayerInsertCount(batch, batch.method_7947());
            if (inventoryCapacity <= 0) {
                StorageInsertResult insertResult = TerminalIndexService.insertIntoNetwork(this.storageInterface, batch, batch.method_7947());
                if (insertResult.insertedCount() > 0) {
                    batch.method_7934(insertResult.insertedCount());
                }
            } else if (!this.player.method_31548().method_7394(batch)) {
                StorageInsertResult insertResult = TerminalIndexService.insertIntoNetwork(this.storageInterface, batch, batch.method_7947());
                if (insertResult.insertedCount() > 0) {
                    batch.method_7934(insertResult.insertedCount());
                }
            }

            if (!batch.method_7960()) {
                StorageInsertResult insertResult = TerminalIndexService.insertIntoNetwork(this.storageInterface, batch, batch.method_7947());
                if (insertResult.insertedCount() > 0) {
                    batch.method_7934(insertResult.insertedCount());
                }
            }
            if (!batch.method_7960()) {
                this.player.method_7328(batch, false);
            }
            // Shrinks by the full batch size whether or not the batch was fully placed, since
            // leftovers were already handed off above.
            remaining.method_7934(batchSize);
        }
    }

    private void returnStackToPlayerOrNetwork(class_1799 stack) {
        // Network first, then player inventory, then player.method_7328 for anything left. Partial
        // inserts shrink the same stack instance that was passed in.
        if (stack == null || stack.method_7960()) {
            return;
        }
        StorageInsertResult insertResult = TerminalIndexService.insertIntoNetwork(this.storageInterface, stack, stack.method_7947());
        if (insertResult.insertedCount() > 0) {
            stack.method_7934(insertResult.insertedCount());
        }
        if (!stack.method_7960() && !this.player.method_31548().method_7394(stack)) {
            this.player.method_7328(stack, false);
        }
    }

    /**
     * Counts how many units of template fit into the 36 player slots: a full max stack for each
     * empty slot, plus the free room in slots holding an equal item. It returns as soon as
     * requestedAmount is reached. For a max of 16, one empty slot plus a matching slot at 10 gives
     * 16 + 6 = 22.
     */
    private int getAvailablePlayerInsertCount(class_1799 template, int requestedAmount) {
        if (template.method_7960() || requestedAmount <= 0) {
            return 0;
        }
        int available = 0;
        class_1799 singleTemplate = template.method_46651(1);
        for (int slotIndex = this.playerSlotStart; slotIndex < this.field_7761.size(); slotIndex++) {
            class_1735 slot = this.field_7761.get(slotIndex);
            class_1799 slotStack = slot.method_7677();
            if (slotStack.method_7960()) {
                available += template.method_7914();
            } else if (class_1799.method_31577(slotStack.method_46651(1), singleTemplate)) {
                available += Math.max(0, Math.min(slotStack.method_7914(), template.method_7914()) - slotStack.method_7947());
            }
            if (available >= requestedAmount) {
                return requestedAmount;
            }
        }
        return Math.min(available, requestedAmount);
    }

    /**
     * Takes one unit from the first player slot whose stack the ingredient accepts. Inventory rows
     * come before the hotbar, matching the slot order.
     */
    private class_1799 takeOneFromPlayerInventory(class_1856 ingredient) {
        if (ingredient == null || ingredient.method_8103()) {
            return class_1799.field_8037;
        }
        for (int slot = this.playerSlotStart; slot < this.field_7761.size(); slot++) {
            class_1735 playerSlot = this.field_7761.get(slot);
            class_1799 stack = playerSlot.method_7677();
            if (stack.method_7960() || !ingredient.method_8093(stack)) {
                continue;
            }
            class_1799 extracted = playerSlot.method_7671(1);
            if (!extracted.method_7960()) {
                playerSlot.method_7668();
                return extracted;
            }
        }
        return class_1799.field_8037;
    }

    /**
     * Like the ingredient version, but a slot qualifies only when its count-one copy compares
     * equal to the desired stack.
     */
    private class_1799 takeOneFromPlayerInventoryExact(class_1799 desiredStack) {
        if (desiredStack.method_7960()) {
            return class_1799.field_8037;
        }
        class_1799 singleDesired = desiredStack.method_46651(1);
        for (int slot = this.playerSlotStart; slot < this.field_7761.size(); slot++) {
            class_1735 playerSlot = this.field_7761.get(slot);
            class_1799 stack = playerSlot.method_7677();
            if (stack.method_7960()) {
                continue;
            }
            class_1799 singleStack = stack.method_46651(1);
            if (!class_1799.method_31577(singleStack, singleDesired)) {
                continue;
            }
            class_1799 extracted = playerSlot.method_7671(1);
            if (!extracted.method_7960()) {
                playerSlot.method_7668();
                return extracted;
            }
        }
        return class_1799.field_8037;
    }

    private class_1799 takeOneFromNetwork(class_1856 ingredient) {
        // Network counterpart of the ingredient match; with no interface it relies on
        // TerminalIndexService to handle the null.
        return TerminalIndexService.extractMatchingFromNetwork(this.storageInterface, ingredient, 1, this.world.method_30349()).extractedStack();
    }

    private class_1799 takeOneFromNetworkExact(class_1799 desiredStack) {
        if (desiredStack.method_7960()) {
            return class_1799.field_8037;
        }
        return TerminalIndexService.extractExactFromNetwork(this.storageInterface, desiredStack, 1, this.world.method_30349()).extractedStack();
    }

    /**
     * For a result of 4 with a max stack of 64 this gives 64 / 4 = 16. A per-craft count above the
     * cap still gives 1.
     */
    private int maxCraftCountForResult(class_1799 resultStack) {
        if (resultStack.method_7960()) {
            return 0;
        }
        int perCraft = Math.max(1, resultStack.method_7947());
        int maxOutput = Math.min(64, resultStack.method_7914());
        return Math.max(1, maxOutput / perCraft);
    }

    private void expandCraftingGridForMaxTransfer(class_1856[] ingredientsBySlot, int targetCrafts) {
        // Calls expandCraftingGridOneCraft up to targetCrafts - 1 times and stops at the first
        // refusal.
        for (int craft = 1; craft < targetCrafts; craft++) {
            if (!this.expandCraftingGridOneCraft(ingredientsBySlot)) {
                break;
            }
        }
    }

    /**
     * Adds one unit to every occupied ingredient slot, or to none. Units are gathered first, exact
     * match from the player and then the network. If any slot cannot be supplied, everything
     * gathered is returned and the method gives false. The grid stacks grow in place only after
     * every slot has been supplied.
     */
    private boolean expandCraftingGridOneCraft(class_1856[] ingredientsBySlot) {
        List<class_1799> extractedStacks = new ArrayList<>();
        List<Integer> slots = new ArrayList<>();
        for (int slot = 0; slot < CRAFTING_GRID_COLUMNS * CRAFTING_GRID_COLUMNS; slot++) {
            class_1856 ingredient = ingredientsBySlot[slot];
            class_1799 current = this.craftingInput.method_5438(slot);
            if (ingredient == null || ingredient.method_8103() || current.method_7960()) {
                continue;
            }
            // A slot already at its max stack cannot be supplied another unit.
            boolean full = current.method_7947() >= current.method_7914();
            class_1799 extracted = full ? class_1799.field_8037 : this.takeOneFromPlayerInventoryExact(current.method_46651(1));
            if (extracted.method_7960() && !full) {
                extracted = this.takeOneFromNetworkExact(current.method_46651(1));
            }
            if (extracted.method_7960()) {
                for (class_1799 revert : extractedStacks) {
                    this.returnStackToPlayerOrNetwork(revert);
                }
                return false;
            }
            extractedStacks.add(extracted);
            slots.add(slot);
        }

        for (int index = 0; index < slots.size(); index++) {
            class_1799 current = this.craftingInput.method_5438(slots.get(index));
            current.method_7933(extractedStacks.get(index).method_7947());
        }
        return true;
    }

    /**
     * Totals of the player slots and the grid contents, merged by equal count-one stacks.
     */
    private List<AvailableRecipeEntry> snapshotPlayerAndGridEntries() {
        List<AvailableRecipeEntry> entries = new ArrayList<>();
        for (int slot = this.playerSlotStart; slot < this.field_7761.size(); slot++) {
            this.addAvailableEntry(entries, this.field_7761.get(slot).method_7677());
        }
        if (this.hasCraftingGrid) {
            for (int slot = 0; slot < this.craftingInput.method_5439(); slot++) {
                this.addAvailableEntry(entries, this.craftingInput.method_5438(slot));
            }
        }
        return entries;
    }

    /**
     * Copies the network entries, so preview consumption leaves availableRecipeEntries unchanged.
     */
    private List<AvailableRecipeEntry> snapshotNetworkEntries() {
        List<AvailableRecipeEntry> entries = new ArrayList<>(this.availableRecipeEntries.size());
        for (AvailableRecipeEntry entry : this.availableRecipeEntries) {
            entries.add(new AvailableRecipeEntry(entry.stack().method_46651(1), entry.count()));
        }
        return entries;
    }

    /**
     * Merges into an existing entry holding an equal count-one stack, otherwise appends a new
     * entry.
     */
    private void addAvailableEntry(List<AvailableRecipeEntry> entries, class_1799 stack) {
        if (stack.method_7960()) {
            return;
        }
        for (AvailableRecipeEntry entry : entries) {
            if (class_1799.method_31577(entry.stack(), stack.method_46651(1))) {
                entry.add(stack.method_7947());
                return;
            }
        }
        entries.add(new AvailableRecipeEntry(stack.method_46651(1), stack.method_7947()));
    }

    /**
     * Mirrors the fill order of populateCraftingSlotFromPlayerAndNetwork: exact candidates first,
     * then any matching entry, player before network.
     */
    private boolean consumeForPreview(List<AvailableRecipeEntry> playerEntries, List<AvailableRecipeEntry> networkEntries, List<class_1799> candidateStacks, class_1856 ingredient) {
        for (class_1799 candidate : candidateStacks) {
            if (candidate.method_7960() || !ingredient.method_8093(candidate)) {
                continue;
            }
            if (this.consumeExact(playerEntries, candidate) || this.consumeExact(networkEntries, candidate)) {
                return true;
            }
        }
        // The fallback tries the player and grid totals before the network totals.
        return this.consumeMatching(playerEntries, ingredient) || this.consumeMatching(networkEntries, ingredient);
    }

    private boolean consumeExact(List<AvailableRecipeEntry> entries, class_1799 candidate) {
        for (AvailableRecipeEntry entry : entries) {
            if (entry.count() <= 0 || !class_1799.method_31577(entry.stack(), candidate.method_46651(1))) {
                continue;
            }
            entry.consume(1);
            return true;
        }
        return false;
    }

    private boolean consumeMatching(List<AvailableRecipeEntry> entries, class_1856 ingredient) {
        // Sorts by method_7964().getString() ignoring case before picking, so the fallback takes
        // the alphabetically first match. This reorders the list it was given.
        entries.sort(Comparator.comparing(recipeEntry -> recipeEntry.stack().method_7964().getString(), String.CASE_INSENSITIVE_ORDER));
        for (AvailableRecipeEntry entry : entries) {
            if (entry.count() <= 0 || !ingredient.method_8093(entry.stack())) {
                continue;
            }
            entry.consume(1);
            return true;
        }
        return false;
    }

    private static int clampVisibleRows(int visibleRows) {
        return switch (visibleRows) {
            case 4, 6, 8 -> visibleRows;
            default -> PokeNetTerminalBlockEntity.DEFAULT_VISIBLE_ROWS;
        };
    }

    private static String itemDebug(class_1799 stack) {
        return stack.method_7960() ? "<empty>" : stack.method_7909().toString();
    }

    private static String candidateDebug(List<class_1799> stacks) {
        if (stacks.isEmpty()) {
            return "[]";
        }
        List<String> names = new ArrayList<>();
        for (class_1799 stack : stacks) {
            names.add(itemDebug(stack));
        }
        return names.toString();
    }

    /**
     * Mutable count for one item, with the stack kept as a count-one copy. The count is clamped so
     * it never goes below zero.
     */
    private static final class AvailableRecipeEntry {
        private final class_1799 stack;
        private int count;

        private AvailableRecipeEntry(class_1799 stack, int count) {
            this.stack = stack.method_46651(1);
            this.count = Math.max(0, count);
        }

        private class_1799 stack() {
            return this.stack;
        }

        private int count() {
            return this.count;
        }

        private void consume(int amount) {
            this.count = Math.max(0, this.count - amount);
        }

        private void add(int amount) {
            this.count = Math.max(0, this.count + amount);
        }
    }

    /**
     * Where a craft took its unit from; only GRID changes how applyCraftRemainder places the
     * remainder.
     */
    private enum CraftConsumeSource {
        NONE,
        PLAYER,
        NETWORK,
        GRID
    }
}
