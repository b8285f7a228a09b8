/*
 * Runs mixin handler methods directly by reflection on plain mixin instances and checks the mixin
 * config against the real classes. call invokes handlers by name, and target reads the @Mixin
 * annotation from class bytes with ASM to find the target class. json loads config files from the
 * classpath. The handler tests feed in hand-made CallbackInfo objects and read the result back
 * from them. configJoinsUp ties config, refmap and handler signatures together.
 */
package com.fensavan;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import com.fensavan.api.MultiBlockTemplate;
import com.fensavan.api.compat.IBigIntegerItemHandler;
import com.fensavan.mixin.*;
import com.google.gson.*;

import java.io.InputStreamReader;
import java.lang.reflect.*;
import java.util.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.*;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.*;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.*;

class MixinTest {
    /**
     * Every declared method with a matching name is invoked with the same arguments, so an
     * overload with another signature makes invoke throw.
     */
    static void call(Object mixin, String name, Object... args) throws Exception {
        for (Method m : mixin.getClass().getDeclaredMethods()) {
            m.setAccessible(true);
            if (m.getName().equals(name)) m.invoke(mixin, args);
        }
    }

    static Class<?> target(Class<?> mixin) throws Exception {
        ClassNode node = new ClassNode();
        new ClassReader(mixin.getName()).accept(node, 0);
        // Only the first invisible annotation is examined, and the assert requires it to be
        // @Mixin.
        AnnotationNode a = node.invisibleAnnotations.get(0);
        assertEquals(Type.getDescriptor(Mixin.class), a.desc);
        // ASM stores annotation values as alternating name/value entries, so index 1 is the first
        // element's value; this assumes it is the list of target Types and takes the first.
        return Class.forName(((Type) ((List<?>) a.values.get(1)).get(0)).getClassName());
    }

    static JsonObject json(String name) {
        // The leading slash resolves the name from the classpath root; a missing resource gives a
        // null stream, and the reader constructor then throws.
        return new Gson().fromJson(new InputStreamReader(MixinTest.class.getResourceAsStream("/" + name)), JsonObject.class);
    }

    @Test
    void chatInputTakesLongCommands() throws Exception {
        ChatScreen screen = new ChatScreen("");
        screen.init(Minecraft.m_91087_(), 320, 240);
        MixinChatScreen mixin = new MixinChatScreen();
        // The mixin's f_95573_ field is pointed at the screen's own input box, so onInit changes
        // the real widget.
        Field box = MixinChatScreen.class.getDeclaredField("f_95573_");
        box.setAccessible(true);
        box.set(mixin, screen.getInput());
        call(mixin, "onInit", new CallbackInfo("init", false));
        assertEquals(32500, screen.getInput().getMaxLength());
    }

    static InteractionResult use(LocalPlayer p, BlockPos pos) throws Exception {
        // The callback is made cancellable so the handler can set a return value; null from
        // getReturnValue marks the cases where the handler set nothing.
        var cir = new CallbackInfoReturnable<InteractionResult>("useItemOn", true);
        call(new MixinMultiPlayerGameMode(), "onUseItemOn", p, MAIN_HAND, new BlockHitResult(pos), cir);
        return cir.getReturnValue();
    }

    @Test
    void clientKeepsABlockFromACore() throws Exception {
        Block core = TestParts.register("mixin_core");
        // An empty template is registered under the core block's id before the block is placed and
        // used.
        MultiBlockValidator.addTemplate(new ResourceLocation("testmod", "mixin_core"), new MultiBlockTemplate(Map.of(), Map.of()));
        ClientPacketListener conn = new ClientPacketListener();
        LocalPlayer p = new LocalPlayer(new Level(true), conn);
        BlockPos pos = new BlockPos(1, 2, 3);
        p.m_9236_().setBlock(pos, core.m_49966_());
        p.setItemInHand(MAIN_HAND, new ItemStack(new BlockItem(core, new Item.Properties()), 1));
        // Using the core's block item on the placed core returns FAIL and sends exactly one
        // use-item-on packet carrying the same hand and position.
        assertEquals(InteractionResult.FAIL, use(p, pos));
        ServerboundUseItemOnPacket sent = assertInstanceOf(ServerboundUseItemOnPacket.class, conn.sent.get(0));
        assertEquals(List.of(MAIN_HAND, pos), List.of(sent.getHand(), sent.getHitResult().m_82425_()));
        // The handler sets nothing when the position is not the core, when sneaking, when holding
        // another item, or when the hand is empty, and sends no further packets.
        assertNull(use(p, BlockPos.f_121853_));
        p.setShiftKeyDown(true);
        assertNull(use(p, pos));
        p.setShiftKeyDown(false);
        p.setItemInHand(MAIN_HAND, new ItemStack(TestItems.COBBLESTONE, 1));
        assertNull(use(p, pos));
        p.setItemInHand(MAIN_HAND, ItemStack.f_41583_);
        assertNull(use(p, pos));
        assertEquals(1, conn.sent.size());
    }

    @Test
    void configJoinsUp() throws Exception {
        JsonObject cfg = json("fensavan.mixins.json");
        JsonObject refmap = json(cfg.get("refmap").getAsString()).getAsJsonObject("mappings");
        JsonArray names = cfg.getAsJsonArray("mixins");
        assertEquals("MixinItemStackHandler", names.get(0).getAsString());
        // Common and client mixins are checked together, and the first common entry must be
        // MixinItemStackHandler.
        names.addAll(cfg.getAsJsonArray("client"));
        int injects = 0;
        for (JsonElement name : names) {
            Class<?> mixin = Class.forName(cfg.get("package").getAsString() + "." + name.getAsString());
            Class<?> target = target(mixin);
            for (Method m : mixin.getDeclaredMethods()) {
                Inject inject = m.getAnnotation(Inject.class);
                if (inject == null) continue;
                // The refmap is keyed by the mixin's internal name and then the @Inject target
                // string. The target must declare a method whose name plus descriptor matches it,
                // with the handler's parameters minus the trailing callback argument.
                String ref = refmap.getAsJsonObject(Type.getInternalName(mixin)).get(inject.method()[0]).getAsString();
                Class<?>[] ps = m.getParameterTypes();
                assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(t -> ref.equals(t.getName() + Type.getMethodDescriptor(t))
                    && Arrays.equals(t.getParameterTypes(), Arrays.copyOf(ps, ps.length - 1))), ref);
                injects++;
            }
        }
        // Exactly two @Inject handlers are expected across all listed mixins, so adding one means
        // updating this count.
        assertEquals(2, injects);
        assertSame(ItemStackHandler.class, target(MixinItemStackHandler.class));
        // The item-handler mixin implements IBigIntegerItemHandler and targets ItemStackHandler.
        assertTrue(IBigIntegerItemHandler.class.isAssignableFrom(MixinItemStackHandler.class));
    }
}
