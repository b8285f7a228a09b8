// Stand-in for Minecraft.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** A block world of chunks with the overworld's height; a chunk exists once something is set in it. */
public class Level {
    public static final int MIN_Y = -64;
    public static final int SECTION_COUNT = 24;

    public final boolean f_46443_;
    private final Map<Long, ChunkAccess> chunks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private long gameTime;
    public final List<PlayedSound> playedSounds = Collections.synchronizedList(new ArrayList<>());

    public record PlayedSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public Level(boolean isClientSide) {
        this.f_46443_ = isClientSide;
    }

    private static long chunkKey(int cx, int cz) {
        return (long) cx & 0xFFFFFFFFL | (long) cz << 32;
    }

    /** The chunk at (cx, cz): null when it does not exist yet, unless create is set. */
    @Nullable
    public synchronized ChunkAccess getChunk(int cx, int cz, boolean create) {
        return create ? chunks.computeIfAbsent(chunkKey(cx, cz), k -> new ChunkAccess()) : chunks.get(chunkKey(cx, cz));
    }

    /**
     * A position in a chunk that was never set reads as air, while Minecraft's level would load
     * the chunk.
     */
    public BlockState m_8055_(BlockPos pos) {
        ChunkAccess chunk = getChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4, false);
        return chunk == null ? Blocks.f_50016_.m_49966_() : chunk.m_8055_(pos);
    }

    /**
     * Creates the chunk if needed and takes no update flags. Unlike Minecraft's setBlock, it
     * returns nothing.
     */
    public void setBlock(BlockPos pos, BlockState state) {
        getChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4, true).setBlockState(pos, state);
    }

    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Places the block entity at its position and runs its onLoad. */
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.m_58899_(), blockEntity);
        blockEntity.setLevel(this);
        blockEntity.onLoad();
    }

    public boolean m_46749_(BlockPos pos) {
        return getChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4, false) != null;
    }

    public long m_46467_() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /**
     * The sound is only recorded in playedSounds. It is neither heard nor sent to anyone.
     */
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(player, pos, sound, source, volume, pitch));
    }
}
