/*
 * Exercises start-up of the shared test host: the linking wand sits in the item registry, the mbs
 * display command switches validation display and echoes its state, a level-0 source cannot change
 * it, and a data reload reloads structure files written by mbs export. Both tests use
 * TestHost.HOST, so they share one server, one dispatcher and one message list.
 */
package com.fensavan;

import static org.junit.jupiter.api.Assertions.*;

import com.fensavan.api.MultiBlockAPI;
import com.fensavan.example.ExampleServer;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startRegistersTheWandAndTheCommands() throws Exception {
        ExampleServer host = TestHost.HOST;
        assertInstanceOf(LinkingWand.class, ForgeRegistries.ITEMS.getValue(new ResourceLocation("fensavan", "linking_wand")));

        // Messages accumulate across tests on the shared source, so replies are read from this
        // index onward rather than from zero.
        int before = host.source.messages.size();
        // host.run returns the command's result, 1 for the set form, and its reply is the first
        // new message.
        assertEquals(1, host.run("mbs display true"));
        assertTrue(host.source.messages.get(before).getString().contains("ON"));
        assertTrue(FensaVan.isDisplayValidation());
        // With no argument the reply, the second new message, still ends in the colored ON while
        // display is on.
        host.run("mbs display");
        assertTrue(host.source.messages.get(before + 1).getString().endsWith("§a§lON"));

        // A source of permission level 0 fails the command's requirement, so dispatch throws a
        // syntax exception and the flag stays true.
        CommandSourceStack player = new CommandSourceStack(host.server, host.server.overworld(), 0);
        assertThrows(CommandSyntaxException.class, () -> host.dispatcher.execute("mbs display false", player));
        assertTrue(FensaVan.isDisplayValidation());
    }

    @Test
    void everyDataReloadLoadsTheStructureFiles() throws Exception {
        ExampleServer host = TestHost.HOST;
        host.server.overworld().setBlock(new BlockPos(1300, 70, 1300), ExampleServer.GLASS.m_49966_());
        // Exports the single glass cell as start_glass; clearing the registry afterwards means
        // only the reload can bring the template back.
        host.run("mbs export 1300 70 1300 1300 70 1300 1300 70 1300 start_glass");
        MultiBlockAPI.getInstance().clearRegistry();

        host.reloadData();
        assertTrue(MultiBlockAPI.getInstance().getTemplate(new ResourceLocation("fensavan", "start_glass")).isPresent());
    }
}
