/*
 * Records a minimum link count per LinkRole and compares it with a controller's link map by
 * counting how many positions hold each role.
 */
package com.fensavan;

import com.fensavan.api.behavior.LinkRole;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * マルチブロック構造の「必要リンカー種別と数量」を定義するクラス。
 *
 * <p>例: 「電力用1本・スロット用2本・エネルギー用1本」</p>
 */
public class CapabilitySpec {

    /** 必要なリンカー種別 -> 最低数量のマップ */
    private final Map<LinkRole, Integer> required = new HashMap<>();

    /**
     * 必要種別と数量を追加する。
     *
     * @param role  リンカー種別
     * @param count 最低必要数量
     * @return このインスタンス（メソッドチェーン用）
     */
    public CapabilitySpec require(LinkRole role, int count) {
        // A second require for the same role replaces the earlier count instead of adding to it,
        // and a count of 0 or less is always met.
        required.put(role, count);
        return this;
    }

    /**
     * 指定されたリンクセットがこの要求スペックを満たしているかチェックする。
     *
     * @param linkedBlocks 現在のリンクセット (BlockPos -> LinkRole)
     * @return 全ての要求を満たしていれば true
     */
    public boolean isSatisfied(Map<BlockPos, LinkRole> linkedBlocks) {
        Map<LinkRole, Integer> counts = new HashMap<>();
        for (LinkRole role : linkedBlocks.values()) {
            counts.merge(role, 1, Integer::sum);
        }
        for (Map.Entry<LinkRole, Integer> entry : required.entrySet()) {
            // Roles present in the links but absent from required are ignored, and an empty spec
            // is satisfied by any map, including an empty one.
            if (counts.getOrDefault(entry.getKey(), 0) < entry.getValue()) return false;
        }
        return true;
    }

    /**
     * 不足しているリンカー種別と不足数量をマップで返す（フォーメーションガイド用）。
     *
     * @param linkedBlocks 現在のリンクセット (BlockPos -> LinkRole)
     * @return 不足分のマップ (LinkRole -> 不足数量)
     */
    public Map<LinkRole, Integer> getMissingRoles(Map<BlockPos, LinkRole> linkedBlocks) {
        Map<LinkRole, Integer> missing = new HashMap<>();
        Map<LinkRole, Integer> counts  = new HashMap<>();
        for (LinkRole role : linkedBlocks.values()) {
            counts.merge(role, 1, Integer::sum);
        }
        for (Map.Entry<LinkRole, Integer> entry : required.entrySet()) {
            int have = counts.getOrDefault(entry.getKey(), 0);
            if (have < entry.getValue()) {
                // Only shortfalls are reported: requiring INPUT 2 with one INPUT link yields INPUT
                // mapped to 1, and surplus roles never appear.
                missing.put(entry.getKey(), entry.getValue() - have);
            }
        }
        return missing;
    }

    /** 要求定義のマップを返す（読み取り専用） */
    public Map<LinkRole, Integer> getRequired() {
        return Collections.unmodifiableMap(required);
    }

    /** 定義が空（何も要求なし）かどうかを返す */
    public boolean isEmpty() {
        return required.isEmpty();
    }
}
