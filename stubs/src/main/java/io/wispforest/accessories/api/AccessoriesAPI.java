// Stand-in for Accessories' AccessoriesAPI: the registry of Accessory behaviour per item.
package io.wispforest.accessories.api;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_1792;

public final class AccessoriesAPI {
    private static final Map<class_1792, Accessory> ACCESSORIES = new HashMap<>();

    private AccessoriesAPI() {
    }

    public static void registerAccessory(class_1792 item, Accessory accessory) {
        ACCESSORIES.put(item, accessory);
    }

    public static Accessory getAccessory(class_1792 item) {
        return ACCESSORIES.get(item);
    }
}
