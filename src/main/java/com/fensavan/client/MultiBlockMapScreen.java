/*
 * Draws a top-down map of the blocks linked to a multiblock controller, each placed at its X/Z
 * offset from the controller and coloured by its role. The constructor finds the lowest and
 * highest Y among the linked blocks, and the init method lays out the map rectangle and adds
 * buttons that step a single-Y filter through that range or reset the view. Each draw pass turns
 * offsets into pixels through centerX/centerZ, the pan offset viewX/viewZ in blocks, and scale in
 * pixels per block, which the scroll and drag handlers change. The block under the mouse is
 * recorded during drawing for the tooltip.
 */
package com.fensavan.client;

import com.fensavan.api.behavior.LinkRole;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * マルチブロックマップ - コントローラーからの相対座標マップ（ズーム・パン対応）
 *
 * 操作:
 *   スクロール   : ズームイン / ズームアウト
 *   ドラッグ     : マップをパン
 *   Y切替ボタン  : 特定Y階のみ表示
 */
public class MultiBlockMapScreen extends Screen {

    private final BlockPos controllerPos;
    private final Map<BlockPos, LinkRole> linkedBlocks;

    // ズーム・パン
    private float viewX = 0f, viewZ = 0f;
    /**
     * Kept between 4 and 48 by the scroll handler; the legend shows it relative to this default,
     * so 16 reads as x1.0.
     */
    private float scale = 16f;          // 1 block = scale px

    // Y フィルタ
    private int yMin, yMax;             // 表示対象Yの範囲
    private int yFilter;                // 現在のフィルタ (Y_ALL = 全Y)
    /**
     * Integer.MIN_VALUE marks "no filter"; the up and down buttons leave this state by jumping to
     * yMin or yMax.
     */
    private static final int Y_ALL = Integer.MIN_VALUE;

    // ホバー
    private BlockPos hoveredPos = null;

    // マップ描画領域
    private int mapX0, mapY0, mapW, mapH;
    /**
     * Pixel where offset zero lands before panning, set during init.
     */
    private int centerX, centerZ;

    public MultiBlockMapScreen(BlockPos controllerPos,
                                Map<BlockPos, LinkRole> linkedBlocks) {
        super(Component.m_237113_("マルチブロック マップ"));
        this.controllerPos = controllerPos;
        this.linkedBlocks = linkedBlocks;

        // With no linked blocks both sentinels survive the loop and the range falls back to 0..0;
        // blocks at Y 64 and 70 give 64..70.
        int lowestY = Integer.MAX_VALUE, highestY = Integer.MIN_VALUE;
        for (BlockPos p : linkedBlocks.keySet()) {
            lowestY = Math.min(lowestY, p.m_123342_());
            highestY = Math.max(highestY, p.m_123342_());
        }
        this.yMin = lowestY == Integer.MAX_VALUE ? 0 : lowestY;
        this.yMax = highestY == Integer.MIN_VALUE ? 0 : highestY;
        this.yFilter = Y_ALL;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int legendW = 120;
        mapX0 = 10;
        mapY0 = 28;
        // A 120 px legend column and 20 px of margins come off the width, so a width of 427 leaves
        // a 287 px map.
        mapW  = this.f_96543_ - legendW - 20;
        mapH  = this.f_96544_ - 50;
        // The controller is drawn at this pixel, in the middle of the map, until the map is panned.
        centerX = mapX0 + mapW / 2;
        centerZ = mapY0  + mapH  / 2;

        // Y フィルタボタン
        int btnX = this.f_96543_ - legendW - 5;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Y ▲"), btn -> {
            // From all-Y the first press shows the bottom layer, later presses climb one Y at a
            // time and stop at yMax, even on layers with no blocks.
            if (yFilter == Y_ALL) yFilter = yMin;
            else yFilter = Math.min(yFilter + 1, yMax);
        }).m_252987_(btnX, mapY0, 24, 14).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Y ▼"), btn -> {
            // Mirrors the up button: from all-Y it starts at the top layer and stops at yMin.
            if (yFilter == Y_ALL) yFilter = yMax;
            else yFilter = Math.max(yFilter - 1, yMin);
        }).m_252987_(btnX, mapY0 + 16, 24, 14).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("全Y"), btn -> yFilter = Y_ALL)
            .m_252987_(btnX, mapY0 + 32, 24, 14).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("リセット"), btn -> {
            // Restores pan and zoom only; the Y filter is left as it is.
            viewX = 0; viewZ = 0; scale = 16f;
        }).m_252987_(btnX, mapY0 + 50, 40, 14).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);

        // マップ背景
        g.m_280509_(mapX0, mapY0, mapX0 + mapW, mapY0 + mapH, 0xFF111122);
        g.m_280637_(mapX0, mapY0, mapW, mapH, 0xFF4444AA);

        // グリッド線
        drawGrid(g);

        // ホバー判定
        hoveredPos = null;

        // At the default scale 16 the dot is (int)10.4 = 10 px, never below 4.
        int dotSize = Math.max(4, (int)(scale * 0.65f));
        // The controller sits at offset zero, so this pixel already includes pan and zoom;
        // connector lines start here.
        int ctrlX = worldToScreenX(0), ctrlZ = worldToScreenZ(0);
        for (Map.Entry<BlockPos, LinkRole> entry : linkedBlocks.entrySet()) {
            BlockPos pos = entry.getKey();
            LinkRole role = entry.getValue();

            // Y フィルタ
            if (yFilter != Y_ALL && pos.m_123342_() != yFilter) continue;

            float relX = pos.m_123341_() - controllerPos.m_123341_();
            float relZ = pos.m_123343_() - controllerPos.m_123343_();

            // Blocks whose centre falls outside the map are skipped, together with their connector
            // line.
            int sx = worldToScreenX(relX);
            int sz = worldToScreenZ(relZ);

            // マップ外はスキップ
            if (sx < mapX0 || sx > mapX0 + mapW || sz < mapY0 || sz > mapY0 + mapH) continue;

            // 接続線 (コントローラーから)
            drawLine(g, ctrlX, ctrlZ, sx, sz, 0x33FFFFFF);

            int color = getRoleColor(role);
            // The square runs from sx - dotSize/2 to sx + dotSize/2 + 1, so a 10 px dot covers 11
            // px; the hover test below uses the same inclusive bounds.
            g.m_280509_(sx - dotSize / 2, sz - dotSize / 2,
                       sx + dotSize / 2 + 1, sz + dotSize / 2 + 1, color);

            // ホバー
            if (mouseX >= sx - dotSize / 2 && mouseX <= sx + dotSize / 2 + 1
                    && mouseY >= sz - dotSize / 2 && mouseY <= sz + dotSize / 2 + 1) {
                // Where dots overlap, the last one in the map's iteration order wins.
                hoveredPos = pos;
            }
        }

        // コントローラー (パン・ズームに追従、マップ外は描かない)
        int ctrlSize = Math.max(6, (int)(scale * 0.85f));
        // Drawn after the blocks so the controller stays on top; the "C" label appears only from
        // scale 10 upward.
        if (ctrlX >= mapX0 && ctrlX <= mapX0 + mapW && ctrlZ >= mapY0 && ctrlZ <= mapY0 + mapH) {
            g.m_280509_(ctrlX - ctrlSize / 2, ctrlZ - ctrlSize / 2,
                       ctrlX + ctrlSize / 2 + 1, ctrlZ + ctrlSize / 2 + 1, 0xFFFFD700);
            if (scale >= 10) {
                g.m_280137_(this.f_96547_, "C", ctrlX, ctrlZ - 5, 0xFF000000);
            }
        }

        // 凡例
        int lx = mapX0 + mapW + 14;
        int ly = mapY0;
        g.m_280056_(this.f_96547_, "§f凡例", lx, ly, 0xFFFFFF, false);
        ly += 12;
        g.m_280509_(lx, ly, lx + 8, ly + 8, 0xFFFFD700);
        g.m_280056_(this.f_96547_, "§fコントローラー", lx + 10, ly, 0xFFFFFF, false);
        ly += 12;

        // Rows advance 12 px; the controller row is fixed gold, then one row per role in
        // getAllRoles, coloured by the same rule as the dots.
        for (LinkRole role : LinkRole.getAllRoles()) {
            g.m_280509_(lx, ly, lx + 8, ly + 8, getRoleColor(role));
            g.m_280056_(this.f_96547_, role.getDisplayName(), lx + 10, ly, 0xFFFFFF, false);
            ly += 12;
        }

        ly += 8;
        String yLabel = (yFilter == Y_ALL) ? "Y: 全て" : "Y: " + yFilter;
        g.m_280056_(this.f_96547_, "§e" + yLabel, lx, ly, 0xFFFFFF, false);
        // Zoom relative to the default, e.g. scale 24 shows x1.5.
        g.m_280056_(this.f_96547_, "§8 x" + String.format("%.1f", scale / 16f), lx, ly + 12, 0xFFFFFF, false);

        // ヘッダー
        g.m_280137_(this.f_96547_,
            "§fマルチブロック マップ", this.f_96543_ / 2, 8, 0xFFFFFF);
        g.m_280056_(this.f_96547_,
            "§8スクロール: ズーム / ドラッグ: 移動", mapX0, mapY0 + mapH + 4, 0x888888, false);

        // The tooltip comes after this call so it is drawn over the map, the legend and whatever
        // the superclass draws.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // ホバーツールチップ
        if (hoveredPos != null) {
            // hoveredPos is always one of the map's keys, so this lookup finds its role.
            LinkRole role = linkedBlocks.get(hoveredPos);
            g.m_280666_(this.f_96547_, List.of(
                Component.m_237113_("§f" + hoveredPos.m_123344_()),
                Component.m_237113_("役割: " + role.getDisplayName()),
                Component.m_237113_("§7Y=" + hoveredPos.m_123342_()
                    + "  コアから (" + (hoveredPos.m_123341_() - controllerPos.m_123341_())
                    + ", " + (hoveredPos.m_123343_() - controllerPos.m_123343_()) + ")")
            ), mouseX, mouseY);
        }
    }

    // =========================================================
    // グリッド
    // =========================================================

    private void drawGrid(GuiGraphics g) {
        // 4ブロック単位でグリッド
        int gridPixels = (int)(scale * 4f);
        // Keeps the spacing at 8 px or more, which also keeps the loop steps above zero.
        if (gridPixels < 8) return;
        int col = 0x11FFFFFF;

        // Lines are phased from centerX, not from the panned controller pixel, so the grid stays
        // fixed on screen while dragging; with centerX 153 and 64 px spacing they fall at 25, 89,
        // 153 and so on, and those left of the map are skipped.
        for (int sx = centerX % gridPixels; sx < mapX0 + mapW; sx += gridPixels) {
            if (sx >= mapX0) g.m_280509_(sx, mapY0, sx + 1, mapY0 + mapH, col);
        }
        for (int sz = centerZ % gridPixels; sz < mapY0+ mapH; sz += gridPixels) {
            if (sz >= mapY0) g.m_280509_(mapX0, sz, mapX0 + mapW, sz + 1, col);
        }
        // 中心線
        if (centerX >= mapX0 && centerX <= mapX0 + mapW)
            g.m_280509_(centerX, mapY0, centerX + 1, mapY0 + mapH, 0x33FFFFFF);
        // The centre lines mark the unpanned origin.
        if (centerZ >= mapY0 && centerZ <= mapY0 + mapH)
            g.m_280509_(mapX0, centerZ, mapX0 + mapW, centerZ + 1, 0x33FFFFFF);
    }

    // =========================================================
    // ブレセンハム直線
    // =========================================================

    private void drawLine(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0), dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1;
        // Bresenham error term: doubling it decides whether x, y or both step. From (0,0) to (2,1)
        // it plots (0,0), (1,0), then (2,1) and stops on reaching the end; each pixel is clipped
        // to the map rectangle.
        int err = dx - dy;
        while (true) {
            if (x0 >= mapX0 && x0 <= mapX0 + mapW && y0 >= mapY0 && y0 <= mapY0 + mapH)
                g.m_280509_(x0, y0, x0 + 1, y0 + 1, color);
            if (x0 == x1 && y0 == y1) break;
            int e2 = 2 * err;
            if (e2 > -dy) { err -= dy; x0 += sx; }
            if (e2 <  dx) { err += dx; y0 += sy; }
        }
    }

    // =========================================================
    // ユーティリティ
    // =========================================================

    private int worldToScreenX(float relX) {
        // Offset plus pan, times scale; relX 3 at scale 16 with centerX 153 gives 201. The cast
        // truncates toward zero.
        return (int)(centerX + (relX + viewX) * scale);
    }

    private int worldToScreenZ(float relZ) {
        return (int)(centerZ + (relZ + viewZ) * scale);
    }

    private int getRoleColor(LinkRole role) {
        if (role == LinkRole.INPUT)   return 0xFF00CC44;
        if (role == LinkRole.OUTPUT)  return 0xFFCC2200;
        if (role == LinkRole.FUEL)    return 0xFFFF8800;
        if (role == LinkRole.UPGRADE) return 0xFF00AAFF;
        if (role == LinkRole.BUFFER)  return 0xFF888888;
        // カスタムやモッドロールはIDのハッシュで色を生成
        int hash = role.getId().hashCode();
        return 0xFF000000 | (Math.abs(hash) % 0xFFFFFF);
    }

    // =========================================================
    // 入力
    // =========================================================

    public boolean m_6050_(double mx, double my, double delta) {
        float old = scale;
        // Each wheel step adds delta times 2.5, so 16 becomes 18.5 and the result is clamped to
        // 4..48.
        scale = Math.max(4f, Math.min(48f, scale + (float)(delta * 2.5)));
        // マウス位置を中心にズーム
        viewX = (float)(viewX + ((mx - centerX) / scale - (mx - centerX) / old));
        viewZ = (float)(viewZ + ((my - centerZ) / scale - (my - centerZ) / old));
        return true;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (button == 0) {
            // Only the left button pans. Dividing the pixel delta by scale turns it into blocks,
            // so 32 px at scale 16 moves 2 blocks; other buttons go to the superclass.
            viewX += (float)(dx / scale);
            viewZ += (float)(dy / scale);
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    public boolean m_7043_() { return false; }
}
