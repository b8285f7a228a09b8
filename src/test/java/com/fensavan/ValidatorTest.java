/*
 * Drives MultiBlockValidator through Forge right-click events posted on the event bus. The server
 * test clicks a template core twice, first without and then with the stone below, and expects each
 * click cancelled with FAIL plus one sound and one message; clicks elsewhere, off-hand clicks and
 * sneaking clicks pass through. The client test expects only using the core's own BlockItem on a
 * core to be denied, with no message or sound.
 */
package com.fensavan;

import static net.minecraft.world.InteractionHand.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fensavan.api.MultiBlockTemplate;
import com.fensavan.example.ExampleServer;

import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock;
import net.minecraftforge.eventbus.api.Event;

import org.junit.jupiter.api.Test;

class ValidatorTest {
    /**
     * Static, so the block is registered once however many test instances JUnit creates.
     */
    static final Block CORE = TestParts.register("validator_core");
    final BlockPos pos = new BlockPos(0, 10, 0), below = new BlockPos(0, 9, 0);

    ValidatorTest() {
        // Reading TestHost.HOST makes its class initialise, so the shared host is running before
        // any event is posted.
        TestHost.HOST.getClass();
        // The template is the validator core block with ExampleServer's stone one block below it.
        MultiBlockValidator.addTemplate(new ResourceLocation("testmod", "validator_core"), new MultiBlockTemplate(Map.of(
            BlockPos.f_121853_, CORE.m_49966_(), new BlockPos(0, -1, 0), ExampleServer.STONE.m_49966_()), Map.of()));
    }

    static RightClickBlock click(Player p, BlockPos pos) {
        RightClickBlock e = new RightClickBlock(p, MAIN_HAND, pos);
        MinecraftForge.EVENT_BUS.post(e);
        return e;
    }

    @Test
    void serverAnswersACoreClick() throws Exception {
        // Display validation is switched on before the clicks whose answers are checked below.
        TestHost.HOST.run("mbs display true");
        Level level = new MinecraftServer().overworld();
        level.setBlock(pos, CORE.m_49966_());
        Player p = new Player(level);
        // Two passes: the first click has no stone below, the second follows the stone placed at
        // the end of the first pass, and both are cancelled with FAIL.
        for (int i = 0; i < 2; i++) {
            RightClickBlock e = click(p, pos);
            assertTrue(e.isCanceled());
            assertEquals(InteractionResult.FAIL, e.getCancellationResult());
            level.setBlock(below, ExampleServer.STONE.m_49966_());
        }
        // A click on a non-core block is left alone.
        assertFalse(click(p, below).isCanceled());
        // post returns whether the event was cancelled; an off-hand click on the core is not.
        assertFalse(MinecraftForge.EVENT_BUS.post(new RightClickBlock(p, OFF_HAND, pos)));
        p.setShiftKeyDown(true);
        // Sneaking bypasses the core handling.
        assertFalse(click(p, pos).isCanceled());
        // Exactly two sounds, one per cancelled core click, in click order.
        assertEquals(List.of(SoundEvents.f_11664_, SoundEvents.f_12275_), level.playedSounds.stream().map(s -> s.sound()).toList());
        assertEquals(2, p.messages.size());
        // The first message must contain 不成立 and a later one 成立！, in that order.
        assertTrue(p.messages.toString().matches(".*不成立.*成立！.*"));
    }

    @Test
    void clientDeniesBlocksOnACore() {
        Level level = new Level(true);
        level.setBlock(pos, CORE.m_49966_());
        Player p = new Player(level);
        p.setItemInHand(MAIN_HAND, new ItemStack(new BlockItem(CORE, new Item.Properties()), 1));
        // Here the click is not cancelled; item use is set to DENY only on the core while holding
        // the core's BlockItem.
        assertEquals(Event.Result.DENY, click(p, pos).getUseItem());
        assertEquals(Event.Result.DEFAULT, click(p, below).getUseItem());
        p.setItemInHand(MAIN_HAND, new ItemStack(TestItems.COBBLESTONE, 1));
        // Holding any other item leaves the result DEFAULT.
        assertEquals(Event.Result.DEFAULT, click(p, pos).getUseItem());
        assertTrue(p.messages.isEmpty() && level.playedSounds.isEmpty());
    }
}
