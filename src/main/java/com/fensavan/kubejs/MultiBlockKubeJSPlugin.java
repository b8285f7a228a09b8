/*
 * Exposes the multiblock registry wrapper plus the LinkRole and CapabilitySpec types to KubeJS,
 * but only while bindings for startup scripts are being registered; other script types get none of
 * these names.
 */
package com.fensavan.kubejs;

import com.fensavan.CapabilitySpec;
import com.fensavan.api.behavior.LinkRole;

import dev.latvian.mods.kubejs.KubeJSPlugin;
import dev.latvian.mods.kubejs.script.BindingsEvent;
import dev.latvian.mods.kubejs.script.ScriptType;

/**
 * KubeJS起動時のプラグイン。
 * 「startup_scripts」で「MultiBlockRegistry」「LinkRole」「CapabilitySpec」を使用可能にする。
 */
public class MultiBlockKubeJSPlugin extends KubeJSPlugin {
    @Override
    public void registerBindings(BindingsEvent event) {
        // STARTUPスクリプト（registry系）だけに公開する
        if (event.getType() != ScriptType.STARTUP) return;

        // A new wrapper is made on each call, but it has no fields, so every instance reaches the
        // same static MultiBlockRegistry.
        event.add("MultiBlockRegistry", new MultiBlockRegistryJS());
        event.add("LinkRole", LinkRole.class);
        event.add("CapabilitySpec", CapabilitySpec.class);
    }
}
