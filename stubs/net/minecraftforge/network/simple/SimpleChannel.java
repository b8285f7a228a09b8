// Stand-in for Forge.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A loopback channel: send encodes the message (its index as a var int, then the encoder's bytes),
 * decodes it from those bytes and runs the handler as the receiving side would.
 */
public class SimpleChannel {
    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepted;
    private final Predicate<String> serverAccepted;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version,
                         Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        this.name = name;
        this.version = version;
        this.clientAccepted = clientAccepted;
        this.serverAccepted = serverAccepted;
    }

    public synchronized <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                                 Function<FriendlyByteBuf, M> decoder,
                                                 BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Message index " + index + " already used on " + name);
        if (byType.containsKey(type)) throw new IllegalArgumentException(type.getName() + " already registered on " + name);
        Message<M> message = new Message<>(index, type, encoder, decoder, handler);
        byIndex.put(index, message);
        byType.put(type, message);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        String v = version.get();
        // Forge compares protocol versions when a connection is made and refuses the connection.
        // This stub instead checks both predicates against its own version on every send and
        // throws.
        if (!clientAccepted.test(v) || !serverAccepted.test(v)) {
            throw new IllegalStateException("Channel " + name + ": protocol version " + v + " refused by a peer");
        }
        if (target.getReceiver() == null) throw new IllegalArgumentException("No receiver for " + name);
        Message<?> sent;
        synchronized (this) {
            sent = byType.get(message.getClass());
        }
        if (sent == null) throw new IllegalArgumentException("Unregistered message type " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(sent.index());
        encode(sent, message, buf);
        // The handler runs on the sending thread before send returns. In Forge it runs on the
        // receiving side's network thread once the packet arrives.
        receive(buf);
    }

    private static <M> void encode(Message<M> m, Object message, FriendlyByteBuf buf) {
        m.encoder().accept(m.type().cast(message), buf);
    }

    /** The receiving side: reads the index, decodes and handles the message. */
    private void receive(FriendlyByteBuf buf) {
        int index = buf.m_130242_();
        Message<?> m;
        synchronized (this) {
            m = byIndex.get(index);
        }
        if (m == null) throw new IllegalStateException("Unknown message index " + index + " on " + name);
        handle(m, buf);
    }

    private static <M> void handle(Message<M> m, FriendlyByteBuf buf) {
        M decoded = m.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context();
        m.handler().accept(decoded, () -> context);
    }
}
