/*
 * Sets up the multiblock mod and registers an /mbs command tree with export, reload and display
 * branches, usable only by sources that pass the level-2 permission check. An export call builds a
 * ChunkScanTask and appends it to a shared list. The server tick handler advances only the head of
 * that list at the end of each tick, so exports run one after another in the order issued. The
 * display branch flips a static flag that other code reads through isDisplayValidation, and
 * getMultiblocksDirectory supplies the folder for definition files, creating it when it is
 * missing.
 */
package com.fensavan;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.fensavan.api.MultiBlockReloadListener;
import com.fensavan.network.ModNetwork;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Coordinates;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * マルチブロックシステムのメインクラス
 * 
 * マルチブロックの構造判定システムを提供します。
 */
@Mod(FensaVan.MODID)
public class FensaVan {
    public static final String MODID = "fensavan";
    /**
     * FIFO queue of pending export scans, written by executeExport and advanced by onServerTick;
     * both lock on the list itself before touching it.
     */
    private static final List<ChunkScanTask> activeTasks = new ArrayList<>();
    
    // 正誤判定の表示フラグ
    private static boolean displayValidation = false;
    /**
     * Highest number of exclude-region pairs the export command accepts; each pair adds two
     * argument nodes, so 200 gives 400 nested nodes.
     */
    private static final int MAX_EXCLUDES = 200;

    public FensaVan() {
        // Forgeイベントバスに登録
        MinecraftForge.EVENT_BUS.register(this);
        
        // テンプレートを読み込み
        MultiBlockValidator.loadAllTemplates();
        // Templates are loaded through MultiBlockValidator before an instance of it goes on the
        // event bus; this object was registered first so its command and tick handlers receive
        // events.
        MinecraftForge.EVENT_BUS.register(new MultiBlockValidator());

        ModRegistries.register(FMLJavaModLoadingContext.get().getModEventBus());
        ModNetwork.register();
    }

    /**
     * 正誤判定の表示が有効かどうかを取得
     */
    public static boolean isDisplayValidation() {
        return displayValidation;
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // /mbs export <pos1> <pos2> <core> <filename>
        RequiredArgumentBuilder<CommandSourceStack, String> filenameArg = Commands.m_82129_("filename", StringArgumentType.string())
            .executes(context -> executeExport(context, 0));

        // 除外座標の追加 (ex1_pos1, ex1_pos2, ...)
        ArgumentBuilder<CommandSourceStack, ?> tail = null;
        // The chain is built backwards, from the last pair to the first, because each ex{i}_pos2
        // node must already hold the ex{i+1} chain as a child when it is made; the result reads
        // filename ex1_pos1 ex1_pos2 ex2_pos1 ... and any pos2 can end the command.
        for (int i = MAX_EXCLUDES; i >= 1; i--) {
            // An effectively final copy, so each lambda keeps its own iteration's value.
            final int count = i;
            // Ending the command after ex{i}_pos2 exports with count i; for example, stopping
            // after ex2_pos2 passes 2, so executeExport reads the ex1 and ex2 regions.
            RequiredArgumentBuilder<CommandSourceStack, Coordinates> pos2Arg = Commands.m_82129_("ex" + i + "_pos2", BlockPosArgument.m_118239_())
                .executes(context -> executeExport(context, count));
            if (tail != null) pos2Arg.then(tail);
            tail = Commands.m_82129_("ex" + i + "_pos1", BlockPosArgument.m_118239_()).then(pos2Arg);
        }
        // tail is null only when MAX_EXCLUDES is below 1, and then no exclude arguments are
        // offered.
        if (tail != null) {
            filenameArg.then(tail);
        }

        LiteralArgumentBuilder<CommandSourceStack> exportCommand = Commands.m_82127_("export")
            .then(Commands.m_82129_("pos1", BlockPosArgument.m_118239_())
                .then(Commands.m_82129_("pos2", BlockPosArgument.m_118239_())
                    .then(Commands.m_82129_("core", BlockPosArgument.m_118239_())
                        .then(filenameArg)
                    )
                )
            );

        // /mbs reload - マルチブロック定義を再読み込み
        // /mbs display <enabled> - 正誤判定の表示切り替え
        // いずれもOP権限（レベル2）が必要
        event.getDispatcher().register(Commands.m_82127_("mbs").requires(source -> source.m_6761_(2))
                .then(exportCommand)
                .then(Commands.m_82127_("reload")
                    .executes(ctx -> {
                        ctx.getSource().m_288197_(() -> 
                            Component.m_237113_("§e【マルチブロック】リロードを開始しました..."), true);
                        
                        // The load is handed to execute, so the command returns 1 right after the
                        // start message; the result or the exception message reaches the same
                        // source later.
                        ctx.getSource().m_81377_().execute(() -> {
                            try {
                                MultiBlockReloadListener.loadMultiblocksFromDisk();
                                ctx.getSource().m_288197_(() -> 
                                    Component.m_237113_("§a【マルチブロック】リロードが完了しました！"), true);
                            } catch (Exception e) {
                                ctx.getSource().m_288197_(() -> 
                                    Component.m_237113_("§c【マルチブロック】リロード中にエラーが発生しました: " + e.getMessage()), true);
                                e.printStackTrace();
                            }
                        });
                        
                        return 1;
                    })
                )
                .then(Commands.m_82127_("display")
                    .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                        .executes(ctx -> {
                            boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                            // The flag is a static field, so it is shared by the whole server and
                            // not kept across restarts.
                            displayValidation = enabled;
                            ctx.getSource().m_288197_(() -> 
                                Component.m_237113_("§e【マルチブロック】正誤判定の表示を" + (enabled ? "§a§lON" : "§c§lOFF") + "§eにしました"), true);
                            return 1;
                        })
                    )
                    .executes(ctx -> {
                        // 引数なしの場合は現在のステータスを表示
                        ctx.getSource().m_288197_(() -> 
                            Component.m_237113_("§e【マルチブロック】正誤判定の表示: " + (displayValidation ? "§a§lON" : "§c§lOFF")), true);
                        return 1;
                    })
                )
        );
    }

    /**
     * excludeCount must match the number of exclude pairs actually typed, because every ex{i}
     * argument up to it is read; the execute lambdas set it from the pos2 node the command ended
     * on.
     */
    private int executeExport(CommandContext<CommandSourceStack> context, int excludeCount) throws CommandSyntaxException {
        ServerLevel level = context.getSource().m_81372_();
        BlockPos pos1 = BlockPosArgument.m_264582_(context, "pos1");
        BlockPos pos2 = BlockPosArgument.m_264582_(context, "pos2");
        BlockPos corePos = BlockPosArgument.m_264582_(context, "core");
        String filename = StringArgumentType.getString(context, "filename");
        
        List<ExcludeRegion> excludes = new ArrayList<>();
        for (int i = 1; i <= excludeCount; i++) {
            excludes.add(new ExcludeRegion(
                BlockPosArgument.m_264582_(context, "ex" + i + "_pos1"),
                BlockPosArgument.m_264582_(context, "ex" + i + "_pos2")
            ));
        }

        // The task is only queued here and the scan happens over later ticks, so the message
        // reports a start, not completion.
        ChunkScanTask newTask = new ChunkScanTask(level, context.getSource(), pos1, pos2, corePos, filename, excludes);
        synchronized (activeTasks) {
            activeTasks.add(newTask);
        }
        
        String excludeMsg = excludeCount > 0 ? "§7（除外範囲: " + excludeCount + "箇所）" : "";
        context.getSource().m_288197_(() -> Component.m_237113_("§e【マルチブロック】スキャンタスクを開始しました" + excludeMsg), true);
        return 1;
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            synchronized (activeTasks) {
                if (!activeTasks.isEmpty()) {
                    // Only the head task advances; later exports wait until it finishes.
                    ChunkScanTask task = activeTasks.get(0);
                    // A true result means the task is done and is removed; false keeps it at the
                    // head for the next tick.
                    if (task.tick(event.getServer())) {
                        activeTasks.remove(0);
                    }
                }
            }
        }
    }

    /**
     * マルチブロック定義ファイルの保存ディレクトリを取得
     */
    public static Path getMultiblocksDirectory() {
        Path dir = Path.of("multiblocks");
        if (!Files.exists(dir)) {
            try {
                // A creation failure is only printed, and the path is still returned, so callers
                // may get a directory that does not exist.
                Files.createDirectories(dir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dir;
    }
}
