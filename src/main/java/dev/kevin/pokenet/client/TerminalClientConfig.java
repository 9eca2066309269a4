/*
 * Client terminal preferences: size preset, sort mode, favorite keys and the last search text.
 * They are stored as pretty-printed JSON in the Fabric config directory. get() loads them once on
 * first use and then returns the same instance. Every setter and toggle writes the whole object
 * back to disk at once, and Gson serializes the instance fields.
 */
package dev.kevin.pokenet.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.kevin.pokenet.terminal.TerminalSizePreset;
import dev.kevin.pokenet.terminal.TerminalSortMode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

public final class TerminalClientConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("pokenet-client.json");
    /**
     * Created on the first get() and reused afterwards.
     */
    private static TerminalClientConfig instance;

    private TerminalSizePreset sizePreset = TerminalSizePreset.AUTO;
    private TerminalSortMode sortMode = TerminalSortMode.NAME;
    private Set<String> favorites = new HashSet<>();
    private String lastSearchText = "";

    public static TerminalClientConfig get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    /**
     * 获取大小预设
     */
    public TerminalSizePreset getSizePreset() {
        return sizePreset;
    }

    /**
     * 设置大小预设
     */
    public void setSizePreset(TerminalSizePreset sizePreset) {
        this.sizePreset = sizePreset;
        this.save();
    }

    /**
     * 获取排序模式
     */
    public TerminalSortMode getSortMode() {
        return sortMode;
    }

    /**
     * 设置排序模式
     */
    public void setSortMode(TerminalSortMode sortMode) {
        this.sortMode = sortMode;
        this.save();
    }

    /**
     * 获取收藏集合
     */
    public Set<String> getFavorites() {
        // Returns an unmodifiable copy, so callers cannot change the stored favorites without
        // going through toggleFavorite.
        return Set.copyOf(this.favorites);
    }

    /**
     * 检查是否已收藏
     */
    public boolean isFavorite(String key) {
        return this.favorites.contains(key);
    }

    /**
     * 切换收藏状态
     */
    public void toggleFavorite(String key) {
        // add returns false when the key is already present, so one call flips membership: absent
        // becomes added, present becomes removed.
        if (!this.favorites.add(key)) {
            this.favorites.remove(key);
        }
        this.save();
    }

    /**
     * 最近一次搜索文本
     */
    public String getLastSearchText() {
        // Gson can set the field to null from JSON, so the getter maps null to an empty string.
        return this.lastSearchText == null ? "" : this.lastSearchText;
    }

    public void setLastSearchText(String lastSearchText) {
        this.lastSearchText = lastSearchText == null ? "" : lastSearchText;
        this.save();
    }

    private static TerminalClientConfig load() {
        // A missing, empty or malformed file yields defaults. Gson keeps the field initializers for
        // any keys absent from the JSON.
        if (!Files.exists(CONFIG_PATH)) {
            return new TerminalClientConfig();
        }
        try {
            TerminalClientConfig config = GSON.fromJson(Files.readString(CONFIG_PATH), TerminalClientConfig.class);
            return config == null ? new TerminalClientConfig() : config;
        } catch (IOException | JsonParseException exception) {
            return new TerminalClientConfig();
        }
    }

    private void save() {
        try {
            // Creates the config directory if needed. Write failures are ignored, so the in-memory
            // values stay but may not survive a restart.
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(this));
        } catch (IOException ignored) {
        }
    }
}
