// Stand-in for Fabric API's Event: keeps listeners in registration order; the invoker calls them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    // The invoker reads listeners() on each call; it is a copy, so a listener may register more.
    public Event(Function<Event<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(this);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public List<T> listeners() {
        return List.copyOf(listeners);
    }

    public T invoker() {
        return invoker;
    }
}
