// Stand-in for Fabric Loader's launch: reads fabric.mod.json, calls the entry points (main, client, JEI, Jade plugins) and prints what got registered.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.registration.StandInRecipeTransferRegistration;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1761;
import net.minecraft.class_2378;
import net.minecraft.class_7923;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.StandInWailaRegistration;

public final class StandInLauncher {
    private static final StandInRecipeTransferRegistration JEI = new StandInRecipeTransferRegistration();
    private static final StandInWailaRegistration JADE = new StandInWailaRegistration();
    private static boolean booted;

    private StandInLauncher() {
    }

    public static synchronized void boot() {
        if (booted) {
            return;
        }
        booted = true;
        JsonObject entrypoints = readModJson().getAsJsonObject("entrypoints");
        // Fabric Loader itself runs only the main and client lists; the jei_mod_plugin and jade
        // lists are read by those mods.
        for (Object entry : create(entrypoints, "main")) {
            ((ModInitializer) entry).onInitialize();
        }
        for (Object entry : create(entrypoints, "client")) {
            ((ClientModInitializer) entry).onInitializeClient();
        }
        // Of each plugin only JEI's registerRecipeTransferHandlers and Jade's registerClient are
        // called; JEI and Jade also call their plugins' other register methods.
        for (Object entry : create(entrypoints, "jei_mod_plugin")) {
            ((IModPlugin) entry).registerRecipeTransferHandlers(JEI);
        }
        for (Object entry : create(entrypoints, "jade")) {
            ((IWailaPlugin) entry).registerClient(JADE);
        }
    }

    public static StandInRecipeTransferRegistration jei() {
        return JEI;
    }

    public static StandInWailaRegistration jade() {
        return JADE;
    }

    public static void main(String[] args) {
        boot();
        System.out.println("blocks: " + ids(class_7923.field_41175));
        System.out.println("items: " + ids(class_7923.field_41178));
        System.out.println("block entity types: " + ids(class_7923.field_41181));
        System.out.println("screen handler types: " + ids(class_7923.field_41187));
        System.out.println("payload types C2S: " + PayloadTypeRegistry.playC2S().standInIds());
        System.out.println("payload types S2C: " + PayloadTypeRegistry.playS2C().standInIds());
        for (class_1761 group : class_7923.field_44687) {
            if (class_7923.field_44687.method_10221(group).method_12836().equals("pokenet")) {
                System.out.println("item group " + class_7923.field_44687.method_10221(group) + ": " + group.method_47313().stream()
                        .map(stack -> class_7923.field_41178.method_10221(stack.method_7909()).toString()).toList());
            }
        }
        JEI.getHandlers().forEach((type, handlers) -> System.out.println("JEI transfer handlers for " + type.uid() + ": " + names(handlers)));
        System.out.println("JEI universal transfer handlers: " + names(JEI.getUniversalHandlers()));
        JADE.getBlockComponents().forEach(entry -> System.out.println("Jade provider " + entry.getKey().getClass().getSimpleName() + " for " + entry.getValue().getSimpleName()));
    }

    private static JsonObject readModJson() {
        try (InputStream in = StandInLauncher.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json is not on the classpath");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // An entry is a class name, or an object whose "value" is the class name.
    private static List<Object> create(JsonObject entrypoints, String key) {
        List<Object> created = new ArrayList<>();
        if (entrypoints == null || !entrypoints.has(key)) {
            return created;
        }
        for (JsonElement element : entrypoints.getAsJsonArray(key)) {
            // An object's "adapter" field is ignored and each entry must name a class with a
            // no-argument constructor; Fabric Loader's default adapter also accepts static members
            // written Class::member.
            String className = element.isJsonObject() ? element.getAsJsonObject().get("value").getAsString() : element.getAsString();
            try {
                created.add(Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create entry point " + key + " " + className, e);
            }
        }
        return created;
    }

    private static <T> String ids(class_2378<T> registry) {
        List<String> ids = new ArrayList<>();
        for (T entry : registry) {
            if (registry.method_10221(entry).method_12836().equals("pokenet")) {
                ids.add(registry.method_10221(entry).toString());
            }
        }
        return ids.size() + " " + ids;
    }

    private static String names(List<?> objects) {
        return objects.stream().map(o -> o.getClass().getSimpleName()).collect(Collectors.joining(", "));
    }
}
