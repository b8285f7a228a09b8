/*
 * Drives the mbs export command through the shared example host and reads back the JSON file it
 * writes. layout turns encoded_data into blocks by decoding the text, inverting the byte transform
 * and parsing the binary layout, so the tests can compare exact offsets and states.
 */
package com.fensavan;

import static org.junit.jupiter.api.Assertions.*;

import com.fensavan.example.ExampleServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

class ExportTest {
    /**
     * The host and its level are shared between tests, so each test builds at its own far
     * coordinates (around 1000 and around 1100).
     */
    final ExampleServer host = TestHost.HOST;
    final ServerLevel level = host.server.overworld();

    private JsonObject file(String name) throws Exception {
        return JsonParser.parseString(Files.readString(FensaVan.getMultiblocksDirectory().resolve(name + ".json"))).getAsJsonObject();
    }

    private static Map<BlockPos, BlockState> layout(JsonObject json) throws Exception {
        byte[] data = DataObfuscator.deobfuscate(DataObfuscator.CODEC.decode(json.get("encoded_data").getAsString()));
        return MultiBlockCompiler.parseFromBinary(data);
    }

    @Test
    void exportTakesTheBoxOnSuperflatTurnedAsIfTheCoreFacedNorth() throws Exception {
        // A 16 by 16 stone floor from y -64 to -61 lies well below the box (y 20 to 22), so it
        // must not appear in the export.
        for (int x = 992; x < 1008; x++) {
            for (int z = 992; z < 1008; z++) {
                for (int y = -64; y <= -61; y++) level.setBlock(new BlockPos(x, y, z), ExampleServer.STONE.m_49966_());
            }
        }
        // The core faces EAST, so turning as if it faced north moves the iron from offset (1,0,0)
        // to (0,0,-1) while the glass below stays at (0,-1,0); the stone at x 1002 is outside x
        // 999..1001, leaving three blocks.
        BlockState core = ExampleServer.FURNACE.m_49966_().setValue(BlockStateProperties.f_61374_, Direction.EAST);
        level.setBlock(new BlockPos(1000, 21, 1000), core);
        level.setBlock(new BlockPos(1001, 21, 1000), ExampleServer.IRON_BLOCK.m_49966_());
        level.setBlock(new BlockPos(1000, 20, 1000), ExampleServer.GLASS.m_49966_());
        level.setBlock(new BlockPos(1002, 21, 1000), ExampleServer.STONE.m_49966_());

        // Arguments: the two box corners, the core position, then the structure name.
        host.run("mbs export 999 20 999 1001 22 1001 1000 21 1000 scan_tower");

        JsonObject json = file("scan_tower");
        assertEquals("minecraft:furnace", json.get("core_block").getAsString());
        assertEquals(3, json.get("total_blocks").getAsInt());
        assertEquals(Map.of(
            BlockPos.f_121853_, ExampleServer.FURNACE.m_49966_(),
            new BlockPos(0, 0, -1), ExampleServer.IRON_BLOCK.m_49966_(),
            new BlockPos(0, -1, 0), ExampleServer.GLASS.m_49966_()), layout(json));
    }

    @Test
    void exportLeavesOutExcludeBoxesAndRefusesANameOutsideTheFolder() throws Exception {
        for (int x = 1100; x < 1104; x++) level.setBlock(new BlockPos(x, 70, 1100), ExampleServer.IRON_BLOCK.m_49966_());

        // Two exclude boxes of one block each, at x 1101 and 1103, leave the core at the origin
        // and the iron at x 1102 as offset (2,0,0).
        host.run("mbs export 1100 70 1100 1103 70 1100 1100 70 1100 scan_row 1101 70 1100 1101 70 1100 1103 70 1100 1103 70 1100");
        assertEquals(Map.of(BlockPos.f_121853_, ExampleServer.IRON_BLOCK.m_49966_(), new BlockPos(2, 0, 0),
            ExampleServer.IRON_BLOCK.m_49966_()), layout(file("scan_row")));

        // A quoted name that climbs out of the folder ends in a message containing エラー and writes
        // no file outside the folder.
        host.run("mbs export 1100 70 1100 1103 70 1100 1100 70 1100 \"../scan_escape\"");
        assertTrue(host.source.messages.get(host.source.messages.size() - 1).getString().contains("エラー"));
        assertFalse(Files.exists(FensaVan.getMultiblocksDirectory().resolve("../scan_escape.json")));
    }
}
