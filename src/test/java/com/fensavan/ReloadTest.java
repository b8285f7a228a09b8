/*
 * Uses mbs commands on the shared host to check that reload skips a broken multiblock file,
 * reports it, and still loads the rest. The test exports a furnace-over-glass structure as
 * reload_good and writes reload_broken.json holding only a core_block. It then clears the API
 * registry and runs reload with System.err captured. The good template and the furnace core must
 * come back, the broken id must stay absent, and the last command message must contain the
 * completion text.
 */
package com.fensavan;

import static org.junit.jupiter.api.Assertions.*;

import com.fensavan.api.MultiBlockAPI;
import com.fensavan.example.ExampleServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ReloadTest {

    @Test
    void reloadSkipsAndReportsABrokenFileAndLoadsTheRest() throws Exception {
        ExampleServer host = TestHost.HOST;
        host.server.overworld().setBlock(new BlockPos(1200, 70, 1200), ExampleServer.FURNACE.m_49966_());
        host.server.overworld().setBlock(new BlockPos(1200, 71, 1200), ExampleServer.GLASS.m_49966_());
        host.run("mbs export 1200 70 1200 1200 71 1200 1200 70 1200 reload_good");
        Path broken = FensaVan.getMultiblocksDirectory().resolve("reload_broken.json");
        Files.writeString(broken, "{\"core_block\": \"minecraft:stone\"}");
        // Clearing after the export means only the reload can supply the reload_good template
        // checked below.
        MultiBlockAPI.getInstance().clearRegistry();

        PrintStream err = System.err;
        ByteArrayOutputStream reported = new ByteArrayOutputStream();
        // The autoflushing stream collects whatever reload prints; the finally block restores
        // System.err and deletes the broken file even if reload throws, so neither leaks into
        // other tests.
        System.setErr(new PrintStream(reported, true));
        try {
            host.run("mbs reload");
        } finally {
            System.setErr(err);
            Files.delete(broken);
        }

        assertTrue(reported.toString().contains("reload_broken.json"));
        assertTrue(MultiBlockAPI.getInstance().getTemplate(new ResourceLocation("fensavan", "reload_good")).isPresent());
        assertTrue(MultiBlockAPI.getInstance().getTemplate(new ResourceLocation("fensavan", "reload_broken")).isEmpty());
        // The exported structure's core, the furnace, is registered as a core block again by the
        // reload.
        assertTrue(MultiBlockValidator.isCoreBlock(new ResourceLocation("minecraft", "furnace")));
        assertTrue(host.source.messages.get(host.source.messages.size() - 1).getString().contains("完了"));
    }
}
