// Stand-in for KubeJS.
package dev.latvian.mods.kubejs.script;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Collects the global names that scripts of one type will see. */
public class BindingsEvent {
    private final ScriptType type;
    private final Map<String, Object> bindings = new LinkedHashMap<>();

    public BindingsEvent(ScriptType type) {
        this.type = type;
    }

    public ScriptType getType() {
        return type;
    }

    public void add(String name, Object value) {
        bindings.put(name, value);
    }

    public Map<String, Object> getBindings() {
        return Collections.unmodifiableMap(bindings);
    }
}
