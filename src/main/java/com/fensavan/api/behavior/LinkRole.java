/*
 * Named roles for linked positions, compared only by string id and kept in a static map from id to
 * role. The map starts with five built-in roles and grows through register. byId looks a role up,
 * and getAllRoles lists them.
 */
package com.fensavan.api.behavior;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class LinkRole {

    public static final LinkRole INPUT = new LinkRole("fensavan:input", "§a入力");
    public static final LinkRole OUTPUT = new LinkRole("fensavan:output", "§c出力");
    public static final LinkRole FUEL = new LinkRole("fensavan:fuel", "§6燃料");
    public static final LinkRole UPGRADE = new LinkRole("fensavan:upgrade", "§bアップグレード");
    public static final LinkRole BUFFER = new LinkRole("fensavan:buffer", "§7バッファ");

    private static final Map<String, LinkRole> REGISTRY = new HashMap<>();

    static {
        // Static initializers run in textual order, so this block runs after REGISTRY exists. The
        // constants above are built earlier, which works because the constructor never touches the
        // map.
        REGISTRY.put(INPUT.id, INPUT);
        REGISTRY.put(OUTPUT.id, OUTPUT);
        REGISTRY.put(FUEL.id, FUEL);
        REGISTRY.put(UPGRADE.id, UPGRADE);
        REGISTRY.put(BUFFER.id, BUFFER);
    }

    public static LinkRole register(String id, String displayName) {
        LinkRole role = new LinkRole(id, displayName);
        // An existing id is overwritten, and byId then returns the new instance, which still
        // equals the old one.
        REGISTRY.put(id, role);
        return role;
    }

    public static LinkRole byId(String id) {
        return REGISTRY.get(id);
    }

    public static Collection<LinkRole> getAllRoles() {
        // HashMap.values() is a view backed by the map, so later registrations appear in it.
        return REGISTRY.values();
    }

    private final String id;
    private final String displayName;

    private LinkRole(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }

    @Override
    public boolean equals(Object o) {
        return o instanceof LinkRole lr && this.id.equals(lr.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
