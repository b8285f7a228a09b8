/*
 * Checks what add-ons see of the mod: a link's item capability, the events and behavior callbacks
 * around a structure forming and breaking, a controller behavior's list of structures, and a
 * linkable behavior's link and unlink callbacks. Each test places test parts in a level of its own
 * and moves time forward with tickUntil, which sets the game time and ticks the controller.
 * Templates go into the shared API instance, so every test registers under its own id.
 */
package com.fensavan;

import static org.junit.jupiter.api.Assertions.*;

import com.fensavan.api.MultiBlockAPI;
import com.fensavan.api.MultiBlockEvent;
import com.fensavan.api.MultiBlockTemplate;
import com.fensavan.api.behavior.ControllerBehavior;
import com.fensavan.api.behavior.LinkRole;
import com.fensavan.api.behavior.LinkableBehavior;
import com.fensavan.api.network.IMultiBlockNetwork;
import com.fensavan.api.registration.MultiBlockRegistry;
import com.fensavan.example.ExampleServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.junit.jupiter.api.Test;

class AddonPartsTest {
    /**
     * JUnit makes a new instance for each test method by default, so each test gets its own
     * server, level and call list.
     */
    final Level level = new MinecraftServer().overworld();
    final BlockPos ctrlPos = new BlockPos(4, 10, 4);
    final BlockPos below = new BlockPos(4, 9, 4);
    /**
     * Callbacks and events append here in the order they fire, and the tests compare the whole
     * list, so the order is part of what is checked.
     */
    final List<String> calls = new ArrayList<>();

    /** A template of the controller's block over a stone block, registered with the API. */
    private ResourceLocation structure(String name, Block controller) {
        // The template puts the controller block at the origin and stone one block below it, so a
        // controller at ctrlPos (4,10,4) needs stone at below (4,9,4).
        ResourceLocation id = new ResourceLocation("testmod", name);
        MultiBlockAPI.getInstance().register(id, new MultiBlockTemplate(Map.of(
            BlockPos.f_121853_, controller.m_49966_(), new BlockPos(0, -1, 0), ExampleServer.STONE.m_49966_()), Map.of()));
        return id;
    }

    /**
     * Ticks once for each time from the level's current game time up to and including time,
     * setting the time before each tick; the level is left at time, so a later call ticks that
     * time again first, and a call with time already past does nothing.
     */
    private void tickUntil(TestParts.Controller ctrl, long time) {
        for (long t = level.m_46467_(); t <= time; t++) {
            level.setGameTime(t);
            ctrl.tick();
        }
    }

    @Test
    void linkExposesItsInventoryAsTheItemCapability() {
        TestParts.Link link = TestParts.place(level, new TestParts.Link(ctrlPos));
        // The capability hands out the very handler object that getItemHandler returns, and energy
        // is not offered at all.
        assertSame(link.getItemHandler(), link.getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null));
        assertFalse(link.getCapability(ForgeCapabilities.ENERGY).isPresent());
        // Once the capabilities are invalidated, the item capability is no longer present.
        link.invalidateCaps();
        assertFalse(link.getCapability(ForgeCapabilities.ITEM_HANDLER).isPresent());
    }

    @Test
    void formationPostsEventsAndTheRuntimeKeepsItsListeners() {
        Block controllerBlock = TestParts.register("events_controller");
        ResourceLocation id = structure("events_tower", controllerBlock);
        // In onFormed the behavior adds a change listener to the network, so link changes made
        // after forming reach calls through it.
        MultiBlockRegistry.registerAsController(new ResourceLocation("testmod", "events_controller"), new ControllerBehavior() {
            @Override
            public void onFormed(Level l, BlockPos pos, IMultiBlockNetwork network) {
                network.addChangeListener((n, changed, role) -> calls.add("changed " + changed.m_123344_() + " " + role));
            }

            @Override
            public void onBroken(Level l, BlockPos pos, IMultiBlockNetwork network) {
                calls.add("broken");
            }
        });
        // MinecraftForge.EVENT_BUS is static and shared by every test, so events from other levels
        // are filtered out.
        Object listener = new Object() {
            @SubscribeEvent
            public void on(MultiBlockEvent event) {
                if (event.getLevel() == level) calls.add(event.getClass().getSimpleName() + " " + event.getStructureId());
            }
        };
        MinecraftForge.EVENT_BUS.register(listener);
        TestParts.Controller ctrl = TestParts.place(level, new TestParts.Controller(ctrlPos, controllerBlock));
        level.setBlock(below, ExampleServer.STONE.m_49966_());
        BlockPos linkPos = new BlockPos(6, 10, 4);
        TestParts.place(level, new TestParts.Link(linkPos));

        // One tick at time 0 with the stone in place forms the structure, which posts Formed and
        // calls onFormed.
        tickUntil(ctrl, 0);
        // This link happens after forming, so the listener added in onFormed records it as changed
        // 6, 10, 4 with the fuel role.
        assertTrue(MultiBlockNetwork.link(level, ctrlPos, linkPos, LinkRole.FUEL));
        // Taking away the stone under the controller breaks the template.
        level.setBlock(below, Blocks.f_50016_.m_49966_());
        tickUntil(ctrl, 80);
        assertTrue(ctrl.isFormed(), "the grace keeps a broken structure formed");
        // By time 120 the structure is gone, so the grace ends after time 80 and no later than
        // 120.
        tickUntil(ctrl, 120);

        // The Formed event comes before any listener change, and on breaking the Destroyed event
        // comes before onBroken.
        assertEquals(List.of("Formed " + id, "changed 6, 10, 4 fensavan:fuel", "Destroyed " + id, "broken"), calls);
    }

    @Test
    void autoDetectionKeepsToTheBehaviorsStructures() {
        Block controllerBlock = TestParts.register("picky_controller");
        // picky_tower matches the placed blocks, but the behavior only names testmod:other_tower,
        // so the tick forms nothing and leaves no template id.
        structure("picky_tower", controllerBlock);
        MultiBlockRegistry.registerAsController(new ResourceLocation("testmod", "picky_controller"),
            ControllerBehavior.simple("testmod:other_tower"));
        TestParts.Controller ctrl = TestParts.place(level, new TestParts.Controller(ctrlPos, controllerBlock));
        level.setBlock(below, ExampleServer.STONE.m_49966_());

        tickUntil(ctrl, 0);
        assertFalse(ctrl.isFormed());
        assertNull(ctrl.getTemplateId());
    }

    @Test
    void linkableBehaviorIsToldOnLinkAndUnlink() {
        Block linkBlock = TestParts.register("told_link");
        MultiBlockRegistry.registerAsLinkable(linkBlock, LinkRole.OUTPUT, new LinkableBehavior() {
            @Override
            public void onLinked(Level l, BlockPos pos, LinkRole role, IMultiBlockNetwork network) {
                calls.add("linked " + role + " " + network.getControllerPos().m_123344_());
            }

            @Override
            public void onUnlinked(Level l, BlockPos pos, LinkRole role) {
                calls.add("unlinked " + role);
            }
        });
        // onLinked receives the role and the network, whose controller position is ctrlPos;
        // onUnlinked receives only the role, and a role prints as its namespaced id.
        TestParts.place(level, new TestParts.Controller(ctrlPos));
        BlockPos linkPos = new BlockPos(5, 10, 4);
        TestParts.place(level, new TestParts.Link(linkPos, linkBlock));

        assertTrue(MultiBlockNetwork.link(level, ctrlPos, linkPos, LinkRole.OUTPUT));
        assertTrue(MultiBlockNetwork.unlink(level, ctrlPos, linkPos));
        assertEquals(List.of("linked fensavan:output 4, 10, 4", "unlinked fensavan:output"), calls);
    }
}
