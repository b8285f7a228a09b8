// Stand-in for Forge.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    /** What a message handler gets on the receiving side. */
    public static class Context {
        public Context() {
        }

        /** Runs the work on the receiving side's main thread: in the stand-in, at once. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        /** The stand-in's loopback has no unhandled-packet warning to give. */
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
