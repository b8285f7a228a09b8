/*
 * Describes a port kind by its id, its category and a BigInteger base capacity that defaults to
 * zero. PortRegistry stores types under getId(), and structure export writes getId() into its
 * JSON.
 */
package com.fensavan.api.port;

import java.math.BigInteger;

import net.minecraft.resources.ResourceLocation;

public interface IPortType {
    ResourceLocation getId();
    
    /**
     * ポートの基本容量
     */
    default BigInteger getBaseCapacity() {
        return BigInteger.ZERO; // デフォルトは0
    }
    
    /**
     * このポートが対応しているカテゴリ（ITEM / FLUID / ENERGY / CUSTOM）
     */
    PortCategory getCategory();

    enum PortCategory {
        ITEM,
        FLUID,
        ENERGY,
        CUSTOM
    }
}
