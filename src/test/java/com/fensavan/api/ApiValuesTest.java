/*
 * Checks the small value types of the API: CapabilitySpec counts required links per role, LinkRole
 * and PortRegistry resolve registered entries by id and give null for unknown ids, and ResourceKey
 * equality follows its id.
 */
package com.fensavan.api;

import static org.junit.jupiter.api.Assertions.*;

import com.fensavan.CapabilitySpec;
import com.fensavan.api.amount.ResourceKey;
import com.fensavan.api.behavior.LinkRole;
import com.fensavan.api.port.IPortType;
import com.fensavan.api.port.PortRegistry;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ApiValuesTest {

    @Test
    void capabilitySpecCountsLinksPerRole() {
        // require returns the spec, so requirements chain on one object.
        CapabilitySpec spec = new CapabilitySpec().require(LinkRole.INPUT, 2).require(LinkRole.FUEL, 1);
        Map<BlockPos, LinkRole> links = Map.of(new BlockPos(1, 0, 0), LinkRole.INPUT, new BlockPos(2, 0, 0), LinkRole.FUEL);

        // INPUT needs 2 but one link has it, so one INPUT is missing; FUEL's single need is met
        // and absent from the missing map.
        assertFalse(spec.isSatisfied(links));
        assertEquals(Map.of(LinkRole.INPUT, 1), spec.getMissingRoles(links));
        // Calling require again for INPUT with 1 leaves a need of 1, not 3, and changes spec
        // itself, as the next line checks.
        assertTrue(spec.require(LinkRole.INPUT, 1).isSatisfied(links));
        assertTrue(spec.getMissingRoles(links).isEmpty());
    }

    @Test
    void linkRolesRegisterAndResolveById() {
        // A registered role joins the built-in ones in the table that byId and getAllRoles read.
        LinkRole coolant = LinkRole.register("testmod:coolant", "Coolant");
        assertSame(coolant, LinkRole.byId("testmod:coolant"));
        assertTrue(LinkRole.getAllRoles().containsAll(List.of(LinkRole.INPUT, LinkRole.BUFFER, coolant)));
        // Built-in roles use the fensavan namespace.
        assertSame(LinkRole.OUTPUT, LinkRole.byId("fensavan:output"));
        assertNull(LinkRole.byId("fensavan:nothing"));
    }

    @Test
    void portTypesAndResourceKeysAreKeyedById() {
        IPortType port = new IPortType() {
            public ResourceLocation getId() { return new ResourceLocation("testmod", "item_port"); }
            public PortCategory getCategory() { return PortCategory.ITEM; }
        };
        PortRegistry.register(port);
        assertSame(port, PortRegistry.get(new ResourceLocation("testmod:item_port")));
        assertNull(PortRegistry.get(new ResourceLocation("testmod:none")));

        // of builds a key equal to the built-in ENERGY from the same id.
        assertEquals(ResourceKey.ENERGY, ResourceKey.of(new ResourceLocation("fensavan", "energy")));
        assertNotEquals(ResourceKey.FLUID, ResourceKey.ITEM);
    }
}
