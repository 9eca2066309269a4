// Stand-in for Minecraft's UserCache (intermediary class_3312): the profiles of players the server has seen.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public final class class_3312 {
    private final List<class_3313> entries = new ArrayList<>();

    /**
     * Entries live only in memory, while Minecraft's cache also saves its file on each add.
     */
    public void method_14508(GameProfile profile) {
        entries.removeIf(entry -> entry.profile.getId().equals(profile.getId()));
        entries.add(new class_3313(profile));
    }

    public Optional<GameProfile> method_14512(UUID uuid) {
        return entries.stream().map(class_3313::getProfile).filter(profile -> profile.getId().equals(uuid)).findFirst();
    }

    public List<class_3313> method_14517() {
        return List.copyOf(entries);
    }

    // Stand-in for UserCache.Entry (intermediary class_3313).
    public static final class class_3313 {
        private final GameProfile profile;

        class_3313(GameProfile profile) {
            this.profile = profile;
        }

        public GameProfile getProfile() {
            return profile;
        }
    }
}
