/*
 * Turns an implant's installed tier into the numbers its abilities use and the arguments its
 * description text shows. Each value starts from a fixed base, scaled by the tier's power factor
 * or, for cooldowns, its cooldown factor; damage is snapped to half points and tick counts to
 * whole ticks. descArgs picks one implant's values by name and formats them through sec and num.
 */
package dev.ixleto.cyberware.implant;

import dev.ixleto.cyberware.item.ImplantItem;
import dev.ixleto.cyberware.item.ImplantTier;
import dev.ixleto.cyberware.item.ModItems;

import java.util.Locale;

import net.minecraft.world.entity.player.Player;

/**
 * Tier-scaled values for the implants, derived from the installed tier ({@link ImplantTier}).
 *
 * Two scaling modes:
 *   • power values (damage, durations, healing, chances) scale with the tier's multiplier
 *     ({@link ImplantTier#power});
 *   • cooldowns scale with {@link ImplantTier#cooldown}.
 */
public final class ImplantStats {
    private ImplantStats() {}

    /** Installed tier of this implant for the player. */
    public static int tier(Player p, ImplantItem item) {
        return PlayerImplants.tier(p, item);
    }

    private static float p(int tier) { return ImplantTier.power(tier); }
    private static float cd(int tier) { return ImplantTier.cooldown(tier); }

    /** Tiered value rounded to a 0.5 step. */
    private static double half(double base, int tier) {
        // Doubling before rounding and halving after snaps the result to the nearest 0.5; for
        // example, base 7 with a multiplier of 1.5 gives 7 × 1.5 × 2 = 21, which rounds to 21 and
        // becomes 10.5.
        return Math.round(base * p(tier) * 2) / 2.0;
    }

    /**
     * The tick count is scaled by the cooldown factor when cooldown is true and by the power
     * factor otherwise; the float product is rounded to the nearest whole tick.
     */
    private static int ticks(int base, int tier, boolean cooldown) {
        return Math.round(base * (cooldown ? cd(tier) : p(tier)));
    }

    /** Seconds with one decimal and a comma as separator: 80 ticks → "4", 72 ticks → "3,6". */
    public static String sec(int ticks) {
        return num(ticks / 20.0);
    }

    public static String num(double v) {
        // The value is rounded to one decimal first, so 3.64 becomes 3.6 and 3.96 becomes 4.0,
        // which then prints as "4".
        double r = Math.round(v * 10) / 10.0;
        if (r == Math.rint(r)) return Long.toString((long) r);
        // Locale.ROOT fixes a dot as the decimal mark before it is swapped for a comma, so the
        // output does not follow the server's default locale.
        return String.format(Locale.ROOT, "%.1f", r).replace('.', ',');
    }

    // ---- per-implant values ----
    public static int reflexDuration(int t)     { return ticks(80, t, false); }
    public static int reflexCooldown(int t)     { return ticks(800, t, true); }
    public static int newtonCooldownCut(int t)  { return ticks(40, t, false); }
    public static int newtonExtend(int t)       { return ticks(10, t, false); }
    public static double gorillaDamage(int t)   { return half(7, t); }
    public static double gorillaChargedDamage(int t) { return half(10, t); }
    public static double mantisDamage(int t)    { return half(5, t); }
    public static double mantisLeapDamage(int t){ return half(4, t); }
    public static int mantisLeapCooldown(int t) { return ticks(80, t, true); }
    public static double monoDamage(int t)      { return half(3, t); }
    public static double monoChargedDamage(int t) { return half(8, t); }
    public static float plsDamageMult(int t)    { return p(t); }   // 10 / 15 base, scaled
    public static int plsRecharge(int t)        { return ticks(160, t, true); }
    public static int adrenalineDuration(int t) { return ticks(140, t, false); }
    public static int adrenalineCooldown(int t) { return ticks(600, t, true); }
    public static int kerenzikovDuration(int t) { return ticks(60, t, false); }
    public static int kerenzikovCooldown(int t) { return ticks(120, t, true); }
    public static int camoDuration(int t)       { return ticks(300, t, false); }
    public static int camoCooldown(int t)       { return ticks(600, t, true); }
    public static int biomonitorDuration(int t) { return ticks(120, t, false); }
    public static int biomonitorCooldown(int t) { return ticks(600, t, true); }
    public static float secondHeartHeal(int t)  { return 0.5f * p(t); }
    public static int secondHeartCooldown(int t){ return ticks(3600, t, true); }
    public static float healOnKill(int t)       { return 0.1f * p(t); }
    public static double kiroshiRadius(int t)   { return Math.round(24f * p(t)); }
    /**
     * The scaled RAM never drops below 2.
     */
    public static int deckRam(int ram, int t)   { return Math.max(2, Math.round(ram * p(t))); }
    /**
     * Three slots plus one per tier; the tier is clamped first, so the count follows the clamped
     * tier.
     */
    public static int deckSlots(int t)          { return 3 + ImplantTier.clamp(t); }

    /**
     * Returns a multiplier, 1 plus a scaled 0.4; descArgs shows only the part above 1, as a
     * percentage.
     */
    public static float ripplerCombo(int t) { return 1.0f + 0.4f * p(t); }
    public static float ripplerMelee(int t) { return 0.15f * p(t); }
    public static float ravenSpreadChance(int t) { return 0.15f * p(t); }

    /** Bonus amount ({@link ImplantItem.Bonus#amount}) scaled by power: amounts of 1 or more are
     *  rounded to a 0.5 step (at least 0.5), smaller ones scale directly. */
    public static double bonus(ImplantItem.Bonus bonus, int t) {
        double a = bonus.amount();
        // Amounts of 1 or more get a floor of 0.5, because half can round a small product down to
        // zero: an amount of 1 with a multiplier of 0.2 gives round(0.4) = 0, so 0.5 is returned.
        return a >= 1 ? Math.max(0.5, half(a, t)) : a * p(t);
    }

    // ---- description args, dispatched by implant name ----

    public static Object[] descArgs(ImplantItem item, int t) {
        // Each case returns arguments in the order its translated description uses them: times go
        // through sec, other numbers through num, and the deck cases pass raw integers.
        return switch (item.implantName()) {
            case "reflex_regulator" -> args(sec(reflexDuration(t)), sec(reflexCooldown(t)));
            case "newton_module" -> args(sec(newtonCooldownCut(t)), sec(newtonExtend(t)));
            case "gorilla_arms" -> args(num(gorillaDamage(t)), num(gorillaChargedDamage(t)));
            case "mantis_blades" -> args(num(mantisDamage(t)), num(mantisLeapDamage(t)),
                    sec(mantisLeapCooldown(t)));
            case "monowire" -> args(num(monoDamage(t)), num(monoChargedDamage(t)));
            case "projectile_launch_system" -> args(num(10f * plsDamageMult(t)),
                    num(15f * plsDamageMult(t)), sec(plsRecharge(t)));
            case "adrenaline_converter" -> args(sec(adrenalineDuration(t)), sec(adrenalineCooldown(t)));
            case "kerenzikov" -> args(sec(kerenzikovDuration(t)), sec(kerenzikovCooldown(t)));
            case "optical_camo" -> args(sec(camoDuration(t)), num(bonusOf(item, 0, t)), sec(camoCooldown(t)));
            case "biomonitor" -> args(sec(biomonitorDuration(t)), sec(biomonitorCooldown(t)));
            // The heal is shown as a whole percentage (0.5 becomes 50). The cooldown is shown in
            // minutes, dividing ticks by 1200, which is 20 ticks × 60 seconds.
            case "second_heart" -> args(num(Math.round(secondHeartHeal(t) * 100)),
                    num(secondHeartCooldown(t) / 1200.0)); // minutes
            // Converts the fraction to a percentage with one decimal: 0.125 × 1000 rounds to 125,
            // and dividing by 10.0 gives 12.5.
            case "heal_on_kill" -> args(num(Math.round(healOnKill(t) * 1000) / 10.0));
            case "kiroshi_clairvoyant" -> args(num(kiroshiRadius(t)));
            case "tetratronic_rippler" -> args(deckRam(26, t), deckSlots(t),
                    Math.round((ripplerCombo(t) - 1) * 100), Math.round(ripplerMelee(t) * 100));
            case "raven_microcyber" -> args(deckRam(18, t), deckSlots(t),
                    Math.round(ravenSpreadChance(t) * 100));
            case "jenkins_tendons" -> args(num(Math.round((bonusOf(item, 0, t)) * 1000) / 10.0));
            case "fortified_ankles" -> args(num(bonusOf(item, 0, t)), num(bonusOf(item, 1, t)));
            case "epimorphic_skeleton" -> args(num(bonusOf(item, 0, t)), num(bonusOf(item, 1, t)),
                    num(bonusOf(item, 1, t) / 2.0));
            // Implants without their own case show their first bonus if they have one, and no
            // arguments otherwise.
            default -> item.bonuses().isEmpty() ? args() : args(num(bonusOf(item, 0, t)));
        };
    }

    private static double bonusOf(ImplantItem item, int i, int t) {
        // An index past the end of the bonus list yields 0 instead of throwing, so a case asking
        // for a second bonus still formats.
        return i < item.bonuses().size() ? bonus(item.bonuses().get(i), t) : 0;
    }

    private static Object[] args(Object... o) { return o; }

    /** Sets the minimum tiers of the implants that require one. */
    public static void applyMinTiers() {
        ModItems.SANDEVISTAN_APOGEE.minTier(5);
        ModItems.NETWATCH_NETDRIVER.minTier(5);
        ModItems.RAVEN_MICROCYBER.minTier(3);
        ModItems.EPIMORPHIC_SKELETON.minTier(4);
        ModItems.SECOND_HEART.minTier(4);
        ModItems.GORILLA_ARMS.minTier(2);
        ModItems.MANTIS_BLADES.minTier(2);
        ModItems.MONOWIRE.minTier(2);
        ModItems.PROJECTILE_LAUNCH_SYSTEM.minTier(2);
        ModItems.REINFORCED_TENDONS.minTier(2);
        ModItems.FORTIFIED_ANKLES.minTier(2);
        ModItems.LYNX_PAWS.minTier(2);
    }
}
