/*
 * Holds one shared registry of templates by structure id, with an optional CapabilitySpec per id,
 * filled and emptied by MultiBlockReloadListener on each reload.
 */
package com.fensavan.api;

import com.fensavan.CapabilitySpec;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

public class MultiBlockAPI {
    private static final MultiBlockAPI INSTANCE = new MultiBlockAPI();

    private final Map<ResourceLocation, MultiBlockTemplate> registry = new HashMap<>();
    private final Map<ResourceLocation, CapabilitySpec> capSpecs = new HashMap<>();

    public static MultiBlockAPI getInstance() {
        return INSTANCE;
    }

    public void register(ResourceLocation id, MultiBlockTemplate template) {
        register(id, template, null);
    }

    /**
     * An id can be registered once until clearRegistry; a repeat throws and keeps the first
     * template. A null spec stores nothing, so getCapabilitySpec returns null for that id.
     */
    public void register(ResourceLocation id, MultiBlockTemplate template, CapabilitySpec spec) {
        if (registry.containsKey(id)) {
            throw new IllegalArgumentException("[FensaVan] ID が重複しています: " + id);
        }
        registry.put(id, template);
        if (spec != null) {
            capSpecs.put(id, spec);
        }
    }

    public Optional<MultiBlockTemplate> getTemplate(ResourceLocation id) {
        return Optional.ofNullable(registry.get(id));
    }

    public CapabilitySpec getCapabilitySpec(ResourceLocation id) {
        return id != null ? capSpecs.get(id) : null;
    }

    /**
     * Returns empty when no registered template both holds the offset and is formed at corePos.
     */
    public Optional<ResourceLocation> findStructureAt(Level level, BlockPos corePos, BlockPos targetPos) {
        BlockPos rel = targetPos.m_121996_(corePos);
        Rotation rotation = RotationHelper.getRotationFromNorth(RotationHelper.getCoreFacing(level.m_8055_(corePos)));
        // The cheap offset check, on the layout turned by the core's facing as isFormed turns it,
        // runs before isFormed. If several formed structures contain the offset, HashMap order
        // decides which id is returned.
        for (Map.Entry<ResourceLocation, MultiBlockTemplate> entry : registry.entrySet()) {
            MultiBlockTemplate tmpl = entry.getValue();
            if (tmpl.getBlocks().keySet().stream().anyMatch(pos -> pos.m_7954_(rotation).equals(rel))
                    && tmpl.isFormed(level, corePos)) {
                return Optional.of(entry.getKey());
            }
        }
        return Optional.empty();
    }

    /**
     * This is the map's live key set, not a snapshot, so later registrations and clears show
     * through it.
     */
    public Iterable<ResourceLocation> getRegisteredIds() {
        return registry.keySet();
    }

    /**
     * Removes every template and spec, including those registered from code rather than read from
     * files.
     */
    public void clearRegistry() {
        registry.clear();
        capSpecs.clear();
    }
}
