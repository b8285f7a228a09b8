/*
 * Raises the character limit of the chat input box once the chat screen has finished its init.
 */
package com.fensavan.mixin;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * ChatScreen の入力欄最大文字数制限を引き上げる Mixin。
 * init() の RETURN フックで EditBox#setMaxLength を 32500 に上書きする。
 */
@Mixin(ChatScreen.class)
public class MixinChatScreen {

    @Shadow
    protected EditBox f_95573_;

    /**
     * Hooking RETURN applies the limit after init has built the box. The null check skips the call
     * if f_95573_ was never assigned.
     */
    @Inject(method = "init", at = @At("RETURN"))
    private void onInit(CallbackInfo ci) {
        if (this.f_95573_ != null) {
            this.f_95573_.m_94199_(32500);
        }
    }
}
