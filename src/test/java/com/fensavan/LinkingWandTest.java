/*
 * Drives the linking wand on a controller and link blocks in a fresh server level, checking role
 * cycling, sneak-unlinking, refusals, chat messages and the tooltip. Each test instance places a
 * controller at ctrlPos and puts one wand in the main hand. The static block refers to
 * TestHost.HOST, so its class initialisation runs before ModRegistries.LINKING_WAND.get() is read.
 * The wand is first clicked on the controller, and each later click on a link works against that
 * chosen controller.
 */
package com.fensavan;

import static com.fensavan.api.behavior.LinkRole.*;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.InteractionResult.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.Test;

class LinkingWandTest {
    static final LinkingWand WAND;

    static {
        // Referring to the static HOST field forces TestHost to initialise; the call result itself
        // is unused.
        TestHost.HOST.getClass();
        WAND = ModRegistries.LINKING_WAND.get();
    }

    final ServerLevel level = new MinecraftServer().overworld();
    final ServerPlayer player = new ServerPlayer(level);
    final BlockPos ctrlPos = new BlockPos(0, 5, 0);

    LinkingWandTest() {
        TestParts.place(level, new TestParts.Controller(ctrlPos));
        player.setItemInHand(MAIN_HAND, new ItemStack(WAND, 1));
    }

    TestParts.Link link(int x) {
        return TestParts.place(level, new TestParts.Link(new BlockPos(x, 5, 0)));
    }

    InteractionResult use(BlockPos pos) {
        return WAND.m_6225_(new UseOnContext(player, MAIN_HAND, new BlockHitResult(pos)));
    }

    InteractionResult use(TestParts.Link link) {
        return use(link.m_58899_());
    }

    /**
     * Looks only at the newest chat message; with no messages, get(-1) throws
     * IndexOutOfBoundsException.
     */
    boolean said(String text) {
        return player.messages.get(player.messages.size() - 1).getString().contains(text);
    }

    /**
     * Collects the wand's tooltip lines for the held stack, passing a null flag, and flattens them
     * with List.toString for substring checks.
     */
    String tooltip() {
        List<Component> lines = new ArrayList<>();
        WAND.m_7373_(player.m_21120_(MAIN_HAND), level, lines, null);
        return lines.toString();
    }

    @Test
    void linksInCyclingRoles() {
        // Clicking the controller is consumed, and the tooltip then shows its position together
        // with INPUT as the next role.
        assertEquals(CONSUME, use(ctrlPos));
        assertTrue(tooltip().contains("(0, 5, 0), §7次のロール: " + INPUT.getDisplayName()));
        // Four new links clicked in turn receive INPUT, OUTPUT, FUEL and UPGRADE, after which the
        // next role shown is BUFFER.
        TestParts.Link[] l = {link(1), link(2), link(3), link(4)};
        for (TestParts.Link link : l) assertEquals(CONSUME, use(link));
        assertTrue(said("として接続"));
        assertEquals(List.of(INPUT, OUTPUT, FUEL, UPGRADE), Arrays.stream(l).map(x -> x.getRole()).toList());
        assertTrue(tooltip().contains(BUFFER.getDisplayName()));

        // Clicking an already linked link moves it on in the cycle: l[0] takes BUFFER, and l[1]
        // wraps back to INPUT.
        use(l[0]);
        use(l[1]);
        assertTrue(said("ロールを変更"));
        assertEquals(List.of(BUFFER, INPUT), List.of(l[0].getRole(), l[1].getRole()));
    }

    @Test
    void sneakUnlinksAndRefusals() {
        TestParts.Link free = link(1), mine = link(2), other = link(3);
        // A link clicked before any controller is chosen fails.
        assertEquals(FAIL, use(free));
        assertTrue(said("先に"));

        // other already belongs to a second controller, so linking it to ctrlPos fails while mine
        // succeeds.
        BlockPos otherCtrl = TestParts.place(level, new TestParts.Controller(new BlockPos(0, 5, 9))).m_58899_();
        MultiBlockNetwork.link(level, otherCtrl, other.m_58899_(), FUEL);
        use(ctrlPos);
        use(mine);
        use(other);
        assertTrue(said("接続失敗"));

        // While sneaking, clicks unlink: free is not connected and fails, other belongs to another
        // controller and is refused, and only mine is disconnected.
        player.setShiftKeyDown(true);
        assertEquals(FAIL, use(free));
        assertTrue(said("未接続"));
        use(other);
        assertTrue(said("解除失敗"));
        use(mine);
        assertTrue(said("接続を解除"));
        assertFalse(mine.isConnected());
    }
}
