/*
 * Checks the multiblock map screen, both when it is opened by the wand used in the air and when it
 * is built directly. It tests drawing, layer filtering, zoom, pan and hover tooltips by reading
 * pixel colours from GuiGraphics' image and the strings it recorded. The map centre is derived
 * from GUI_WIDTH and GUI_HEIGHT, with the same formula in two tests. At default zoom a block is 16
 * px, so a link two blocks from the core shows 32 px from the centre. The wand has to be clicked
 * on a controller with m_6225_ before the air use with m_7203_ finds links to show.
 */
package com.fensavan;

import static org.junit.jupiter.api.Assertions.*;

import com.fensavan.api.behavior.LinkRole;
import com.fensavan.client.MultiBlockMapScreen;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.Test;

class MapScreenTest {

    static {
        // The wand and the channel's message are registered by the mod's start.
        TestHost.HOST.getClass();
    }

    @Test
    void wandInTheAirOpensTheMapOfItsControllersLinks() {
        ServerLevel level = new MinecraftServer().overworld();
        BlockPos ctrlPos = new BlockPos(8, 70, 8);
        TestParts.place(level, new TestParts.Controller(ctrlPos));
        // The input link sits two blocks along +x and the output two along -z, so they land 32 px
        // right of and 32 px above the centre.
        BlockPos input = ctrlPos.m_121955_(new BlockPos(2, 0, 0));
        BlockPos output = ctrlPos.m_121955_(new BlockPos(0, 0, -2));
        TestParts.place(level, new TestParts.Link(input));
        TestParts.place(level, new TestParts.Link(output));
        assertTrue(MultiBlockNetwork.link(level, ctrlPos, input, LinkRole.INPUT));
        assertTrue(MultiBlockNetwork.link(level, ctrlPos, output, LinkRole.OUTPUT));

        ServerPlayer player = new ServerPlayer(level);
        LinkingWand wand = ModRegistries.LINKING_WAND.get();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(wand, 1));
        // This block click chooses the controller that the later air use maps.
        wand.m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(ctrlPos)));
        assertEquals(InteractionResult.SUCCESS, wand.m_7203_(level, player, InteractionHand.MAIN_HAND).getResult());

        // Whatever screen the air use installed is read from Minecraft.m_91087_().f_91080_ and
        // must be a map screen.
        MultiBlockMapScreen screen = assertInstanceOf(MultiBlockMapScreen.class, Minecraft.m_91087_().f_91080_);
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        screen.m_88315_(graphics, 0, 0, 0f);
        // The controller sits in the middle of the map; a block is 16 px at the default zoom.
        int centerX = 10 + (Minecraft.GUI_WIDTH - 140) / 2;
        int centerZ = 28 + (Minecraft.GUI_HEIGHT - 50) / 2;
        // Each link is drawn in its role's colour at its offset: the input at centerX + 32, the
        // output at centerZ - 32.
        assertEquals(0xFF00CC44, graphics.getImage().getRGB(centerX + 32, centerZ));
        assertEquals(0xFFCC2200, graphics.getImage().getRGB(centerX, centerZ - 32));
    }

    private static GuiGraphics render(Screen screen, int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        screen.m_88315_(graphics, mouseX, mouseY, 0f);
        return graphics;
    }

    @Test
    void mapFiltersLayersZoomsPansAndShowsTheHoveredLink() {
        // The screen is built directly with the core at (0, 64, 0), an INPUT link on the core's
        // layer and a FUEL link one layer up, two blocks along +z.
        Map<BlockPos, LinkRole> links = new LinkedHashMap<>();
        links.put(new BlockPos(2, 64, 0), LinkRole.INPUT);
        links.put(new BlockPos(0, 65, 2), LinkRole.FUEL);
        Minecraft.m_91087_().m_91152_(new MultiBlockMapScreen(new BlockPos(0, 64, 0), links));
        Screen screen = Minecraft.m_91087_().f_91080_;
        int cx = 10 + (Minecraft.GUI_WIDTH - 140) / 2;
        int cz = 28 + (Minecraft.GUI_HEIGHT - 50) / 2;
        // The side buttons are clicked at this x with y values 35, 65 and 85.
        int buttonX = Minecraft.GUI_WIDTH - 120;

        // Hovering the INPUT link's cell yields tooltip lines with its position, its role and its
        // layer and offset from the core.
        GuiGraphics hovered = render(screen, cx + 32, cz);
        assertTrue(hovered.strings.stream().filter(GuiGraphics.DrawnString::tooltip).map(GuiGraphics.DrawnString::plain)
            .toList().containsAll(List.of("2, 64, 0", "役割: 入力", "Y=64  コアから (2, 0)")));

        // After the button at y 35, the input on layer 64 is still drawn, but the FUEL link on
        // layer 65 no longer shows orange at cz + 32.
        screen.m_6375_(buttonX, 35, 0);
        GuiGraphics lowest = render(screen, 0, 0);
        assertEquals(0xFF00CC44, lowest.getImage().getRGB(cx + 32, cz));
        assertNotEquals(0xFFFF8800, lowest.getImage().getRGB(cx, cz + 32));

        // After the m_7979_ call with 16 and one scroll step at the centre, the cells shift and
        // grow: the input's colour moves to cx + 55, the gold pixel appears at cx + 18 and the
        // zoom label reads " x1.2".
        screen.m_7979_(0, 0, 0, 16, 0);
        screen.m_6050_(cx, cz, 1);
        GuiGraphics moved = render(screen, 0, 0);
        assertEquals(0xFF00CC44, moved.getImage().getRGB(cx + 55, cz));
        assertEquals(0xFFFFD700, moved.getImage().getRGB(cx + 18, cz));
        assertTrue(moved.strings.stream().anyMatch(d -> d.plain().equals(" x1.2")));

        // The buttons at y 85 and then 65 bring back the default view: the input is at cx + 32
        // again and the FUEL link is drawn orange at cz + 32.
        screen.m_6375_(buttonX, 85, 0);
        screen.m_6375_(buttonX, 65, 0);
        GuiGraphics reset = render(screen, 0, 0);
        assertEquals(0xFF00CC44, reset.getImage().getRGB(cx + 32, cz));
        assertEquals(0xFFFF8800, reset.getImage().getRGB(cx, cz + 32));
    }

    @Test
    void wandWithoutAControllerPasses() {
        ServerLevel level = new MinecraftServer().overworld();
        ServerPlayer player = new ServerPlayer(level);
        LinkingWand wand = ModRegistries.LINKING_WAND.get();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(wand, 1));
        // With no controller chosen by a block click, using the wand in the air passes.
        assertEquals(InteractionResult.PASS, wand.m_7203_(level, player, InteractionHand.MAIN_HAND).getResult());
    }
}
