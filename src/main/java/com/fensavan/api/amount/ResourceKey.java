/*
 * Wraps a ResourceLocation as a typed key, with three predefined keys built through of(String).
 * Instances come only from the two factories. Equality and hashing delegate to the wrapped id, so
 * keys built separately from the same location are interchangeable in maps and sets.
 */
package com.fensavan.api.amount;

import net.minecraft.resources.ResourceLocation;

/**
 * リソース識別子。
 * Item/Fluid/Energy などのリソース種別を表す。
 */
public final class ResourceKey {

    /** エネルギーリソースキー */
    public static final ResourceKey ENERGY = of("fensavan:energy");

    /** 流体リソースキー */
    public static final ResourceKey FLUID = of("fensavan:fluid");

    /** アイテムリソースキー */
    public static final ResourceKey ITEM = of("fensavan:item");

    private final ResourceLocation id;

    private ResourceKey(ResourceLocation id) {
        this.id = id;
    }

    /**
     * リソースキーを文字列から生成する。
     * @param path リソースの識別子パス（例: "fensavan:energy"）
     * @return ResourceKeyインスタンス
     */
    public static ResourceKey of(String path) {
        return new ResourceKey(new ResourceLocation(path));
    }

    /**
     * ResourceLocationから ResourceKey を生成する。
     * @param id リソースロケーション
     * @return ResourceKeyインスタンス
     */
    public static ResourceKey of(ResourceLocation id) {
        return new ResourceKey(id);
    }

    /** リソースIDを取得する */
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        // The pattern match also rejects null and other types, so no separate null check is
        // needed.
        return obj instanceof ResourceKey rk && id.equals(rk.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
