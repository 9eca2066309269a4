/*
 * Checks how network blocks are placed, owned, joined, protected, broken and wrenched, using a
 * hosted server and its players. Each test starts its own host and places blocks with put or
 * host.place. It then reads ownership and network ids from block entities, and reads connection
 * arms and terminal fronts from block states. A refused placement is shown by an empty position
 * and the item counted back in the player's inventory. Permissions are granted by upserting
 * entries on the interface block entity.
 */
package dev.kevin.pokenet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.kevin.pokenet.block.AbstractPokeNetBusBlock;
import dev.kevin.pokenet.block.PokeNetCableBlock;
import dev.kevin.pokenet.block.PokeNetTerminalBlock;
import dev.kevin.pokenet.block.PokeNetTerminalBlock.FrontState;
import dev.kevin.pokenet.block.entity.AbstractOwnableBlockEntity;
import dev.kevin.pokenet.block.entity.ConnectionConfigurableBlockEntity;
import dev.kevin.pokenet.block.entity.PokeInterfaceBlockEntity;
import dev.kevin.pokenet.network.NetworkPermission;
import dev.kevin.pokenet.network.TrustedPlayerPermissions;
import dev.kevin.pokenet.registry.ModBlocks;
import dev.kevin.pokenet.registry.ModItems;
import dev.kevin.pokenet.util.PokeNetNetworkHelper;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1935;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2746;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.StandInHost;

import org.junit.jupiter.api.Test;

/** Job 2: building a network — place, own, connect, protect, wrench. */
class NetworkBuildingJobTest {
    /**
     * Short names for the directions used as clicked faces and as connection sides.
     */
    private static final class_2350 UP = class_2350.field_11036, DOWN = class_2350.field_11033, EAST = class_2350.field_11034,
            WEST = class_2350.field_11039, NORTH = class_2350.field_11043;

    private StandInHost host;

    private static class_2338 at(int x, int y, int z) {
        return new class_2338(x, y, z);
    }

    /**
     * Always clicks the top face, so a block whose facing depends on the clicked side is placed
     * with host.place and an explicit face instead.
     */
    private void put(class_3222 player, class_2248 block, class_2338 pos) {
        host.place(player, new class_1799(block), pos, UP);
    }

    private AbstractOwnableBlockEntity be(class_2338 pos) {
        return (AbstractOwnableBlockEntity) host.world.method_8321(pos);
    }

    /**
     * Reads a boolean connection property from the block state; true means the block shows an arm
     * on that side.
     */
    private boolean arm(class_2338 pos, class_2746 property) {
        return host.world.method_8320(pos).method_11654(property);
    }

    /**
     * Reads the per-side disable flag kept in the block entity, which is separate from the arm
     * shown in the block state.
     */
    private boolean disabled(class_2338 pos, class_2350 side) {
        return ((ConnectionConfigurableBlockEntity) host.world.method_8321(pos)).isConnectionDisabled(side);
    }

    private FrontState front(class_2338 pos) {
        return host.world.method_8320(pos).method_11654(PokeNetTerminalBlock.FRONT_STATE);
    }

    private static class_2561 last(class_1657 player) {
        return player.standInMessages.getLast();
    }

    /**
     * Sums stack sizes over every inventory slot holding the item, so a refused placement shows up
     * as the item back in the inventory.
     */
    private static int count(class_1657 player, class_1935 item) {
        int total = 0;
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            total += stack.method_7909() == item.method_8389() ? stack.method_7947() : 0;
        }
        return total;
    }

    /**
     * Puts a wrench in the main hand and uses it at a hit point on the given face, offset from the
     * block centre by dx, dy and dz. The offset chooses the side acted on: on the bus's north
     * face, dy = 0.4 targets UP and dy = -0.4 targets DOWN.
     */
    private void wrench(class_3222 player, class_2338 pos, class_2350 face, double dx, double dy, double dz) {
        player.method_6122(class_1268.field_5808, new class_1799(ModItems.POKENET_WRENCH));
        class_243 hit = new class_243(pos.method_10263() + 0.5 + dx, pos.method_10264() + 0.5 + dy, pos.method_10260() + 0.5 + dz);
        ModItems.POKENET_WRENCH.method_7884(new class_1838(player, class_1268.field_5808, new class_3965(hit, face, pos, false)));
    }

    /**
     * Builds an entry from the player's uuid and profile name with 0, sets each given permission
     * in turn and keeps the entry withPermission returns, then upserts it on the interface.
     */
    private void trust(class_2338 iface, class_3222 player, NetworkPermission... permissions) {
        TrustedPlayerPermissions entry = new TrustedPlayerPermissions(player.method_5667(), player.method_7334().getName(), 0);
        for (NetworkPermission permission : permissions) {
            entry = entry.withPermission(permission, true);
        }
        ((PokeInterfaceBlockEntity) be(iface)).upsertPermission(entry);
    }

    @Test
    void ownerBuildsANetworkBreaksACableAndWrenchesASide() {
        host = StandInHost.start();
        class_3222 alice = host.join("Alice");
        // The first cable is placed before the interface, so placing the interface adopts it. All
        // four blocks then share the interface's network id and owner name, and
        // connectedBlockCount from the terminal gives 4.
        class_2338 iface = at(0, 64, 0), cable = at(1, 64, 0), cable2 = at(2, 64, 0), terminal = at(3, 64, 0);
        put(alice, ModBlocks.POKENET_CABLE, cable);
        put(alice, ModBlocks.POKEINTERFACE, iface);
        put(alice, ModBlocks.POKENET_CABLE, cable2);
        put(alice, ModBlocks.POKENET_TERMINAL, terminal);

        PokeInterfaceBlockEntity network = (PokeInterfaceBlockEntity) be(iface);
        assertEquals(alice.method_5667(), network.getOwnerUuid());
        for (class_2338 member : List.of(cable, cable2, terminal)) {
            assertEquals(network.getNetworkId(), be(member).getNetworkId());
            assertEquals("Alice", be(member).getOwnerName());
        }
        // Cables show arms only toward network neighbours: west and east on the first cable, none
        // upward.
        assertTrue(arm(cable, PokeNetCableBlock.WEST) && arm(cable, PokeNetCableBlock.EAST) && arm(cable2, PokeNetCableBlock.EAST));
        assertFalse(arm(cable, PokeNetCableBlock.UP));
        assertEquals(FrontState.NORMAL, front(terminal));
        assertEquals(4, PokeNetNetworkHelper.connectedBlockCount(host.world, terminal));

        // Breaking the first cable removes the second cable's west arm and cuts the terminal off,
        // so its front goes BLANK; placing the cable again restores NORMAL.
        assertTrue(host.breakBlock(alice, cable));
        assertFalse(arm(cable2, PokeNetCableBlock.WEST));
        assertEquals(FrontState.BLANK, front(terminal));

        put(alice, ModBlocks.POKENET_CABLE, cable);
        assertEquals(FrontState.NORMAL, front(terminal));
        // Using the wrench on the cable's east face disables both ends of that edge, the cable's
        // east side and the next cable's west side. Both arms drop, the terminal resolves no
        // interface, and a second use connects it again.
        alice.method_6122(class_1268.field_5808, new class_1799(ModItems.POKENET_WRENCH));
        host.useBlock(alice, cable, EAST);
        assertTrue(disabled(cable, EAST));
        assertTrue(disabled(cable2, WEST));
        assertFalse(arm(cable, PokeNetCableBlock.EAST) || arm(cable2, PokeNetCableBlock.WEST));
        assertTrue(PokeNetNetworkHelper.resolveInterface(host.world, terminal).isEmpty());
        assertEquals(FrontState.BLANK, front(terminal));
        host.useBlock(alice, cable, EAST);
        assertEquals(FrontState.NORMAL, front(terminal));
    }

    @Test
    void interfaceAdoptsOnlyItsOwnersStandaloneBlocksAndRefusesToJoinANetwork() {
        host = StandInHost.start();
        class_3222 alice = host.join("Alice"), bob = host.join("Bob");
        // The two lone cables get distinct network ids until the interface at (0, 64, 0) joins
        // them through the near cable; the second player's cable on its other side keeps its own
        // network and owner.
        class_2338 iface = at(0, 64, 0), near = at(1, 64, 0), far = at(2, 64, 0), bobs = at(-1, 64, 0);
        put(alice, ModBlocks.POKENET_CABLE, near);
        put(alice, ModBlocks.POKENET_CABLE, far);
        put(bob, ModBlocks.POKENET_CABLE, bobs);
        assertNotEquals(be(near).getNetworkId(), be(far).getNetworkId());
        put(alice, ModBlocks.POKEINTERFACE, iface);
        assertEquals(be(iface).getNetworkId(), be(near).getNetworkId());
        assertEquals(be(iface).getNetworkId(), be(far).getNetworkId());
        assertNotEquals(be(iface).getNetworkId(), be(bobs).getNetworkId());
        assertEquals(bob.method_5667(), be(bobs).getOwnerUuid());

        // A second interface at (3, 64, 0) touches the network through the cable at (2, 64, 0), so
        // it is refused with the conflict message, the spot stays empty and the item comes back.
        put(alice, ModBlocks.POKEINTERFACE, at(3, 64, 0));
        assertEquals(class_2561.method_43471("message.pokenet.interface_network_conflict"), last(alice));
        assertTrue(host.world.method_8320(at(3, 64, 0)).method_26215());
        assertEquals(1, count(alice, ModBlocks.POKEINTERFACE));
        // The second player's interface adopts that player's own standalone cable beside it.
        put(bob, ModBlocks.POKEINTERFACE, at(-2, 64, 0));
        assertEquals(bob.method_5667(), be(at(-2, 64, 0)).getOwnerUuid());
        assertEquals(be(at(-2, 64, 0)).getNetworkId(), be(bobs).getNetworkId());
    }

    @Test
    void blocksJoinWithOwnerIdAndPermissionsOrAreRefusedWithTheItemBack() {
        host = StandInHost.start();
        class_3222 alice = host.join("Alice"), bob = host.join("Bob");
        class_2338 a = at(0, 64, 0), b = at(2, 64, 0), between = at(1, 64, 0), west = at(-1, 64, 0);
        // A cable between the two interfaces would touch two networks, so it is refused as
        // ambiguous and its item returned.
        put(alice, ModBlocks.POKEINTERFACE, a);
        put(alice, ModBlocks.POKEINTERFACE, b);
        put(alice, ModBlocks.POKENET_CABLE, between);
        assertEquals(class_2561.method_43471("message.pokenet.network_ambiguous"), last(alice));
        assertTrue(host.world.method_8320(between).method_26215());
        assertEquals(1, count(alice, ModBlocks.POKENET_CABLE));

        // Building beside a network needs BUILD_ACCESS; terminal, break and module access alone
        // still leave the spot empty.
        put(bob, ModBlocks.POKENET_CABLE, west);
        assertEquals(class_2561.method_43471("message.pokenet.no_build_access"), last(bob));
        assertTrue(host.world.method_8320(west).method_26215());
        assertEquals(1, count(bob, ModBlocks.POKENET_CABLE));
        trust(a, bob, NetworkPermission.TERMINAL_ACCESS, NetworkPermission.BREAK_ACCESS, NetworkPermission.MODULE_ACCESS);
        put(bob, ModBlocks.POKENET_CABLE, west);
        assertTrue(host.world.method_8320(west).method_26215());

        // Once trusted to build, each block the second player places at (-1, 64, 0) against its
        // east neighbour takes the network owner's uuid and name, the network id and a copy of the
        // permission entries; method_8650 clears the spot before each try.
        trust(a, bob, NetworkPermission.BUILD_ACCESS);
        for (class_2248 block : List.of(ModBlocks.POKENET_CABLE, ModBlocks.POKENET_TERMINAL, ModBlocks.EXPORT_BUS, ModBlocks.CAPACITY_MODULE)) {
            host.world.method_8650(west, false);
            host.place(bob, new class_1799(block), west, EAST);
            assertEquals(alice.method_5667(), be(west).getOwnerUuid(), block.toString());
            assertEquals("Alice", be(west).getOwnerName());
            assertEquals(be(a).getNetworkId(), be(west).getNetworkId());
            assertEquals(List.copyOf(be(a).getPermissionEntries()), List.copyOf(be(west).getPermissionEntries()));
        }

        // A bus faces away from the clicked side and never connects through its face: turned away from B it joins
        // B (refused to Bob), facing B it stays standalone.
        class_2338 bus = at(2, 65, 0);
        // The bus at (2, 65, 0) sits directly above interface B at (2, 64, 0), so its facing
        // decides whether it touches B.
        host.place(bob, new class_1799(ModBlocks.IMPORT_BUS), bus, DOWN);
        assertTrue(host.world.method_8320(bus).method_26215());
        host.place(bob, new class_1799(ModBlocks.IMPORT_BUS), bus, UP);
        assertEquals(DOWN, host.world.method_8320(bus).method_11654(AbstractPokeNetBusBlock.FACING));
        assertEquals(bob.method_5667(), be(bus).getOwnerUuid());
        assertNotEquals(be(b).getNetworkId(), be(bus).getNetworkId());
        assertFalse(arm(bus, AbstractPokeNetBusBlock.DOWN));
    }

    @Test
    void breakingNeedsBreakAccessOnTheNetworkOrTheStandaloneBlock() {
        host = StandInHost.start();
        class_3222 alice = host.join("Alice"), bob = host.join("Bob");
        // The cable at (5, 64, 0) touches no other block, so it stays standalone under its placer.
        class_2338 iface = at(0, 64, 0), cable = at(1, 64, 0), lone = at(5, 64, 0);
        put(alice, ModBlocks.POKEINTERFACE, iface);
        put(alice, ModBlocks.POKENET_CABLE, cable);
        put(alice, ModBlocks.POKENET_CABLE, lone);

        // Without BREAK_ACCESS, every break is refused with no_access and the block entity
        // remains: on the network cable, on the interface itself and on the lone cable.
        trust(iface, bob, NetworkPermission.TERMINAL_ACCESS, NetworkPermission.BUILD_ACCESS, NetworkPermission.MODULE_ACCESS);
        for (class_2338 pos : List.of(cable, iface, lone)) {
            assertFalse(host.breakBlock(bob, pos));
            assertEquals(class_2561.method_43471("message.pokenet.no_access"), last(bob));
            assertTrue(host.world.method_8321(pos) instanceof AbstractOwnableBlockEntity);
        }
        // BREAK_ACCESS on the network lets the trusted player break the network's cable but not
        // the standalone one, which only its owner can break.
        trust(iface, bob, NetworkPermission.BREAK_ACCESS);
        assertTrue(host.breakBlock(bob, cable));
        assertTrue(host.world.method_8320(cable).method_26215());
        assertFalse(host.breakBlock(bob, lone));
        assertTrue(host.breakBlock(alice, lone));
    }

    @Test
    void terminalFrontAndCableArmsFollowTheNetwork() {
        host = StandInHost.start();
        class_3222 alice = host.join("Alice");
        class_2338 iface = at(0, 64, 0), terminal = at(1, 64, 0), cable = at(0, 63, 0);
        put(alice, ModBlocks.POKENET_TERMINAL, terminal);
        assertEquals(FrontState.BLANK, front(terminal));
        // A vanilla block is set at (1, 63, 0) with flags 3, beside the cable's east side. The
        // cable shows no arm toward it, and no upward arm while the spot above is empty.
        host.world.method_8652(at(1, 63, 0), class_2246.field_10034.method_9564(), 3);
        put(alice, ModBlocks.POKENET_CABLE, cable);
        assertFalse(arm(cable, PokeNetCableBlock.EAST) || arm(cable, PokeNetCableBlock.UP));

        // An interface placed above the cable and beside the terminal turns the front NORMAL and
        // gives the cable an UP arm; breaking the interface reverses both.
        put(alice, ModBlocks.POKEINTERFACE, iface);
        assertEquals(FrontState.NORMAL, front(terminal));
        assertTrue(arm(cable, PokeNetCableBlock.UP));
        assertFalse(arm(cable, PokeNetCableBlock.EAST));

        assertTrue(host.breakBlock(alice, iface));
        assertEquals(FrontState.BLANK, front(terminal));
        assertFalse(arm(cable, PokeNetCableBlock.UP));
    }

    @Test
    void wrenchTogglesTheNearestSideUnlessItIsTheBusFaceOrThePlayerCannotBuild() {
        host = StandInHost.start();
        class_3222 alice = host.join("Alice"), bob = host.join("Bob");
        class_2338 iface = at(0, 64, 0), cable = at(1, 64, 0), bus = at(1, 65, 0);
        put(alice, ModBlocks.POKEINTERFACE, iface);
        put(alice, ModBlocks.POKENET_CABLE, cable);
        // Placed against the bottom face, the export bus faces UP and connects DOWN into the cable
        // below it.
        host.place(alice, new class_1799(ModBlocks.EXPORT_BUS), bus, DOWN);
        assertTrue(arm(bus, AbstractPokeNetBusBlock.DOWN) && arm(cable, PokeNetCableBlock.UP));

        // Aiming at the side the bus faces is refused as locked and leaves UP enabled. The second
        // player, without build access, is refused before any change, so the DOWN edge still
        // connects.
        wrench(alice, bus, NORTH, 0.1, 0.4, -0.3);
        assertEquals(class_2561.method_43471("message.pokenet.wrench_target_locked"), last(alice));
        assertFalse(disabled(bus, UP));
        wrench(bob, bus, NORTH, 0.1, -0.4, -0.3);
        assertEquals(class_2561.method_43471("message.pokenet.no_build_access"), last(bob));
        assertTrue(PokeNetNetworkHelper.canNetworkConnectThroughSide(host.world, bus, DOWN));

        wrench(alice, bus, NORTH, 0.1, -0.4, -0.3);
        assertTrue(disabled(bus, DOWN));

        // Re-enabling only one end leaves the edge cut: both ends must agree.
        ((ConnectionConfigurableBlockEntity) be(cable)).setConnectionDisabled(UP, false);
        assertFalse(PokeNetNetworkHelper.canNetworkConnectThroughSide(host.world, cable, UP));
        // Build access alone is enough for the second player to wrench: a hit just off the centre
        // of the west face disables the cable's west side, toward the interface.
        trust(iface, bob, NetworkPermission.BUILD_ACCESS);
        wrench(bob, cable, WEST, 0.05, 0.1, -0.02);
        assertTrue(disabled(cable, WEST));
    }
}
