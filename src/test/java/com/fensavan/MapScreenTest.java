package com.fensavan;

import static org.junit.jupiter.api.Assertions.*;

import com.fensavan.api.behavior.LinkRole;
import com.fensavan.client.MultiBlockMapScreen;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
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
        BlockPos input = ctrlPos.m_121955_(new BlockPos(2, 0, 0));
        BlockPos output = ctrlPos.m_121955_(new BlockPos(0, 0, -2));
        TestParts.place(level, new TestParts.Link(input));
        TestParts.place(level, new TestParts.Link(output));
        assertTrue(MultiBlockNetwork.link(level, ctrlPos, input, LinkRole.INPUT));
        assertTrue(MultiBlockNetwork.link(level, ctrlPos, output, LinkRole.OUTPUT));

        ServerPlayer player = new ServerPlayer(level);
        LinkingWand wand = ModRegistries.LINKING_WAND.get();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(wand, 1));
        wand.m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(ctrlPos)));
        assertEquals(InteractionResult.SUCCESS, wand.m_7203_(level, player, InteractionHand.MAIN_HAND).getResult());

        MultiBlockMapScreen screen = assertInstanceOf(MultiBlockMapScreen.class, Minecraft.m_91087_().f_91080_);
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        screen.m_88315_(graphics, 0, 0, 0f);
        // The controller sits in the middle of the map; a block is 16 px at the default zoom.
        int centerX = 10 + (Minecraft.GUI_WIDTH - 140) / 2;
        int centerZ = 28 + (Minecraft.GUI_HEIGHT - 50) / 2;
        assertEquals(0xFF00CC44, graphics.getImage().getRGB(centerX + 32, centerZ));
        assertEquals(0xFFCC2200, graphics.getImage().getRGB(centerX, centerZ - 32));
    }

    @Test
    void wandWithoutAControllerPasses() {
        ServerLevel level = new MinecraftServer().overworld();
        ServerPlayer player = new ServerPlayer(level);
        LinkingWand wand = ModRegistries.LINKING_WAND.get();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(wand, 1));
        assertEquals(InteractionResult.PASS, wand.m_7203_(level, player, InteractionHand.MAIN_HAND).getResult());
    }
}
