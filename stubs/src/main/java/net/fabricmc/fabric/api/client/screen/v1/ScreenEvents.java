// Stand-in for Fabric API's ScreenEvents: a per-screen afterRender event, run by the client's frame through the screen's after-render list (fresh after each init).
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_4068;
import net.minecraft.class_437;

public final class ScreenEvents {
    private ScreenEvents() {
    }

    public static Event<AfterRender> afterRender(class_437 screen) {
        for (class_4068 callback : screen.standInAfterRender) {
            if (callback instanceof Hook hook) {
                return hook.event();
            }
        }
        Hook hook = new Hook(screen, new Event<>(e -> (s, context, mouseX, mouseY, delta) -> {
            for (AfterRender listener : e.listeners()) {
                listener.afterRender(s, context, mouseX, mouseY, delta);
            }
        }));
        screen.standInAfterRender.add(hook);
        return hook.event();
    }

    private record Hook(class_437 screen, Event<AfterRender> event) implements class_4068 {
        @Override
        public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
            event.invoker().afterRender(screen, context, mouseX, mouseY, delta);
        }
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
