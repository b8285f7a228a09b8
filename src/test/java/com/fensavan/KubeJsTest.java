/*
 * Exercises the KubeJS registry binding taken from the shared test host's startup bindings. It
 * checks that registrations made through the binding land in MultiBlockRegistry and MultiBlockAPI,
 * and that bad keys, unknown blocks and unknown port types are refused with
 * IllegalArgumentException. It also checks that the plugin gives bindings only to startup scripts.
 * The fields read the binding map from TestHost.HOST, so every test shares the same registry
 * state.
 */
package com.fensavan;

import static org.junit.jupiter.api.Assertions.*;

import com.fensavan.api.MultiBlockAPI;
import com.fensavan.api.behavior.*;
import com.fensavan.api.port.*;
import com.fensavan.api.registration.MultiBlockRegistry;
import com.fensavan.kubejs.*;
import dev.latvian.mods.kubejs.script.*;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class KubeJsTest {
    final Map<String, Object> bindings = TestHost.HOST.startupBindings.getBindings();
    final MultiBlockRegistryJS js = (MultiBlockRegistryJS) bindings.get("MultiBlockRegistry");
    static final List<String[]> AISLES = List.<String[]>of(new String[]{"C", "I"});
    final MultiBlockAPI api = MultiBlockAPI.getInstance();

    @Test
    void startupScriptRegistersThroughTheBinding() {
        ControllerBehavior behavior = ControllerBehavior.simple("testmod:kjs_tower");
        js.registerController("testmod:kjs_controller", behavior);
        assertSame(behavior, MultiBlockRegistry.getControllerBehavior(new ResourceLocation("testmod:kjs_controller")));
        js.registerLinkable("testmod:kjs_link", LinkRole.FUEL);
        // The port type has to be registered in PortRegistry before registerPort can refer to it
        // by id; the second test shows an unknown type id is refused.
        PortRegistry.register(RegistryTest.port("kjs_port_type", IPortType.PortCategory.FLUID));
        js.registerPort("testmod:kjs_port", "testmod:kjs_port_type");
        assertTrue(js.isController("testmod:kjs_controller") && js.isLinkable("testmod:kjs_link") && js.isPort("testmod:kjs_port"));
        // The kind queries are kept apart: an id registered as linkable does not answer as a
        // controller.
        assertFalse(js.isController("testmod:kjs_link"));

        Map<String, String> dict = Map.of("C", "testmod:kjs_core", "I", "minecraft:iron_block");
        // TestParts.register("kjs_core") has to run before registerStructure, because the
        // dictionary names testmod:kjs_core by id and an unknown id is refused.
        Map<BlockPos, ?> layout = Map.of(BlockPos.f_121853_, TestParts.register("kjs_core").m_49966_(), new BlockPos(0, 0, 1), RegistryTest.IRON);
        js.registerStructure("testmod:kjs_tower", AISLES, dict, "C");
        ResourceLocation tower = new ResourceLocation("testmod:kjs_tower");
        assertEquals(layout, api.getTemplate(tower).orElseThrow().getBlocks());
        // The four-argument overload leaves the capability spec null, while the five-argument
        // overload stores the very same spec instance.
        assertNull(api.getCapabilitySpec(tower));
        CapabilitySpec spec = new CapabilitySpec();
        js.registerStructure("testmod:kjs_spec_tower", AISLES, dict, "C", spec);
        assertSame(spec, api.getCapabilitySpec(new ResourceLocation("testmod:kjs_spec_tower")));
    }

    @Test
    void badKeysUnknownBlocksAndUnknownPortsAreRefused() {
        // Each dictionary key must be a single character: both the two-character "CI" and the
        // empty key are refused by both overloads.
        for (String key : List.of("CI", "")) {
            Map<String, String> dict = Map.of("C", "minecraft:stone", "I", "minecraft:iron_block", key, "minecraft:glass");
            assertThrows(IllegalArgumentException.class, () -> js.registerStructure("testmod:kjs_bad", AISLES, dict, "C"));
            assertThrows(IllegalArgumentException.class, () -> js.registerStructure("testmod:kjs_bad", AISLES, dict, "C", new CapabilitySpec()));
        }
        // The misspelled block id is refused, and no template is left behind under that id.
        Map<String, String> typo = Map.of("C", "minecraft:stone", "I", "minecraft:iron_blok");
        assertThrows(IllegalArgumentException.class, () -> js.registerStructure("testmod:kjs_typo", AISLES, typo, "C"));
        assertTrue(api.getTemplate(new ResourceLocation("testmod:kjs_typo")).isEmpty());
        assertThrows(IllegalArgumentException.class, () -> js.registerPort("testmod:kjs_bad_port", "testmod:kjs_no_type"));
        assertFalse(js.isPort("testmod:kjs_bad_port"));
    }

    @Test
    void onlyStartupScriptsGetTheBindings() {
        assertSame(LinkRole.class, bindings.get("LinkRole"));
        assertSame(CapabilitySpec.class, bindings.get("CapabilitySpec"));
        // A SERVER-type event passed through the same plugin gets an empty binding map.
        BindingsEvent server = new BindingsEvent(ScriptType.SERVER);
        new MultiBlockKubeJSPlugin().registerBindings(server);
        assertTrue(server.getBindings().isEmpty());
    }
}
