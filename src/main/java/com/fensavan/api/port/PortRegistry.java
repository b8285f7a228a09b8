/*
 * Keeps one static map from each port type's getId() to the type. register replaces any earlier
 * type with the same id, and get returns null for an unknown id.
 */
package com.fensavan.api.port;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class PortRegistry {
    private static final Map<ResourceLocation, IPortType> PORTS = new HashMap<>();

    public static void register(IPortType port) {
        PORTS.put(port.getId(), port);
    }
    
    public static IPortType get(ResourceLocation id) {
        return PORTS.get(id);
    }
}
