// Stand-in for Minecraft's ItemStack; written for hologrammod's test host, not the game's code.
package net.minecraft.world.item;

/**
 * A count of one item; {@link #EMPTY} holds nothing.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return item == null || count <= 0; }
    /** E.g. {@code minecraft:diamond}, or {@code minecraft:diamond x3} for more than one. */
    @Override
    public String toString() {
        if (isEmpty()) return "empty";
        return count > 1 ? item + " x" + count : item.toString();
    }
}
