/*
 * Declares a block tag named multiblock_ports in the mod's namespace for recognising multiblock
 * ports; the class only holds that constant and has a private constructor.
 */
package com.fensavan.api.tags;

import com.fensavan.FensaVan;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * マルチブロック関連のタグ定義
 */
public final class MultiBlockTags {
    /**
     * マルチブロックのポートとして認識するブロックタグ
     */
    public static final TagKey<Block> MULTIBLOCK_PORTS = BlockTags.create(
            new ResourceLocation(FensaVan.MODID, "multiblock_ports"));

    private MultiBlockTags() {
    }
}
