// Stand-in for Minecraft's MinecraftServer: the integrated server of the in-process game with its worlds, players,
// user cache, save folder and recipes; tasks handed to execute run at once on the single thread.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1863;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7924;

public class MinecraftServer {
    // A second dimension, so runs can move players between worlds.
    public static final class_5321<class_1937> STAND_IN_NETHER = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "the_nether"));

    private final Path saveDir;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_3312 userCache = new class_3312();
    private final class_1863 recipeManager = new class_1863();

    public MinecraftServer(Path saveDir) {
        this.saveDir = saveDir;
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179));
        worlds.put(STAND_IN_NETHER, new class_3218(this, STAND_IN_NETHER));
    }

    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public class_5455 method_30611() {
        return class_5455.STAND_IN;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_3312 method_3793() {
        return userCache;
    }

    public class_1863 method_3772() {
        return recipeManager;
    }

    public Path method_27050(class_5218 savePath) {
        return saveDir.resolve(savePath.method_27423());
    }

    public void execute(Runnable task) {
        task.run();
    }

    // One server tick: every world runs its block entity tickers.
    public void standInTick() {
        worlds.values().forEach(class_3218::standInTickBlockEntities);
    }
}
