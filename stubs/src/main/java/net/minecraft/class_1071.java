// Stand-in for Minecraft's PlayerSkinProvider (intermediary class_1071): no skins are downloaded, so every
// profile gets the default skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1071 {
    private static final class_8685 DEFAULT = new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png"));

    public class_8685 method_52862(GameProfile profile) {
        return DEFAULT;
    }
}
