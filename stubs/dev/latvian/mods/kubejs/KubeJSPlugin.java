// Stand-in for KubeJS.
package dev.latvian.mods.kubejs;

import dev.latvian.mods.kubejs.script.BindingsEvent;

/** A plugin KubeJS loads by class name; it may add bindings for scripts. */
public class KubeJSPlugin {
    public KubeJSPlugin() {
    }

    public void registerBindings(BindingsEvent event) {
    }
}
