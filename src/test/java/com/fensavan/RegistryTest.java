package com.fensavan;

import static org.junit.jupiter.api.Assertions.*;

import com.fensavan.api.*;
import com.fensavan.api.behavior.*;
import com.fensavan.api.port.IPortType;
import com.fensavan.api.registration.*;
import com.fensavan.example.ExampleServer;
import com.google.gson.*;
import java.nio.file.Files;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class RegistryTest {
    static final BlockState IRON = ExampleServer.IRON_BLOCK.m_49966_(), GLASS = ExampleServer.GLASS.m_49966_();

    /**
     * Builds a port type with id testmod:<name> and the given category; nothing here registers it.
     */
    static IPortType port(String name, IPortType.PortCategory category) {
        return new IPortType() {
            public ResourceLocation getId() { return new ResourceLocation("testmod", name); }
            public PortCategory getCategory() { return category; }
        };
    }

    static Map<BlockPos, BlockState> decode(String encoded) throws Exception {
        return MultiBlockCompiler.parseFromBinary(DataObfuscator.deobfuscate(DataObfuscator.CODEC.decode(encoded)));
    }

    @Test
    void duplicateControllerIsRefusedAndQueriesAnswer() {
        ResourceLocation ctrl = new ResourceLocation("testmod:reg_controller"), link = new ResourceLocation("testmod:reg_link"),
            portId = new ResourceLocation("testmod:reg_port");
        ControllerBehavior first = ControllerBehavior.simple("testmod:a");
        MultiBlockRegistry.registerAsController(TestParts.register("reg_controller"), first);
        // A second registration of the same controller id throws IllegalStateException and keeps
        // the first behaviour.
        assertThrows(IllegalStateException.class, () -> MultiBlockRegistry.registerAsController(ctrl, ControllerBehavior.simple("testmod:b")));
        assertSame(first, MultiBlockRegistry.getControllerBehavior(ctrl));

        LinkableBehavior behavior = LinkableBehavior.fromForgeCapability();
        MultiBlockRegistry.registerAsLinkable(TestParts.register("reg_link"), LinkRole.BUFFER, behavior);
        assertSame(behavior, MultiBlockRegistry.getLinkableBehavior(link, LinkRole.BUFFER));
        // Linkable behaviour is looked up per role: the same block asked for a role it was not
        // registered with gives null.
        assertNull(MultiBlockRegistry.getLinkableBehavior(link, LinkRole.INPUT));

        IPortType port = port("reg_port_type", IPortType.PortCategory.ITEM);
        MultiBlockRegistry.registerPort(TestParts.register("reg_port"), port);
        assertSame(port, MultiBlockRegistry.getPortType(portId));
        assertTrue(MultiBlockRegistry.isRegisteredController(ctrl) && MultiBlockRegistry.isRegisteredLinkable(link)
            && MultiBlockRegistry.isRegisteredPort(portId));
        assertFalse(MultiBlockRegistry.isRegisteredController(link) || MultiBlockRegistry.isRegisteredPort(ctrl));
    }

    @Test
    void structureGoesToTheApiTheValidatorAndItsFile() throws Exception {
        // The nanoTime suffix gives each run a fresh core block name.
        String core = "reg_core_" + System.nanoTime();
        Map<BlockPos, BlockState> blocks = Map.of(BlockPos.f_121853_, TestParts.register(core).m_49966_(), new BlockPos(0, -1, 2), IRON);
        StructureDefinition def = StructureDefinition.of(new MultiBlockTemplate(blocks,
            Map.of(new BlockPos(0, -1, 2), port("reg_item_port", IPortType.PortCategory.ITEM))));
        ResourceLocation id = new ResourceLocation("testmod:reg_tower");
        MultiBlockRegistry.registerStructure(id, def);

        assertSame(def.getTemplate(), MultiBlockAPI.getInstance().getTemplate(id).orElseThrow());
        assertTrue(MultiBlockValidator.isCoreBlock(new ResourceLocation("testmod", core)));
        // The file is named after the id's path; ports are keyed by "x,y,z" offsets, and
        // encoded_data must decode back to the exact block map.
        JsonObject json = JsonParser.parseString(Files.readString(FensaVan.getMultiblocksDirectory().resolve("reg_tower.json"))).getAsJsonObject();
        assertEquals("testmod:" + core, json.get("core_block").getAsString());
        assertEquals("testmod:reg_item_port", json.getAsJsonObject("ports").get("0,-1,2").getAsString());
        assertEquals(blocks, decode(json.get("encoded_data").getAsString()));
    }

    /**
     * Two aisles: the first has one row "I .", the second has an empty row and " GC", with the
     * core C.
     */
    static final List<String[]> AISLES = List.of(new String[]{"I ."}, new String[]{"", " GC"});
    static final Map<Character, BlockState> DICT = Map.of('I', IRON, 'G', GLASS, 'C', ExampleServer.FURNACE.m_49966_(), '.', IRON);

    @Test
    void patternIsTakenFromTheCoreAndTheEncoderAgrees() throws Exception {
        // Spaces and the empty row add no entry. The '.' cell comes out as Blocks.f_50016_'s state
        // even though DICT maps '.' to IRON.
        Map<BlockPos, BlockState> expected = Map.of(new BlockPos(-2, -1, -1), IRON, new BlockPos(0, -1, -1), Blocks.f_50016_.m_49966_(),
            new BlockPos(-1, 0, 0), GLASS, BlockPos.f_121853_, ExampleServer.FURNACE.m_49966_());
        assertEquals(expected, StructureDefinition.fromPattern(AISLES, DICT, 'C').getBlocks());
        // The encoder's string, once decoded, and a definition rebuilt from the expected blocks
        // must both match the pattern result.
        assertEquals(expected, decode(PatternEncoder.compilePattern(AISLES, DICT, 'C')));
        assertEquals(expected, StructureDefinition.fromBlocks(expected).getBlocks());
    }

    @Test
    void undefinedCharacterAndMissingCoreAreRefused() {
        List<String[]> unknown = List.<String[]>of(new String[]{"CX"});
        // An undefined character X and an absent core character Z are refused alike by the
        // definition and the encoder.
        assertThrows(IllegalArgumentException.class, () -> StructureDefinition.fromPattern(unknown, DICT, 'C'));
        assertThrows(IllegalArgumentException.class, () -> PatternEncoder.compilePattern(unknown, DICT, 'C'));
        assertThrows(IllegalArgumentException.class, () -> StructureDefinition.fromPattern(AISLES, DICT, 'Z'));
        assertThrows(IllegalArgumentException.class, () -> PatternEncoder.compilePattern(AISLES, DICT, 'Z'));
    }
}
