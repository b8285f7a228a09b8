/*
 * Copies the blocks inside a box of the world into a structure file, spread over server ticks. The
 * constructor fixes the box bounds in chunks and in blocks, and picks a rotation from the core
 * block's facing. tick is then called repeatedly and walks the chunks with Z advancing fastest,
 * while scanChunk fills two maps keyed by core-relative, turned positions. After the last chunk,
 * tick calls completeTask once, which builds the JSON file on a background thread from those same
 * maps. getProgress derives a percentage from the walk cursor currentChunkX and currentChunkZ.
 */
package com.fensavan;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.fensavan.api.RotationHelper;
import com.fensavan.api.port.IPortBlock;

import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.registries.ForgeRegistries;

/**
 *  チャンク単位スキャンタスク
 * ・1ティックに15ミリ秒の使用制限を設けることで、サーバーの負荷を抑える。
 * ・未生成のチャンクは読み込まない。
 * ・スキャン結果の暗号化とファイル保存はバックグラウンドで非同期に行う。
 */
public class ChunkScanTask {
    
    private final ServerLevel level;
    private final CommandSourceStack source;
    private final BlockPos corePos;
    private final String filename;
    
    private final int minChunkX, maxChunkX;
    private final int minChunkZ, maxChunkZ;
    private final int minX, maxX;
    private final int minZ, maxZ;
    private final int minY, maxY;
    
    /**
     * The walk cursor names the next chunk that tick will scan. currentChunkX moves past maxChunkX
     * only when the scan is complete, which getProgress relies on to reach 100.
     */
    private int currentChunkX, currentChunkZ;
    private boolean isFinished = false;
    /**
     * Holds the last percentage sent to the command source, so each multiple of ten is reported at
     * most once.
     */
    private int lastReportedProgress = -1;
    
    /**
     * Keyed by the turned position, so a later put for the same key replaces the earlier one.
     * Every key in scannedPorts is also put into scannedBlocks.
     */
    private final Map<BlockPos, BlockState> scannedBlocks = new HashMap<>();
    private final Map<BlockPos, ResourceLocation> scannedPorts = new HashMap<>();
    private final Rotation inverseCoreRotation;
    private final List<ExcludeRegion> excludes;


    public ChunkScanTask(ServerLevel level, CommandSourceStack source, BlockPos pos1, BlockPos pos2, BlockPos corePos, String filename, List<ExcludeRegion> excludes) {
        this.level = level;
        this.source = source;
        this.corePos = corePos;
        this.filename = filename;
        
        // XZ軸はチャンク(16)単位、Y軸は実座標単位で範囲を保持
        this.minChunkX = Math.min(pos1.m_123341_(), pos2.m_123341_()) >> 4;
        // Shifting right by 4 floors toward negative infinity, so block X from -5 to 20 gives
        // chunks -1 to 1, and a block X of -1 lands in chunk -1, not 0.
        this.maxChunkX = Math.max(pos1.m_123341_(), pos2.m_123341_()) >> 4;
        this.minChunkZ = Math.min(pos1.m_123343_(), pos2.m_123343_()) >> 4;
        this.maxChunkZ = Math.max(pos1.m_123343_(), pos2.m_123343_()) >> 4;
        this.minX = Math.min(pos1.m_123341_(), pos2.m_123341_());
        this.maxX = Math.max(pos1.m_123341_(), pos2.m_123341_());
        this.minZ = Math.min(pos1.m_123343_(), pos2.m_123343_());
        this.maxZ = Math.max(pos1.m_123343_(), pos2.m_123343_());
        this.minY = Math.min(pos1.m_123342_(), pos2.m_123342_());
        this.maxY = Math.max(pos1.m_123342_(), pos2.m_123342_());
        
        // The walk starts at the chunk of the min corner. Z runs from minChunkZ to maxChunkZ
        // inside each X step.
        this.currentChunkX = minChunkX;
        this.currentChunkZ = minChunkZ;
        // 除外リスト
        this.excludes = excludes;

        // 基準となるコアの回転角を取得し、逆回転変換オブジェクトを作成
        BlockState coreState = level.m_8055_(corePos);
        Direction coreFacing = RotationHelper.getCoreFacing(coreState);
        
        Rotation rotation;
        // Only EAST, SOUTH and WEST turn positions. NORTH and any other facing yield NONE, so with
        // a north-facing core the positions are kept as found.
        switch (coreFacing) {
            case EAST: rotation = Rotation.COUNTERCLOCKWISE_90; break;
            case SOUTH: rotation = Rotation.CLOCKWISE_180; break;
            case WEST: rotation = Rotation.CLOCKWISE_90; break;
            default: rotation = Rotation.NONE; break;
        }
        this.inverseCoreRotation = rotation;
    }
    
    /**
     * Returns true once finished, so the caller can stop calling. Any later call returns true at
     * once without scanning again.
     */
    public boolean tick(MinecraftServer server) {
        if (isFinished) return true;

        long maxAllowedBudgetNano = 15_000_000L;
        long startTime = System.nanoTime();

        // The budget is checked before each chunk, so every tick scans at least one chunk, and a
        // chunk begun just under 15 ms can run past the limit.
        while (System.nanoTime() - startTime < maxAllowedBudgetNano) {
            // 1チャンク分をスキャン
            scanChunk(currentChunkX, currentChunkZ);

            // 次のチャンクへ進む
            currentChunkZ++;
            if (currentChunkZ > maxChunkZ) {
                currentChunkZ = minChunkZ;
                currentChunkX++;
                
                // 全チャンクのスキャンが完了
                if (currentChunkX > maxChunkX) {
                    // isFinished is set before completeTask so that further tick calls return
                    // early and the save is started only once.
                    isFinished = true;
                    completeTask();
                    return true;
                }
            }
        }
        
        int progress = (int) getProgress();
        // Progress is truncated to an int, and only exact multiples of ten are sent. With 9 chunks
        // and 4 done it is 44.4, which becomes 44 and is not sent.
        if (progress % 10 == 0 && progress != lastReportedProgress) {
            lastReportedProgress = progress;
            source.m_243053_(Component.m_237113_("§b[マルチブロック] スキャン進行度: " + progress + "%"));
        }
        
        return false;
    }

    /**
     * A chunk for which the first lookup, made with false as its last argument, returns null is
     * skipped. Only chunks that pass that check reach the second lookup, which passes true.
     */
    private void scanChunk(int cx, int cz) {
        ChunkAccess checkChunk = level.m_7726_().m_7587_(cx, cz, ChunkStatus.f_62314_, false);
        if (checkChunk == null) return;

        ChunkAccess chunk = level.m_7726_().m_7587_(cx, cz, ChunkStatus.f_62326_, true);
        if (chunk == null) return;

        // Block coordinates of the chunk's first column; chunk -1 starts at -16.
        int startX = cx << 4;
        int startZ = cz << 4;
        
        // X, Y and Z are all clipped to the given corners, so no block beside the box is taken.
        for (int sectionY = (minY >> 4); sectionY <= (maxY >> 4); sectionY++) {
            // セクション配列の範囲内で空気のみのセクションは飛ばす（範囲外はそのまま走査する）
            // 配列はワールドの最下層から始まるので、添字はチャンク自身に求める
            int sectionIndex = chunk.m_151564_(sectionY << 4);
            if (sectionIndex >= 0 && sectionIndex < chunk.m_7103_().length) {
                LevelChunkSection section = chunk.m_183278_(sectionIndex);
                if (section.m_188008_()) continue;
            }
            
            // Clips the section's 16-block span to the box. With minY -3 and maxY 20, section -1
            // gives -3 to -1, section 0 gives 0 to 15, and section 1 gives 16 to 20.
            int secMinY = Math.max(minY, sectionY << 4);
            int secMaxY = Math.min(maxY, (sectionY << 4) + 15);
            
            // X and Z are clipped the same way, so edge chunks read only the columns that the box
            // covers.
            for (int x = Math.max(startX, minX); x <= Math.min(startX + 15, maxX); x++) {
                for (int z = Math.max(startZ, minZ); z <= Math.min(startZ + 15, maxZ); z++) {
                    for (int y = secMinY; y <= secMaxY; y++) {
                        BlockPos worldPos = new BlockPos(x, y, z);
                        BlockState state = chunk.m_8055_(worldPos);
                        
                        if (state.m_60795_()) continue;

                        // 除外判定
                        boolean isExcluded = false;
                        // A null list excludes nothing. Otherwise the first region that contains
                        // the position ends the search, and the block is dropped.
                        if (excludes != null) {
                            for (ExcludeRegion exclude : excludes) {
                                if (exclude.contains(worldPos)) {
                                    isExcluded = true;
                                    break;
                                }
                            }
                        }
                        if (isExcluded) continue;

                        // relativePos is taken against corePos and then turned with
                        // inverseCoreRotation. The state is turned with the same rotation, so
                        // positions and facing-dependent states stay consistent with each other.
                        BlockPos relativePos = worldPos.m_121996_(corePos);
                        BlockPos normalizedPos = relativePos.m_7954_(inverseCoreRotation);
                        BlockState normalizedState = state.m_60717_(inverseCoreRotation);

                        // ポートブロックはその種類を記録する
                        if (state.m_60734_() instanceof IPortBlock portBlock) {
                            scannedPorts.put(normalizedPos, portBlock.getPortType().getId());
                        }
                        
                        scannedBlocks.put(normalizedPos, normalizedState);
                    }
                }
            }
        }
    }

    private void completeTask() {
        source.m_243053_(Component.m_237113_("§e[マルチブロック] ブロックスキャン完了 (100%)。バックグラウンドで暗号化とファイル保存を行っています..."));

        // Everything below runs off the calling thread, so tick returns before the file exists.
        // Any exception is caught and reported only as a chat message plus a stack trace.
        CompletableFuture.runAsync(() -> {
            try {
                Block coreBlock = level.m_8055_(corePos).m_60734_();
                String coreRegistryName = ForgeRegistries.BLOCKS.getKey(coreBlock).toString();
                
                byte[] raw = MultiBlockCompiler.compileToBinary(scannedBlocks);
                byte[] obfuscated = DataObfuscator.obfuscate(raw);
                String encodedData = DataObfuscator.CODEC.encode(obfuscated);
                
                Path dir = FensaVan.getMultiblocksDirectory().toAbsolutePath().normalize();
                Path filePath = dir.resolve(filename + ".json").normalize();
                // Both paths are made absolute and normalized before the prefix test. A name such
                // as ../x resolves outside the directory, so it is rejected and reported through
                // the catch below.
                if (!filePath.startsWith(dir)) {
                    throw new IllegalArgumentException("Invalid structure name: " + filename);
                }
                
                JsonObject json = new JsonObject();
                json.addProperty("structure_name", filename);
                json.addProperty("core_block", coreRegistryName);
                json.addProperty("total_blocks", scannedBlocks.size());
                json.addProperty("encoded_data", encodedData);
                
                // The ports object is left out when no port was found. Its keys are x,y,z in the
                // turned, core-relative frame.
                if (!scannedPorts.isEmpty()) {
                    JsonObject portsJson = new JsonObject();
                    for (Map.Entry<BlockPos, ResourceLocation> entry : scannedPorts.entrySet()) {
                        BlockPos p = entry.getKey();
                        portsJson.addProperty(p.m_123341_() + "," + p.m_123342_() + "," + p.m_123343_(), entry.getValue().toString());
                    }
                    json.add("ports", portsJson);
                }
                
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                try (BufferedWriter writer = Files.newBufferedWriter(filePath, StandardCharsets.UTF_8)) {
                    gson.toJson(json, writer);
                }
                
                source.m_243053_(Component.m_237113_("§a§l【マルチブロック】エクスポート完全完了！§r\nファイル: " + filename + ".json (実ブロック数: " + scannedBlocks.size() + ", ポート数: " + scannedPorts.size() + ")"));
                
            } catch (Exception e) {
                source.m_243053_(Component.m_237113_("§c[マルチブロック] ファイル保存中にエラーが発生しました。詳細はログを確認してください。"));
                e.printStackTrace();
            }
        });
    }

    public double getProgress() {
        // The counts use long so the product of the two spans cannot overflow int. In a 3 by 3
        // area, a cursor at X min+1 and Z min+1 gives 1*3+1 = 4 of 9 done, or 44.4. After the
        // walk, currentChunkX is past the max and currentChunkZ is back at the min, so the count
        // equals the total and the result is 100.
        long totalChunks = (long)(maxChunkX - minChunkX + 1) * (maxChunkZ - minChunkZ + 1);
        long currentChunkCount = (long)(currentChunkX - minChunkX) * (maxChunkZ - minChunkZ + 1) + (currentChunkZ - minChunkZ);
        return ((double) currentChunkCount / totalChunks) * 100.0;
    }
}
