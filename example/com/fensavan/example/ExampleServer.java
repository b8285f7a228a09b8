// The example host: plays the game server's part for the mod, through the stand-in in stubs/.
package com.fensavan.example;

import com.fensavan.FensaVan;
import com.fensavan.api.MultiBlockReloadListener;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.latvian.mods.kubejs.KubeJSPlugin;
import dev.latvian.mods.kubejs.script.BindingsEvent;
import dev.latvian.mods.kubejs.script.ScriptType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Starts the mod as Forge and a dedicated server do, then, like the server's console, reads
 * commands from standard input, one a line: the mod's /mbs commands and
 * {@code setblock x y z id[prop=value,...]}. Each runs as an operator, the server ticks after it,
 * and every message the commands send is printed.
 */
public final class ExampleServer {
    public static final Block STONE = block("stone", new Block());
    public static final Block GLASS = block("glass", new Block());
    public static final Block IRON_BLOCK = block("iron_block", new Block());
    public static final Block FURNACE = block("furnace", new Block(BlockStateProperties.f_61374_));

    private static final int TICKS_PER_COMMAND = 100;
    private static final Pattern BLOCK_STATE = Pattern.compile("([a-z0-9_.:/-]+)(?:\\[(.*)])?");
    private static final PreparableReloadListener.PreparationBarrier BARRIER = new PreparableReloadListener.PreparationBarrier() {
        @Override
        public <T> CompletableFuture<T> m_6769_(T value) {
            return CompletableFuture.completedFuture(value);
        }
    };

    public final MinecraftServer server = new MinecraftServer();
    public final CommandSourceStack source = new CommandSourceStack(server, server.overworld());
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public final BindingsEvent startupBindings = new BindingsEvent(ScriptType.STARTUP);
    private int printed;

    private static Block block(String name, Block block) {
        return BuiltInRegistries.f_256975_.register(new ResourceLocation("minecraft", name), block);
    }

    public ExampleServer() throws Exception {
        // Forge: the mod bus, the @Mod class, its @Mod.EventBusSubscriber classes, the registry event
        IEventBus modBus = new EventBus();
        FMLJavaModLoadingContext.setModEventBus(modBus);
        new FensaVan();
        MinecraftForge.EVENT_BUS.register(MultiBlockReloadListener.class);
        modBus.post(new RegisterEvent());

        // KubeJS: the plugins that kubejs.plugins.txt names get the startup scripts' bindings
        for (URL url : Collections.list(getClass().getClassLoader().getResources("kubejs.plugins.txt"))) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                for (String name; (name = reader.readLine()) != null; ) {
                    if (name.isBlank()) continue;
                    ((KubeJSPlugin) Class.forName(name.strip()).getDeclaredConstructor().newInstance()).registerBindings(startupBindings);
                }
            }
        }

        // Server start: the game's commands (here setblock), the mods' commands, then the data load
        dispatcher.register(Commands.m_82127_("setblock").then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
            .then(Commands.m_82129_("block", (ArgumentType<String>) ExampleServer::readWord).executes(ctx -> {
                BlockPos pos = BlockPosArgument.m_264582_(ctx, "pos");
                server.overworld().setBlock(pos, parseBlockState(ctx.getArgument("block", String.class)));
                ctx.getSource().m_243053_(Component.m_237113_("Changed the block at " + pos.m_123344_()));
                return 1;
            }))));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        reloadData();
    }

    /** A data reload, as at server start and on /reload: every listener the mods add runs. */
    public void reloadData() {
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        for (PreparableReloadListener listener : reload.getListeners()) {
            listener.m_5540_(BARRIER, null, null, null, Runnable::run, Runnable::run).join();
        }
    }

    private static String readWord(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    /** {@code id[prop=value,...]}, read as the {Name, Properties} tag that the game also reads. */
    private static BlockState parseBlockState(String text) throws CommandSyntaxException {
        Matcher m = BLOCK_STATE.matcher(text);
        if (!m.matches() || BuiltInRegistries.f_256975_.m_6612_(new ResourceLocation(m.group(1))).isEmpty()) {
            throw new CommandSyntaxException("Unknown block: " + text);
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", m.group(1));
        CompoundTag properties = new CompoundTag();
        for (String pair : m.group(2) == null ? new String[0] : m.group(2).split(",")) {
            String[] kv = pair.split("=", 2);
            properties.m_128359_(kv[0].strip(), kv.length > 1 ? kv[1].strip() : "");
        }
        tag.m_128365_("Properties", properties);
        return NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag);
    }

    /**
     * Runs one console line as an operator, ticks the server, and waits for the background saves
     * it started: on the common pool, or, where that has fewer than two threads, on a thread each.
     */
    public int run(String line) throws CommandSyntaxException, InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        int result = dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        for (int i = 0; i < TICKS_PER_COMMAND; i++) server.tick();
        ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && !(thread instanceof ForkJoinWorkerThread)) thread.join(60_000);
        }
        return result;
    }

    private void printMessages() {
        synchronized (source.messages) {
            while (printed < source.messages.size()) {
                System.out.println(source.messages.get(printed++).getString().replaceAll("§.", ""));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ExampleServer host = new ExampleServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line.strip());
            try {
                host.run(line.strip());
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
            host.printMessages();
        }
    }
}
