/*
 * Intercepts the client's use-item-on-block action when a block item is used on a registered core
 * block. It still hands a use packet onward, but reports failure locally, so the original
 * useItemOn body is skipped.
 */
package com.fensavan.mixin;

import com.fensavan.MultiBlockValidator;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiPlayerGameMode.class)
public class MixinMultiPlayerGameMode {

    @Inject(method = "useItemOn", at = @At("HEAD"), cancellable = true)
    private void onUseItemOn(LocalPlayer player, InteractionHand hand,
            BlockHitResult hitResult,
            CallbackInfoReturnable<InteractionResult> cir) {
        // シフト潜伏時はクライアント側チェックをスキップ
        if (player.m_6144_()) return;

        // Only a stack in the acting hand that fails the m_41619_ test and holds a BlockItem
        // reaches the core check; anything else goes through useItemOn unchanged.
        ItemStack itemstack = player.m_21120_(hand);
        if (itemstack.m_41619_() || !(itemstack.m_41720_() instanceof BlockItem)) return;

        // クリック先のブロックが保護対象コアかチェック
        Block clickedBlock = player.m_9236_().m_8055_(hitResult.m_82425_()).m_60734_();
        ResourceLocation clickedLoc = BuiltInRegistries.f_256975_.m_7981_(clickedBlock);
        // A null registry key falls through to the normal path. Setting a return value on this
        // cancellable callback ends useItemOn here, so the vanilla handling after the injection
        // point never runs.
        if (clickedLoc != null && MultiBlockValidator.isCoreBlock(clickedLoc)) {
            // サーバーにパケットは送信するが、ローカルでフェイルを返す
            player.f_108617_.m_104955_(
                new ServerboundUseItemOnPacket(hand, hitResult, 0));
            cir.setReturnValue(InteractionResult.FAIL);
        }
    }
}
