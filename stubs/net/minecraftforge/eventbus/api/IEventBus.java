// Stand-in for Forge.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** An instance's @SubscribeEvent instance methods, or, given a Class, its static ones. */
    void register(Object target);

    /** Calls every listener whose parameter type the event is an instance of; returns isCanceled(). */
    boolean post(Event event);
}
