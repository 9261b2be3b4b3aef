package dev.ixleto.cyberware.client;

import dev.ixleto.cyberware.implant.ArmImplants;
import dev.ixleto.cyberware.item.ArmVisuals;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Owns the local player's arm implant state: an eased deploy/retract unfold
 * value and the implant item shown in the empty hand while the arm is deployed.
 */
public final class ArmOverlay {
    private ArmOverlay() {}

    // Index by implant type.
    private static final String[] ICONS = {
        "", "gorilla_arms", "mantis_blades", "monowire", "projectile_launch_system",
    };

    /** Current state, refreshed every tick from the player's implant data. */
    private static int type = 0;
    // Whether the arm is ready (deployed).
    private static boolean ready;
    private static int value;

    // === Deploy/retract animation (pure visual) ===
    private static float unfold;
    private static float unfoldO;
    // Which implant the hand currently shows; it only switches once the
    // previously shown one has folded away.
    private static int shownType = 0;

    /**
     * 0.125 per tick takes 8 ticks to unfold fully, the same span as UNFOLD_TICKS.
     */
    private static final float UNFOLD_STEP = 0.125f;

    public static void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        // Without a player the data is 0, so the arm folds away.
        int data = player == null ? 0 : player.getAttachedOrElse(ArmImplants.ARM_DATA, 0);
        type = ArmImplants.typeOf(data);
        ready = ArmImplants.isReady(data);
        value = ArmImplants.value(data);
        ArmSwing.tick(mc);
        // Advance the deploy/retract animation: unfold toward deployed while the
        // shown arm is ready, otherwise fold it away.
        boolean deployed = type > 0 && type < ICONS.length;
        if (deployed && unfold <= 0f) {
            shownType = type;
        }
        unfoldO = unfold;
        // A new type only unfolds once it is the shown one. Until then the old arm folds at the
        // same rate.
        unfold = Math.clamp(unfold + (ready && deployed && type == shownType ? UNFOLD_STEP : -UNFOLD_STEP), 0f, 1f);
        if (type != shownType && unfold <= 0f) {
            // Fully folded: switch without interpolating from the old state.
            unfoldO = 0f;
            shownType = deployed ? type : 0;
        }
    }

    /** Smooth deploy/retract value for this frame. */
    public static float unfold(float partial) {
        return unfoldO + (unfold - unfoldO) * partial;
    }

    /** The item shown in the local player's hand while their arm is deployed. */
    public static ItemStack handStack(ItemStack mainHand) {
        // Only substitute while the hand is empty.
        return mainHand.isEmpty() && (unfold > 0f || unfoldO > 0f) && shownType > 0
            ? ArmVisuals.stack(shownType) : mainHand;
    }

    /**
     * The hand that attacks. While a ready arm other than the launcher shows in
     * the empty main hand and the off hand is empty, attacks alternate between
     * the hands and start the implant's swing; otherwise the hand is unchanged.
     */
    public static InteractionHand attackHand(LocalPlayer player, InteractionHand mainHand, boolean attacking) {
        // Alternation needs the main hand, a ready non-launcher arm shown in an empty main hand,
        // and an empty off hand.
        if (mainHand != InteractionHand.MAIN_HAND || !ready || type == ArmImplants.TYPE_LAUNCHER || !ArmVisuals.isVisual(handStack(player.getMainHandItem()))
            || !player.getOffhandItem().isEmpty()) {
            // Reset the alternation and cancel pending swings.
            parity = false;
            ArmSwing.reset();
            return mainHand;
        }
        // After a reset the first attack uses the main hand; attacks then alternate.
        InteractionHand result = parity ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        parity = !parity;
        // Start the implant's swing for the chosen hand.
        if (type == ArmImplants.TYPE_MANTIS) ArmSwing.onMantisSwing(player, result);
        else if (type == ArmImplants.TYPE_MONOWIRE) ArmSwing.onMonowireSwing(player, result);
        else if (type == ArmImplants.TYPE_GORILLA) ArmSwing.onGorillaSwing(player, result, attacking && value >= ArmImplants.GORILLA_MAX_CHARGE);
        return result;
    }

    /** Whether the next alternating attack uses the off hand. */
    private static boolean parity;

    public static int type() {
        return type;
    }

    public static boolean ready() {
        return ready;
    }

    public static int value() {
        return value;
    }
}
