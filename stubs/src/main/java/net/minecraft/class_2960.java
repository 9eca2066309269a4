// Stand-in for Minecraft's Identifier (intermediary class_2960): a namespace:path resource id.
package net.minecraft;

/**
 * Unlike Minecraft's Identifier, this stub does not implement Comparable, so identifiers cannot be
 * sorted by their natural order.
 */
public final class class_2960 {
    public static final class_9139<class_9129, class_2960> field_48267 = class_9139.method_56438(
            (id, buf) -> buf.writeString(id.toString()), buf -> method_60654(buf.readString()));

    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        if (!valid(namespace, true) || !valid(path, false)) {
            throw new class_151("Invalid identifier: " + namespace + ":" + path);
        }
        return new class_2960(namespace, path);
    }

    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? method_60655("minecraft", id) : method_60655(colon == 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1));
    }

    public static class_2960 method_12829(String id) {
        try {
            return method_60654(id);
        } catch (class_151 e) {
            return null;
        }
    }

    private static boolean valid(String s, boolean namespace) {
        if (s.isEmpty() && namespace) {
            return false;
        }
        for (char c : s.toCharArray()) {
            boolean ok = c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || (!namespace && c == '/');
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
