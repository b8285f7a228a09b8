// Stand-in for Forge.
package net.minecraftforge.fluids;

import net.minecraft.world.level.material.Fluid;

/** An amount (in millibuckets) of one fluid. */
public class FluidStack {
    private static final Fluid NONE = new Fluid();
    public static final FluidStack EMPTY = new FluidStack(NONE, 0);

    private final Fluid fluid;
    private final int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid == null ? NONE : fluid;
        this.amount = amount;
    }

    /** The same fluid in another amount. */
    public FluidStack(FluidStack stack, int amount) {
        this(stack.getFluid(), amount);
    }

    public boolean isEmpty() {
        return fluid == NONE || amount <= 0;
    }

    public Fluid getFluid() {
        return isEmpty() ? NONE : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }
}
