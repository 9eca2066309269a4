/*
 * Keeps a bounded list of item entries for one network interface block, and links that block into
 * its owner's network and permission scheme. Each entry pairs a count-1 sample stack with a count
 * between 1 and 64, and each entry uses one slot of the capacity reported by the network helper.
 * Inserts, extracts and data loads re-sort the entries by display name and then call markUpdated,
 * which re-registers the interface location, refreshes open terminal screens viewing it and
 * refreshes bound wireless terminal items. Permission edits rewrite the permission list and push
 * network state to connected blocks. They then message the affected online player and close any
 * screen that player may no longer use.
 */
package dev.kevin.pokenet.block.entity;

import dev.kevin.pokenet.automation.PokeNetAutomationService;
import dev.kevin.pokenet.item.WirelessPokeNetTerminalItem;
import dev.kevin.pokenet.network.NetworkPermission;
import dev.kevin.pokenet.network.TrustedPlayerPermissions;
import dev.kevin.pokenet.screen.InterfaceScreenOpeningData;
import dev.kevin.pokenet.screen.PokeInterfaceScreenHandler;
import dev.kevin.pokenet.screen.PokeNetBusScreenHandler;
import dev.kevin.pokenet.screen.PokeNetModuleScreenHandler;
import dev.kevin.pokenet.screen.PokeNetTerminalScreenHandler;
import dev.kevin.pokenet.terminal.StorageExtractResult;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

public final class PokeInterfaceBlockEntity extends AbstractOwnableBlockEntity implements ExtendedScreenHandlerFactory<InterfaceScreenOpeningData> {
	/**
	 * NBT keys for the entry list. Each list element is a compound holding the sample stack, its
	 * count and the millisecond timestamp of its last change.
	 */
	private static final String ENTRIES_KEY = "StoredEntries";
	private static final String STACK_KEY = "Stack";
	private static final String COUNT_KEY = "Count";
	private static final String UPDATED_KEY = "UpdatedAt";
	/**
	 * Live, mutable entry list that sortEntries reorders after each change, so positions shift;
	 * outside callers only get copies through getEntries.
	 */
	private final List<StoredItemEntry> entries = new ArrayList<>();

	public PokeInterfaceBlockEntity(class_2338 pos, class_2680 state) {
		super(ModBlockEntities.POKEINTERFACE, pos, state);
	}

	/**
	 * Rebuilds the entry list from scratch. Stacks that decode as empty are dropped, samples are
	 * forced to count 1, and the StoredItemEntry constructor clamps counts to 1..64, so a stored
	 * count of 0 loads as 1 and 100 loads as 64.
	 */
	@Override
	protected void method_11014(class_2487 nbt, class_7225.class_7874 registryLookup) {
		super.method_11014(nbt, registryLookup);
		entries.clear();
		// Type 10 requests a list of compound tags; a missing key yields an empty list and so no
		// entries.
		class_2499 entryList = nbt.method_10554(ENTRIES_KEY, 10);

		for (class_2520 element : entryList) {
			class_2487 entryNbt = (class_2487) element;
			class_1799 stack = class_1799.method_57359(registryLookup, entryNbt.method_10562(STACK_KEY));
			if (stack.method_7960()) {
				continue;
			}

			stack.method_7939(1);
			entries.add(new StoredItemEntry(stack, entryNbt.method_10550(COUNT_KEY), entryNbt.method_10537(UPDATED_KEY)));
		}

		sortEntries();
		registerInterfaceIndex();
	}

	/**
	 * Writes each entry as a count-1 stack with a separate count and timestamp, the layout the
	 * reader above expects.
	 */
	@Override
	protected void method_11007(class_2487 nbt, class_7225.class_7874 registryLookup) {
		super.method_11007(nbt, registryLookup);
		class_2499 entryList = new class_2499();

		for (StoredItemEntry entry : entries) {
			class_2487 entryNbt = new class_2487();
			entryNbt.method_10566(STACK_KEY, entry.sampleStack.method_46651(1).method_57358(registryLookup));
			entryNbt.method_10569(COUNT_KEY, entry.count);
			entryNbt.method_10544(UPDATED_KEY, entry.lastUpdated);
			entryList.add(entryNbt);
		}

		nbt.method_10566(ENTRIES_KEY, entryList);
	}

	/**
	 * Produces the same layout as the block's save data, so fromItemData can read it back.
	 */
	public class_2487 toItemData(class_7225.class_7874 registryLookup) {
		class_2487 nbt = new class_2487();
		method_11007(nbt, registryLookup);
		return nbt;
	}

	/**
	 * Loads through the normal reader and then calls markUpdated, so terminals and wireless items
	 * see the restored contents at once.
	 */
	public void fromItemData(class_2487 nbt, class_7225.class_7874 registryLookup) {
		method_11014(nbt, registryLookup);
		markUpdated();
	}

	/**
	 * An unmodifiable copy of the current stored item entries.
	 *
	 * @return An unmodifiable list of the current stored item entries.
	 */
	public List<StoredItemEntry> getEntries() {
		return List.copyOf(entries);
	}

	public int getUsedEntryCount() {
		return entries.size();
	}

	/**
	 * Without a world the capacity is 0, so any stored entry makes isOverCapacity true and blocks
	 * inserts.
	 */
	public int getCapacitySlots() {
		if (field_11863 == null) {
			return 0;
		}
		return PokeNetNetworkHelper.getNetworkCapacity(field_11863, field_11867);
	}

	/**
	 * Strictly greater: when entries equal capacity the interface is full but not over capacity,
	 * and it can still top up partly filled matching entries.
	 */
	public boolean isOverCapacity() {
		return getUsedEntryCount() > getCapacitySlots();
	}

	/**
	 * Returns the amount that could not be stored. Matching entries below 64 are topped up first,
	 * then new entries of up to 64 are added while slots remain. Example: capacity 3, one matching
	 * entry at 60, request 100: the entry takes 4 (96 left), a new entry takes 64 (32 left),
	 * another takes 32, and 0 is returned with three slots used.
	 */
	public int insert(class_1799 stack, int requestedAmount) {
		// An over-capacity interface accepts nothing and returns the full request unchanged.
		if (stack.method_7960() || requestedAmount <= 0 || isOverCapacity()) {
			return requestedAmount;
		}

		int remaining = requestedAmount;
		long now = System.currentTimeMillis();

		for (StoredItemEntry entry : entries) {
			if (!entry.matches(stack) || entry.count >= 64) {
				continue;
			}

			int transfer = Math.min(remaining, 64 - entry.count);
			entry.count += transfer;
			entry.lastUpdated = now;
			remaining -= transfer;
			// Returning here skips the new-entry loop, but sort and update still run because
			// counts changed.
			if (remaining <= 0) {
				sortEntries();
				markUpdated();
				return 0;
			}
		}

		int capacity = getCapacitySlots();
		while (remaining > 0 && entries.size() < capacity) {
			int insertedCount = Math.min(remaining, 64);
			entries.add(new StoredItemEntry(stack.method_46651(1), insertedCount, now));
			remaining -= insertedCount;
		}

		// Sort and notify only when something was stored, so a refused insert triggers no index or
		// terminal refresh.
		if (remaining != requestedAmount) {
			sortEntries();
			markUpdated();
		}

		return remaining;
	}

	/**
	 * Unlike insert, this returns the amount that would be accepted, not the leftover, and changes
	 * nothing. Example: request 100, one matching entry at 60, capacity 3: topping up leaves 96,
	 * two free slots absorb 128, remaining drops to -32, and 100 is returned. With one free slot,
	 * remaining would be 32 and 68 is returned.
	 */
	public int simulateInsert(class_1799 stack, int requestedAmount) {
		if (stack.method_7960() || requestedAmount <= 0 || isOverCapacity()) {
			return 0;
		}

		int remaining = requestedAmount;

		for (StoredItemEntry entry : entries) {
			if (!entry.matches(stack) || entry.count >= 64) {
				continue;
			}

			remaining -= Math.min(remaining, 64 - entry.count);
			if (remaining <= 0) {
				return requestedAmount;
			}
		}

		int capacity = getCapacitySlots();
		int freeEntrySlots = Math.max(0, capacity - entries.size());
		remaining -= freeEntrySlots * 64;
		return Math.max(0, requestedAmount - Math.max(0, remaining));
	}

	/**
	 * Takes up to requestedAmount from entries whose key equals the given key, in sorted order,
	 * and merges them into one returned stack whose count can span several entries. The result
	 * holds that stack, the amount taken and the amount still missing. A non-positive request
	 * returns an empty stack with 0 and 0.
	 */
	public StorageExtractResult extract(String key, int requestedAmount, class_7225.class_7874 registryLookup) {
		if (requestedAmount <= 0) {
			return new StorageExtractResult(class_1799.field_8037, 0, 0);
		}

		int remaining = requestedAmount;
		class_1799 extracted = class_1799.field_8037;

		for (int index = 0; index < entries.size() && remaining > 0; index++) {
			StoredItemEntry entry = entries.get(index);
			// Keys come from createKey, so the caller's key must be built the same way to match.
			if (!entry.key(registryLookup).equals(key)) {
				continue;
			}

			int transfer = Math.min(entry.count, remaining);
			if (extracted.method_7960()) {
				extracted = entry.sampleStack.method_46651(transfer);
			} else {
				extracted.method_7933(transfer);
			}

			entry.count -= transfer;
			remaining -= transfer;

			// An emptied entry is removed and the index stepped back, so the entry that slides
			// into this position is not skipped.
			if (entry.count <= 0) {
				entries.remove(index--);
			}
		}

		if (!extracted.method_7960()) {
			sortEntries();
			markUpdated();
		}

		return new StorageExtractResult(extracted, requestedAmount - remaining, remaining);
	}

	/**
	 * A null or empty ingredient, or a non-positive amount, extracts nothing and reports the whole
	 * request as missing. Otherwise extractFirstMatching drains the entries the ingredient
	 * accepts, in sorted order.
	 */
	public StorageExtractResult extractMatching(class_1856 ingredient, int requestedAmount, class_7225.class_7874 registryLookup) {
		if (ingredient == null || ingredient.method_8103() || requestedAmount <= 0) {
			return new StorageExtractResult(class_1799.field_8037, 0, requestedAmount);
		}

		return extractFirstMatching(sampleStack -> !sampleStack.method_7960() && ingredient.method_8093(sampleStack), requestedAmount);
	}

	/**
	 * Compares item and components with count ignored, the same test StoredItemEntry.matches uses
	 * for inserts.
	 */
	public StorageExtractResult extractExact(class_1799 desiredStack, int requestedAmount) {
		if (desiredStack.method_7960() || requestedAmount <= 0) {
			return new StorageExtractResult(class_1799.field_8037, 0, requestedAmount);
		}

		return extractFirstMatching(sampleStack -> class_1799.method_31577(sampleStack, desiredStack), requestedAmount);
	}

	/**
	 * Breadth-first walk from this block across the six neighbours of each reached position. A
	 * neighbour joins only if it is an allowed network block with an ownable block entity and the
	 * same owner, and does not already resolve to an interface. It then gets this interface's
	 * membership and is queued, so the walk spreads only through blocks it has just attached.
	 */
	public void attachStandaloneOwnedBlocks() {
		if (field_11863 == null || field_11863.method_8608()) {
			return;
		}

		registerInterfaceIndex();
		Set<class_2338> visited = new HashSet<>();
		ArrayDeque<class_2338> queue = new ArrayDeque<>();
		queue.add(field_11867);

		while (!queue.isEmpty()) {
			class_2338 current = queue.removeFirst();
			// A position can be queued more than once before it is visited; this set makes sure
			// each one is expanded at most once.
			if (!visited.add(current)) {
				continue;
			}

			for (class_2350 direction : class_2350.values()) {
				class_2338 neighbor = current.method_10093(direction);
				if (!PokeNetNetworkHelper.isAllowedNetworkBlock(field_11863.method_8320(neighbor))) {
					continue;
				}
				if (!(field_11863.method_8321(neighbor) instanceof OwnableBlockEntity ownable)) {
					continue;
				}
				if (neighbor.equals(field_11867) || !ownerUuid.equals(ownable.getOwnerUuid()) || PokeNetNetworkHelper.resolveInterface(field_11863, neighbor).isPresent()) {
					continue;
				}

				PokeNetNetworkHelper.applyNetworkMembership(ownable, this);
				queue.add(neighbor);
				if (field_11863.method_8321(neighbor) instanceof AbstractOwnableBlockEntity blockEntity) {
					blockEntity.markUpdated();
				}
			}
		}

		PokeNetNetworkHelper.refreshConnectedTerminals(field_11863, field_11867);
		markUpdated();
	}

	/**
	 * Re-applies this interface's membership to each ownable block the helper reports as
	 * connected, marks those blocks updated, then refreshes terminals and this block. Every
	 * permission edit below calls this.
	 */
	public void propagateNetworkState() {
		if (field_11863 == null || field_11863.method_8608()) {
			return;
		}

		registerInterfaceIndex();
		Set<class_2338> connected = PokeNetNetworkHelper.collectConnectedNetworkBlocks(field_11863, field_11867);

		for (class_2338 connectedPos : connected) {
			if (!(field_11863.method_8321(connectedPos) instanceof OwnableBlockEntity ownable)) {
				continue;
			}

			PokeNetNetworkHelper.applyNetworkMembership(ownable, this);
			if (field_11863.method_8321(connectedPos) instanceof AbstractOwnableBlockEntity blockEntity) {
				blockEntity.markUpdated();
			}
		}

		PokeNetNetworkHelper.refreshConnectedTerminals(field_11863, field_11867);
		markUpdated();
	}

	/**
	 * Goes through upsertPermission, so any existing entry for this player, however broad, is
	 * replaced by the terminalOnly preset.
	 */
	public void grantDefaultAccess(class_3222 player) {
		upsertPermission(TrustedPlayerPermissions.terminalOnly(player.method_5667(), player.method_7334().getName()));
	}

	/**
	 * The previous entry is read before the list changes so afterPermissionMutation can see what
	 * was lost. Passing null as current makes this count as a removal.
	 */
	public void revokeAccess(UUID playerUuid) {
		TrustedPlayerPermissions previous = findPermissionEntry(playerUuid);
		List<TrustedPlayerPermissions> entries = new ArrayList<>(getPermissionEntries());
		entries.removeIf(entry -> entry.playerUuid().equals(playerUuid));
		setPermissionEntries(entries);
		propagateNetworkState();
		afterPermissionMutation(playerUuid, previous, null);
	}

	/**
	 * Flips one permission and refreshes the stored name. A player with no entry starts from the
	 * terminalOnly preset with that permission set on. If the flip leaves no permission, the entry
	 * is dropped, and afterPermissionMutation still receives the emptied entry, which it treats as
	 * a removal.
	 */
	public void togglePermission(UUID playerUuid, String playerName, NetworkPermission permission) {
		TrustedPlayerPermissions previous = findPermissionEntry(playerUuid);
		List<TrustedPlayerPermissions> entries = new ArrayList<>(getPermissionEntries());
		TrustedPlayerPermissions updated = null;

		for (int index = 0; index < entries.size(); index++) {
			TrustedPlayerPermissions entry = entries.get(index);
			if (entry.playerUuid().equals(playerUuid)) {
				updated = entry.withPlayerName(playerName).withPermission(permission, !entry.has(permission));
				entries.set(index, updated);
				break;
			}
		}

		if (updated == null) {
			updated = TrustedPlayerPermissions.terminalOnly(playerUuid, playerName).withPermission(permission, true);
			entries.add(updated);
		}

		if (!updated.hasAnyPermission()) {
			entries.removeIf(existing -> existing.playerUuid().equals(playerUuid));
		}

		setPermissionEntries(entries);
		propagateNetworkState();
		afterPermissionMutation(playerUuid, previous, updated);
	}

	/**
	 * Removes every entry for the player before adding, so the given entry replaces earlier
	 * permissions instead of merging with them.
	 */
	public void upsertPermission(TrustedPlayerPermissions entry) {
		TrustedPlayerPermissions previous = findPermissionEntry(entry.playerUuid());
		List<TrustedPlayerPermissions> entries = new ArrayList<>(getPermissionEntries());
		entries.removeIf(existing -> existing.playerUuid().equals(entry.playerUuid()));
		entries.add(entry);
		setPermissionEntries(entries);
		propagateNetworkState();
		afterPermissionMutation(entry.playerUuid(), previous, entry);
	}

	/**
	 * Storage changes and network edits in this class end here, which keeps the location index,
	 * open terminal screens and bound wireless items in step with this block.
	 */
	@Override
	public void markUpdated() {
		super.markUpdated();
		registerInterfaceIndex();
		syncOpenTerminalViews();
		WirelessPokeNetTerminalItem.refreshBoundItemsForNetwork(this);
	}

	/**
	 * The location index entry is dropped before removal so lookups stop finding this position.
	 */
	@Override
	public void method_11012() {
		unregisterInterfaceIndex();
		super.method_11012();
	}

	/**
	 * Returns a new list sorted by player name, ignoring case; changing it leaves the stored
	 * permissions untouched.
	 */
	public Collection<TrustedPlayerPermissions> getSortedPermissionEntries() {
		List<TrustedPlayerPermissions> entries = new ArrayList<>(getPermissionEntries());
		entries.sort(Comparator.comparing(TrustedPlayerPermissions::playerName, String.CASE_INSENSITIVE_ORDER));
		return entries;
	}

	@Override
	public class_2561 method_5476() {
		return class_2561.method_43471("block.pokenet.pokeinterface");
	}

	/**
	 * Uses the same owner comparison as getScreenOpeningData, so the server handler and the client
	 * opening data agree on the owner flag.
	 */
	@Nullable
	@Override
	public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
		return new PokeInterfaceScreenHandler(syncId, playerInventory, field_11867, player.method_5667().equals(getOwnerUuid()));
	}

	@Override
	public InterfaceScreenOpeningData getScreenOpeningData(class_3222 player) {
		return new InterfaceScreenOpeningData(field_11867, player.method_5667().equals(getOwnerUuid()));
	}

	/**
	 * Uses a count-1 copy, so stacks of the same item and components but different sizes give the
	 * same key.
	 */
	public static String createKey(class_1799 stack, class_7225.class_7874 registryLookup) {
		return stack.method_46651(1).method_57375(registryLookup).toString();
	}

	public static void serverTick(class_1937 world, class_2338 pos, class_2680 state, PokeInterfaceBlockEntity blockEntity) {
		if (world == null || world.method_8608()) {
			return;
		}

		PokeNetAutomationService.tickInterface(blockEntity);
	}

	/**
	 * Drains the accepted entries in sorted order, skipping empty samples, into one merged stack.
	 * A non-positive request skips the loop and returns an empty stack, 0 taken and the request as
	 * missing.
	 */
	public StorageExtractResult extractFirstMatching(Predicate<class_1799> matcher, int requestedAmount) {
		int remaining = requestedAmount;
		class_1799 extracted = class_1799.field_8037;

		for (int index = 0; index < entries.size() && remaining > 0; index++) {
			StoredItemEntry entry = entries.get(index);
			class_1799 sampleStack = entry.sampleStack();
			if (sampleStack.method_7960() || !matcher.test(sampleStack)) {
				continue;
			}

			int transfer = Math.min(entry.count, remaining);
			if (extracted.method_7960()) {
				extracted = sampleStack.method_46651(transfer);
			} else {
				extracted.method_7933(transfer);
			}

			entry.count -= transfer;
			remaining -= transfer;

			if (entry.count <= 0) {
				entries.remove(index--);
			}
		}

		if (!extracted.method_7960()) {
			sortEntries();
			markUpdated();
		}

		return new StorageExtractResult(extracted, requestedAmount - remaining, remaining);
	}

	/**
	 * Sums the counts of accepted entries without changing them; for example, entries of 64 and 10
	 * of one item give 74.
	 */
	public int countMatching(Predicate<class_1799> matcher) {
		int total = 0;
		for (StoredItemEntry entry : entries) {
			class_1799 sampleStack = entry.sampleStack();
			if (!sampleStack.method_7960() && matcher.test(sampleStack)) {
				total += entry.count();
			}
		}
		return total;
	}

	/**
	 * The list sort is stable, so entries with equal names keep their order. An older entry
	 * therefore stays ahead of one appended later and gets topped up first.
	 */
	private void sortEntries() {
		entries.sort(Comparator.comparing(entry -> entry.sampleStack.method_7964().getString(), String.CASE_INSENSITIVE_ORDER));
	}

	/**
	 * One storage slot holding a private count-1 sample, a count and a last-change time in
	 * milliseconds. The outer class edits count and lastUpdated directly; other code sees only
	 * copies and values.
	 */
	public static final class StoredItemEntry {
		private final class_1799 sampleStack;
		private int count;
		private long lastUpdated;

		public StoredItemEntry(class_1799 sampleStack, int count, long lastUpdated) {
			this.sampleStack = sampleStack.method_46651(1);
			// The clamp keeps a new entry non-empty and never above 64.
			this.count = Math.max(1, Math.min(64, count));
			this.lastUpdated = lastUpdated;
		}

		/**
		 * Returns a fresh copy so callers cannot alter the stored sample.
		 */
		public class_1799 sampleStack() {
			return sampleStack.method_46651(1);
		}

		public int count() {
			return count;
		}

		public long lastUpdated() {
			return lastUpdated;
		}

		public boolean matches(class_1799 stack) {
			return class_1799.method_31577(sampleStack, stack);
		}

		public String key(class_7225.class_7874 registryLookup) {
			return createKey(sampleStack, registryLookup);
		}
	}

	/**
	 * Only a server world holds the location index; on the client this does nothing.
	 */
	private void registerInterfaceIndex() {
		if (field_11863 instanceof class_3218 serverWorld) {
			PokeNetNetworkHelper.registerInterfaceLocation(serverWorld, field_11867, networkId);
		}
	}

	private void unregisterInterfaceIndex() {
		if (field_11863 instanceof class_3218 serverWorld) {
			PokeNetNetworkHelper.unregisterInterfaceLocation(serverWorld, field_11867, networkId);
		}
	}

	/**
	 * Checks every player in this world and refreshes only those whose open terminal is viewing
	 * this interface.
	 */
	private void syncOpenTerminalViews() {
		if (!(field_11863 instanceof class_3218 serverWorld)) {
			return;
		}

		for (class_3222 player : serverWorld.method_18456()) {
			if (player.field_7512 instanceof PokeNetTerminalScreenHandler terminalHandler
					&& terminalHandler.isViewingInterface(serverWorld, field_11867)) {
				terminalHandler.refreshFromExternalNetworkChange();
			}
		}
	}

	@Nullable
	private TrustedPlayerPermissions findPermissionEntry(UUID playerUuid) {
		for (TrustedPlayerPermissions entry : getPermissionEntries()) {
			if (entry.playerUuid().equals(playerUuid)) {
				return entry;
			}
		}

		return null;
	}

	/**
	 * Acts only for a player who is online on this server. A chat message goes out only when the
	 * player moves between having no permissions and having some. A change that keeps some
	 * permissions sends none, but open screens are still re-checked.
	 */
	private void afterPermissionMutation(UUID playerUuid, @Nullable TrustedPlayerPermissions previous, @Nullable TrustedPlayerPermissions current) {
		if (!(field_11863 instanceof class_3218 serverWorld)) {
			return;
		}

		class_3222 player = serverWorld.method_8503().method_3760().method_14602(playerUuid);
		if (player == null) {
			return;
		}

		boolean hadAnyPermission = previous != null && previous.hasAnyPermission();
		boolean hasAnyPermission = current != null && current.hasAnyPermission();
		boolean removalNotified = false;

		if (!hadAnyPermission && hasAnyPermission) {
			player.method_7353(class_2561.method_43469("message.pokenet.permission_added", displayOwnerName()), false);
		} else if (hadAnyPermission && !hasAnyPermission) {
			player.method_7353(class_2561.method_43469("message.pokenet.permission_removed", displayOwnerName()), false);
			removalNotified = true;
		}

		enforceOpenScreensFor(player, removalNotified);
	}

	/**
	 * The owner is never forced out. The open screen decides the check: a terminal viewing this
	 * interface needs terminal access, a module or bus that resolves to this interface needs
	 * module or build access, and this interface's own screen closes only when no permission is
	 * left. The no-access notice goes to the action bar and is skipped when a removal message was
	 * just sent.
	 */
	private void enforceOpenScreensFor(class_3222 player, boolean removalNotified) {
		if (player.method_5667().equals(getOwnerUuid()) || field_11863 == null) {
			return;
		}

		boolean shouldClose = false;

		if (player.field_7512 instanceof PokeNetTerminalScreenHandler terminalHandler
				&& terminalHandler.isViewingInterface(field_11863, field_11867)) {
			shouldClose = !PokeNetNetworkHelper.hasPermission(this, player.method_5667(), NetworkPermission.TERMINAL_ACCESS);
		} else if (player.field_7512 instanceof PokeNetModuleScreenHandler moduleHandler
				&& isConnectedToThisInterface(moduleHandler.getModulePos())) {
			shouldClose = !PokeNetNetworkHelper.hasPermission(this, player.method_5667(), NetworkPermission.MODULE_ACCESS);
		} else if (player.field_7512 instanceof PokeNetBusScreenHandler busHandler
				&& isConnectedToThisInterface(busHandler.getBusPos())) {
			shouldClose = !PokeNetNetworkHelper.hasPermission(this, player.method_5667(), NetworkPermission.BUILD_ACCESS);
		} else if (player.field_7512 instanceof PokeInterfaceScreenHandler interfaceHandler
				&& field_11867.equals(interfaceHandler.getInterfacePos())) {
			shouldClose = !PokeNetNetworkHelper.hasAnyPermission(this, player.method_5667());
		}

		if (!shouldClose) {
			return;
		}

		player.method_7346();
		if (!removalNotified) {
			player.method_7353(class_2561.method_43471("message.pokenet.no_access"), true);
		}
	}

	/**
	 * False without a world or when the block resolves to no interface or to another position.
	 */
	private boolean isConnectedToThisInterface(class_2338 posOfBlock) {
		return field_11863 != null
				&& PokeNetNetworkHelper.resolveInterfacePos(field_11863, posOfBlock).filter(field_11867::equals).isPresent();
	}

	/**
	 * Falls back to the owner uuid string when the stored name is blank, so messages still
	 * identify the owner.
	 */
	private String displayOwnerName() {
		return getOwnerName().isBlank() ? getOwnerUuid().toString() : getOwnerName();
	}
}
