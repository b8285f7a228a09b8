// Stand-in for Forge.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.items.IItemHandler;

public class ForgeCapabilities {
    public static final Capability<IItemHandler> ITEM_HANDLER = new Capability<>("item_handler");
    /**
     * Typed Object here; Forge types these as IEnergyStorage and IFluidHandler.
     */
    public static final Capability<Object> ENERGY = new Capability<>("energy");
    public static final Capability<Object> FLUID_HANDLER = new Capability<>("fluid_handler");
}
