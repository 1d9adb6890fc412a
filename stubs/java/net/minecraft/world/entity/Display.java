// Stand-in for Minecraft's Display entities; written for hologrammod's test host, not the game's code.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextRenderer;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Brightness;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * An entity that only shows something: text, a block or an item. It keeps every property set on it
 * and can describe itself on one line, as a player would see it.
 */
public abstract class Display extends Entity {
    /**
     * These display properties are plain fields here, not synched entity data as in Minecraft, so
     * changing them sends viewers nothing.
     */
    private BillboardConstraints billboard = BillboardConstraints.FIXED;
    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(),
            new Vector3f(1f, 1f, 1f), new Quaternionf());
    private int interpolationDelay;
    private int interpolationDuration;
    private Brightness brightnessOverride;
    private float viewRange = 1.0f;

    protected Display(EntityType<?> type, ServerLevel level) {
        super(type, level);
    }

    public void setBillboardConstraints(BillboardConstraints billboard) { this.billboard = billboard; }

    public void setTransformation(Transformation transformation) { this.transformation = transformation; }

    public void setTransformationInterpolationDelay(int ticks) { this.interpolationDelay = ticks; }

    public void setTransformationInterpolationDuration(int ticks) { this.interpolationDuration = ticks; }

    public void setBrightnessOverride(Brightness brightness) { this.brightnessOverride = brightness; }

    public void setViewRange(float viewRange) { this.viewRange = viewRange; }

    /** One line: kind, id, level, position, tags and every display property. */
    public String describe() {
        return String.format(Locale.ROOT, "%s #%d %s (%.2f, %.2f, %.2f) tags=%s billboard=%s %s brightness=%s"
                        + " view_range=%.3f interpolation=%d/%d",
                getType(), getId(), level == null ? "-" : level.dimension().identifier(), getX(), getY(), getZ(),
                entityTags(), billboard, transformation,
                brightnessOverride == null ? "default" : brightnessOverride.block() + "/" + brightnessOverride.sky(),
                viewRange, interpolationDelay, interpolationDuration) + describeContent();
    }

    protected abstract String describeContent();

    /**
     * How the display turns to face the viewer.
     */
    public enum BillboardConstraints {
        FIXED, VERTICAL, HORIZONTAL, CENTER
    }

    /**
     * Shows a text component.
     */
    public static class TextDisplay extends Display {
        private static final EntityDataAccessor<Component> DATA_TEXT_ID =
                new EntityDataAccessor<>(23, EntityDataSerializers.COMPONENT);

        /**
         * Line width, background, opacity and flags are plain fields as well, so only the text
         * reaches viewers when it changes.
         */
        private int lineWidth = 200;
        private int backgroundColor = 0x40000000;
        private byte textOpacity = -1;
        private byte flags;

        public TextDisplay(EntityType<?> type, ServerLevel level) {
            super(type, level);
            entityData.define(DATA_TEXT_ID, Component.empty());
        }

        public void setText(Component text) { entityData.set(DATA_TEXT_ID, text); }

        public Component getText() { return entityData.get(DATA_TEXT_ID); }

        public void setLineWidth(int lineWidth) { this.lineWidth = lineWidth; }

        public void setBackgroundColor(int argb) { this.backgroundColor = argb; }

        public void setTextOpacity(byte opacity) { this.textOpacity = opacity; }

        public void setFlags(byte flags) { this.flags = flags; }

        @Override
        protected String describeContent() {
            String flagNames = ((flags & 0x01) != 0 ? "shadow " : "") + ((flags & 0x02) != 0 ? "see_through" : "");
            return " line_width=" + lineWidth + " background=0x" + Integer.toHexString(backgroundColor)
                    + " opacity=" + (textOpacity & 0xFF) + " flags=[" + flagNames.trim() + "]"
                    + " text=" + TextRenderer.render(getText());
        }
    }

    /**
     * Shows a block state.
     */
    public static class BlockDisplay extends Display {
        /**
         * Starts null here and prints as block=null; Minecraft's block display starts as air.
         */
        private BlockState blockState;

        public BlockDisplay(EntityType<?> type, ServerLevel level) {
            super(type, level);
        }

        public void setBlockState(BlockState blockState) { this.blockState = blockState; }

        @Override
        protected String describeContent() {
            return " block=" + blockState;
        }
    }

    /**
     * Shows an item stack.
     */
    public static class ItemDisplay extends Display {
        private ItemStack itemStack = ItemStack.EMPTY;
        private ItemDisplayContext itemTransform = ItemDisplayContext.NONE;

        public ItemDisplay(EntityType<?> type, ServerLevel level) {
            super(type, level);
        }

        public void setItemStack(ItemStack itemStack) { this.itemStack = itemStack; }

        public void setItemTransform(ItemDisplayContext context) { this.itemTransform = context; }

        @Override
        protected String describeContent() {
            return " item=" + itemStack + " context=" + itemTransform;
        }
    }
}
