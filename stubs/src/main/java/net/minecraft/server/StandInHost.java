// Stand-in host driver: does the host's part of single-player Minecraft in its order, for runs and tests. One server
// with an overworld, and the one client (class_310) whose world is that server world's client view (class_638) and whose
// player is a separate object with its own inventory, kept a copy of the joined server player's one after each step.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_1838;
import net.minecraft.class_243;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3965;
import net.minecraft.class_5218;

public final class StandInHost {
    public final MinecraftServer server;
    public final class_3218 world;
    public final class_310 client = class_310.method_1551();

    private StandInHost(Path saveDir) {
        this.server = new MinecraftServer(saveDir);
        this.world = server.method_30002();
    }

    // Boots the mod (idempotent), disconnects the client and starts a fresh server with an empty world.
    public static StandInHost start() {
        StandInLauncher.boot();
        class_310.method_1551().standInDisconnect();
        try {
            return new StandInHost(Files.createTempDirectory("standin-world"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Joins an offline-mode player in the overworld at (0.5, 64, 0.5); the first one becomes the client's player.
    // Fires Fabric's JOIN.
    public class_3222 join(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(uuid, name);
        class_3222 player = new class_3222(server, world, profile);
        player.method_5814(0.5, 64, 0.5);
        server.method_3793().method_14508(profile);
        server.method_3760().standInAdd(player);
        if (client.standInServerPlayer == null) {
            client.standInConnect(player, world.standInClientView());
        }
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), new PacketSender() {
        }, server);
        syncClient();
        return player;
    }

    // Places the stack as the player would by right-clicking face `side` of `against` while sneaking (no block use):
    // the stack goes into the main hand and its item's useOnBlock runs (for a BlockItem, the placement).
    public class_1269 place(class_3222 player, class_1799 stack, class_2338 against, class_2350 side) {
        player.method_6122(class_1268.field_5808, stack);
        class_1269 result = stack.method_7909().method_7884(new class_1838(player, class_1268.field_5808, hit(against, side)));
        syncClient();
        return result;
    }

    // A right click on a block with the main hand: the block's onUse (skipped when sneaking with something in a hand),
    // then, if that is not accepted, the held item's useOnBlock.
    public class_1269 useBlock(class_3222 player, class_2338 pos, class_2350 side) {
        class_3965 hit = hit(pos, side);
        class_1937 world = player.method_37908();
        class_2680 state = world.method_8320(pos);
        class_1269 result = class_1269.field_5811;
        if (!player.method_5715() || (player.method_6047().method_7960() && player.method_6079().method_7960())) {
            result = state.method_55781(world, player, hit);
        }
        if (!result.method_23665() && !player.method_6047().method_7960()) {
            result = player.method_6047().method_7909().method_7884(new class_1838(player, class_1268.field_5808, hit));
        }
        syncClient();
        return result;
    }

    // A player breaks a block: Fabric's BEFORE may cancel; otherwise the block is removed and AFTER runs.
    public boolean breakBlock(class_3222 player, class_2338 pos) {
        class_1937 world = player.method_37908();
        class_2680 state = world.method_8320(pos);
        class_2586 blockEntity = world.method_8321(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, player, pos, state, blockEntity)) {
            syncClient();
            return false;
        }
        boolean removed = world.method_8650(pos, false);
        if (removed) {
            PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, blockEntity);
        }
        syncClient();
        return removed;
    }

    // A right click in the air with the stack in `hand`; a different resulting stack replaces the held one.
    public class_1271<class_1799> useItem(class_3222 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (stack.method_7960()) {
            return class_1271.method_22430(stack);
        }
        class_1271<class_1799> result = stack.method_7909().method_7836(player.method_37908(), player, hand);
        if (result.method_5466() != stack) {
            player.method_6122(hand, result.method_5466());
        }
        syncClient();
        return result;
    }

    // One tick: block entity tickers, players' inventory ticks, then the client (its world, screen, END_CLIENT_TICK).
    public void tick() {
        server.standInTick();
        for (class_3222 player : server.method_3760().method_14571()) {
            class_1661 inventory = player.method_31548();
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                class_1799 stack = inventory.method_5438(slot);
                if (!stack.method_7960()) {
                    stack.method_7909().method_7888(stack, player.method_37908(), player, slot, slot == inventory.field_7545);
                }
            }
            // As Minecraft's player tick: the open handler syncs, and closes once it can no longer be used.
            player.field_7512.method_7623();
            if (player.field_7512 != player.field_7498 && !player.field_7512.method_7597(player)) {
                player.method_7346();
            }
        }
        syncClient();
        if (client.field_1687 != null) {
            client.field_1687.standInTickBlockEntities();
        }
        client.standInTick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    // The player leaves: its screen closes, its data file is written and it goes offline.
    public void leave(class_3222 player) {
        player.method_7346();
        if (client.standInServerPlayer == player) {
            client.standInDisconnect();
        }
        try {
            Path dir = server.method_27050(class_5218.field_24182);
            Files.createDirectories(dir);
            Files.writeString(dir.resolve(player.method_5667() + ".dat"), player.method_7334().getName());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.method_3760().standInRemove(player);
    }

    // Moves the player to another world; the client's player is made anew in that world's client view, as a
    // dimension change does.
    public void changeWorld(class_3222 player, class_3218 target, double x, double y, double z) {
        boolean clientPlayer = client.standInServerPlayer == player;
        player.method_7346();
        player.standInMoveTo(target, x, y, z);
        if (clientPlayer) {
            client.standInConnect(player, target.standInClientView());
        }
        syncClient();
    }

    // Turns the player to look at the centre of a block.
    public void lookAt(class_3222 player, class_2338 pos) {
        double dx = pos.method_10263() + 0.5 - player.method_23317();
        double dy = pos.method_10264() + 0.5 - (player.method_23318() + player.method_17682() * 0.9);
        double dz = pos.method_10260() + 0.5 - player.method_23321();
        player.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        player.method_36457((float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        syncClient();
    }

    // Saves the worlds' persistent states and unloads them, so the next use reads them back from the saved NBT.
    public void save() {
        server.method_30002().method_17983().standInSaveAndUnload();
    }

    // The server world's chunks unload and load again, so its block entities are read back from their saved data.
    public void reloadChunks() {
        world.standInReloadBlockEntities();
    }

    // The client player mirrors the server player's inventory, hands, position, look and abilities; the
    // crosshair target is what the player looks at.
    public void syncClient() {
        class_3222 serverPlayer = client.standInServerPlayer;
        class_1657 clientPlayer = client.field_1724;
        if (serverPlayer == null || clientPlayer == null) {
            return;
        }
        class_1661 from = serverPlayer.method_31548();
        class_1661 to = clientPlayer.method_31548();
        for (int slot = 0; slot < from.method_5439(); slot++) {
            to.method_5447(slot, from.method_5438(slot).method_7972());
        }
        to.field_7545 = from.field_7545;
        clientPlayer.method_6122(class_1268.field_5810, serverPlayer.method_6079().method_7972());
        clientPlayer.method_5814(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321());
        clientPlayer.method_36456(serverPlayer.method_36454());
        clientPlayer.method_36457(serverPlayer.method_36455());
        clientPlayer.method_5660(serverPlayer.method_5715());
        clientPlayer.method_31549().field_7477 = serverPlayer.method_31549().field_7477;
        client.field_1765 = clientPlayer.method_5745(5.0, 0.0F, false);
    }

    private static class_3965 hit(class_2338 pos, class_2350 side) {
        class_243 center = new class_243(pos.method_10263() + 0.5 + side.method_10148() * 0.5,
                pos.method_10264() + 0.5 + side.method_10164() * 0.5, pos.method_10260() + 0.5 + side.method_10165() * 0.5);
        return new class_3965(center, side, pos, false);
    }
}
