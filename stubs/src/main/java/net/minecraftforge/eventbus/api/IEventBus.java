// Stand-in for Forge's IEventBus.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** Subscribes the object's public @SubscribeEvent methods that take one event. */
    void register(Object target);

    /** Hands the event to each subscriber whose parameter accepts it; true when it was cancelled. */
    boolean post(Event event);
}
