// Stand-in for Minecraft's MutableText (intermediary class_5250): a literal or translatable text with its formatting.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_5250 implements class_2561 {
    private static final Map<String, String> LANGUAGE = new HashMap<>();
    private static final Set<String> LOADED = new HashSet<>();
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_124> formatting = new ArrayList<>();

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /**
     * Each call appends to a list, so a text formatted twice with the same value is not equal to
     * one formatted once; Minecraft merges formatting into a single Style.
     */
    public class_5250 method_27692(class_124 format) {
        formatting.add(format);
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args.clone());
        copy.formatting.addAll(formatting);
        return copy;
    }

    @Override
    public String getString() {
        return literal != null ? literal : translate();
    }

    // Resolves the key through the en_us lang files of the namespaces named in it; an unknown key reads as itself.
    private String translate() {
        String pattern;
        synchronized (LANGUAGE) {
            for (String part : key.split("\\.")) {
                if (LOADED.add(part)) {
                    load(part);
                }
            }
            pattern = LANGUAGE.get(key);
        }
        if (pattern == null) {
            return key;
        }
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if (m.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An argument index out of range reads as an empty string here; Minecraft instead
                // shows the whole translated pattern with no arguments filled in.
                Object arg = index >= 0 && index < args.length ? args[index] : "";
                replacement = arg instanceof class_2561 t ? t.getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static void load(String namespace) {
        try (InputStream in = class_5250.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                json.entrySet().forEach(e -> LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad lang file for " + namespace, e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 t && Objects.equals(t.literal, literal) && Objects.equals(t.key, key)
                && Arrays.equals(t.args, args) && t.formatting.equals(formatting);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return getString();
    }
}
