// Stand-in for Minecraft's ServerWorld (intermediary class_3218): the server's world; every change is copied to its client view.
package net.minecraft;

import java.util.List;
import net.minecraft.server.MinecraftServer;

public final class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215(this);
    private final class_26 persistentStates = new class_26();
    private final class_638 clientView;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key, false);
        this.server = server;
        this.clientView = new class_638(key);
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public List<class_3222> method_18456() {
        return server.method_3760().method_14571().stream().filter(player -> player.method_37908() == this).toList();
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public class_26 method_17983() {
        return persistentStates;
    }

    public class_638 standInClientView() {
        return clientView;
    }

    @Override
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        standInSyncToClient(pos);
    }

    // Copies the state at pos to the client view; a block entity there reads the server one's update data.
    void standInSyncToClient(class_2338 pos) {
        clientView.method_8652(pos, method_8320(pos), 3);
        class_2586 serverEntity = method_8321(pos);
        class_2586 clientEntity = clientView.method_8321(pos);
        if (serverEntity != null && clientEntity != null) {
            clientEntity.standInRead(serverEntity.method_16887(method_30349()), clientView.method_30349());
        }
    }
}
