package com.fensavan.mixin;

import com.fensavan.api.compat.IBigIntegerItemHandler;

import net.minecraftforge.items.ItemStackHandler;

import org.spongepowered.asm.mixin.Mixin;

/**
 * ItemStackHandler に IBigIntegerItemHandler を追加する。
 * instanceof チェックを通過させるための marker interface 追加のみ。
 */
@Mixin(value = ItemStackHandler.class, remap = false)
public abstract class MixinItemStackHandler implements IBigIntegerItemHandler {
}
