// Stand-in for Forge.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Entries whose values are built and registered when the mod bus gets the RegisterEvent. */
public class DeferredRegister<T> {
    private record Entry<T, I extends T>(RegistryObject<I> object, Supplier<? extends I> supplier) {
        void register(IForgeRegistry<T> registry) {
            I value = supplier.get();
            if (value == null) throw new NullPointerException("Supplier for " + object.getId() + " gave null");
            registry.register(object.getId(), value);
            object.bind(value);
        }
    }

    private final IForgeRegistry<T> registry;
    private final String modid;
    private final List<Entry<T, ?>> entries = new ArrayList<>();
    private final Set<String> names = new HashSet<>();
    private boolean onBus;
    private boolean registered;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public synchronized <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (registered) throw new IllegalStateException("Cannot add " + modid + ":" + name + " after the RegisterEvent");
        if (!names.add(name)) throw new IllegalArgumentException("Duplicate registration " + modid + ":" + name);
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.add(new Entry<>(object, supplier));
        return object;
    }

    public synchronized void register(IEventBus modBus) {
        if (onBus) throw new IllegalStateException("DeferredRegister for " + modid + " is already on an event bus");
        onBus = true;
        modBus.register(this);
    }

    @SubscribeEvent
    private synchronized void onRegister(RegisterEvent event) {
        if (registered) return; // each supplier runs once
        registered = true;
        // Forge's RegisterEvent names one registry and adds entries only on the event for theirs,
        // but this stub's event names none, so the first event registers everything.
        for (Entry<T, ?> entry : entries) entry.register(registry);
    }
}
