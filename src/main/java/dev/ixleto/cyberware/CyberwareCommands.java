/*
 * Registers the operator-only /cyberware command tree and provides the shared eddies formatter.
 * init hooks Fabric's command registration callback. Each branch either uses one of the small
 * builders (npc, vehicle), which wrap a spawn function and sometimes a remove predicate, or goes
 * to a handler method that checks its string arguments against fixed lists before it changes game
 * state. Every executor ends in reply, which sends the success or failure text and returns 1 or 0
 * as the command result. Coordinates in messages come from at and xyz, and gig spot lines come
 * from describe.
 */
package dev.ixleto.cyberware;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ixleto.cyberware.entity.Aerondight;
import dev.ixleto.cyberware.entity.Fixer;
import dev.ixleto.cyberware.entity.FoodVendor;
import dev.ixleto.cyberware.entity.Hella;
import dev.ixleto.cyberware.entity.Netrunner;
import dev.ixleto.cyberware.entity.Quadra;
import dev.ixleto.cyberware.entity.Shion;
import dev.ixleto.cyberware.entity.Songbird;
import dev.ixleto.cyberware.implant.Gigs;
import dev.ixleto.cyberware.implant.Implants;
import dev.ixleto.cyberware.implant.PlayerImplants;
import dev.ixleto.cyberware.implant.StreetCred;
import dev.ixleto.cyberware.item.ImplantItem;
import dev.ixleto.cyberware.item.ModFoods;
import dev.ixleto.cyberware.item.ModItems;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Команды мода и формат суммы эдди. */
public final class CyberwareCommands {

    /**
     * Allowed values for the type argument of gigspot add. The check is an exact, case-sensitive
     * list lookup, and this order is the one shown in the error hint.
     */
    private static final List<String> SPOT_TYPES = List.of(Gigs.DELIVERY, Gigs.FIND, Gigs.COMBAT, Gigs.ESCORT);
    /**
     * Allowed values for the gang argument. Any other word is rejected with the same hint that
     * lists the spot types.
     */
    private static final List<String> GANGS = List.of(Gigs.MAELSTROM, Gigs.TYGERS);

    private CyberwareCommands() {
    }

    /** Операторское дерево {@code /cyberware ...}: по подкоманде на каждый вызов, до которого иначе не дойти. */
    public static void init() {
        // The lambda runs every time commands are registered. The root literal is the mod id, and
        // the requires check at gamemaster level covers every subcommand below it, so players
        // below that level neither see nor run any of them.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                Commands.literal(Cyberware.MOD_ID)
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(npc("ripperdoc", "Рипердок", Songbird::spawn, Songbird::remove))
                        .then(npc("netrunner", "Нетраннер", Netrunner::spawn, Netrunner::remove))
                        .then(npc("fixer", "Фиксер", Fixer::spawn, Fixer::remove))
                        .then(Commands.literal("vendor")
                                .then(Commands.literal("spawn")
                                        .then(Commands.argument("shop", StringArgumentType.word())
                                                .executes(CyberwareCommands::spawnVendor)))
                                .then(Commands.literal("remove").executes(ctx -> {
                                    // getPlayerOrException throws when the source is not a player,
                                    // such as the server console, so these subcommands fail there
                                    // with the standard error. removeNearest gives null when no
                                    // vendor is found near the operator.
                                    FoodVendor vendor = FoodVendor.removeNearest(ctx.getSource().getPlayerOrException());
                                    return reply(ctx, vendor != null, "Торговец убран", "Рядом нет торговца");
                                })))
                        .then(Commands.literal("vehicle")
                                .then(vehicle("quadra", Quadra::spawn))
                                .then(vehicle("aerondight", Aerondight::spawn))
                                .then(vehicle("shion", Shion::spawn))
                                .then(vehicle("hella", Hella::spawn)))
                        .then(Commands.literal("gigspot")
                                .then(Commands.literal("add")
                                        .then(Commands.argument("type", StringArgumentType.word())
                                                .then(Commands.argument("gang", StringArgumentType.word())
                                                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                                                .executes(CyberwareCommands::addSpot)))))
                                .then(Commands.literal("remove")
                                        .then(Commands.argument("index", IntegerArgumentType.integer(0)).executes(ctx -> {
                                            // IntegerArgumentType.integer(0) already rejects
                                            // negative numbers. The upper bound is left to
                                            // Gigs.removeSpot, and a null result is reported as no
                                            // spot with that number. The number is the same # that
                                            // list and add print.
                                            Gigs.Spot spot = Gigs.removeSpot(ctx.getSource().getServer(),
                                                    IntegerArgumentType.getInteger(ctx, "index"));
                                            // Both message strings are built before reply chooses
                                            // one. The success text is guarded here so that
                                            // spot.name() is never called on null.
                                            return reply(ctx, spot != null, spot == null ? "" : "Точка убрана: " + spot.name(),
                                                    "Нет точки с таким номером");
                                        })))
                                .then(Commands.literal("list").executes(CyberwareCommands::listSpots)))
                        .then(Commands.literal("eddies")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0)).executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // The argument is at least 0, and only the operator's own
                                    // balance is set.
                                    PlayerImplants.setEddies(player, IntegerArgumentType.getInteger(ctx, "amount"));
                                    // The message reads the balance back through
                                    // PlayerImplants.eddies rather than echoing the argument, so
                                    // it shows the value that was actually stored. The failure
                                    // text is never used because ok is always true.
                                    return reply(ctx, true, "Эдди: " + formatEddies(PlayerImplants.eddies(player)), "");
                                })))
                        .then(Commands.literal("cred")
                                .then(Commands.argument("xp", IntegerArgumentType.integer(0)).executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    StreetCred.set(player, IntegerArgumentType.getInteger(ctx, "xp"));
                                    // The level is not given by the operator: it comes from
                                    // StreetCred.level for the xp that was just stored.
                                    return reply(ctx, true, "Стрит-кред: " + StreetCred.xp(player) + " опыта, уровень "
                                            + StreetCred.level(player), "");
                                })))
                        .then(Commands.literal("install")
                                .then(Commands.argument("implant", StringArgumentType.word())
                                        .executes(CyberwareCommands::install)))));
    }

    /** Сумма эдди для экранов, HUD и сообщений, как её пишет и AutofixerScreen: "€$ 12500". */
    public static String formatEddies(long amount) {
        // No digit grouping and no sign handling beyond the plain number. For example, 12500 gives
        // "€$ 12500" and -5 gives "€$ -5".
        return "\u20ac$ " + amount;
    }

    // Одиночный NPC: spawn ставит его у оператора (старый убирается), remove убирает.
    private static LiteralArgumentBuilder<CommandSourceStack> npc(String name, String title,
            Function<ServerPlayer, ? extends Entity> spawn, Predicate<MinecraftServer> remove) {
        // Builds name spawn and name remove. spawn places the NPC for the calling player, and a
        // null result becomes the failure message. remove tests the predicate against the server
        // rather than a player, so that branch also works from the console.
        return Commands.literal(name)
                .then(Commands.literal("spawn").executes(ctx -> {
                    Entity npc = spawn.apply(ctx.getSource().getPlayerOrException());
                    // at(npc) returns an empty string for null, but reply only shows this text
                    // when npc is non-null.
                    return reply(ctx, npc != null, title + " поставлен: " + at(npc), title + " не создан");
                }))
                .then(Commands.literal("remove").executes(ctx -> reply(ctx,
                        remove.test(ctx.getSource().getServer()), title + " убран", title + " не был поставлен")));
    }

    /**
     * A vehicle is a single leaf literal with no remove branch. A null from the spawn function is
     * reported to the operator as no room for that vehicle.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> vehicle(String name,
            Function<ServerPlayer, ? extends Entity> spawn) {
        return Commands.literal(name).executes(ctx -> {
            Entity car = spawn.apply(ctx.getSource().getPlayerOrException());
            return reply(ctx, car != null, name + " подана: " + at(car), "Нет места для " + name);
        });
    }

    /**
     * Resolves the shop argument with ModFoods.Shop.byId before it needs the player, so a wrong id
     * fails even from the console.
     */
    private static int spawnVendor(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String id = StringArgumentType.getString(ctx, "shop");
        ModFoods.Shop shop = ModFoods.Shop.byId(id);
        if (shop == null) {
            // The hint lists every shop id in enum declaration order, joined by commas. If the
            // operator types an unknown word w, the message names w followed by the full list in
            // parentheses.
            return reply(ctx, false, "", "Нет магазина " + id + " (" + String.join(", ",
                    Arrays.stream(ModFoods.Shop.values()).map(s -> s.id).toList()) + ")");
        }
        // FoodVendor.spawn may return null, and that is reported as a vendor that was not created.
        FoodVendor vendor = FoodVendor.spawn(ctx.getSource().getPlayerOrException(), shop);
        return reply(ctx, vendor != null, "Торговец " + shop.id + " поставлен: " + at(vendor), "Торговец не создан");
    }

    // Точка заказа — там, где стоит оператор.
    private static int addSpot(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // All three arguments are read back by name. name is a greedy string, so it must stay the
        // last argument and may contain spaces.
        String type = StringArgumentType.getString(ctx, "type");
        String gang = StringArgumentType.getString(ctx, "gang");
        // Both the type and the gang must be in their lists. One combined hint is shown for either
        // mistake, before any player lookup.
        if (!SPOT_TYPES.contains(type) || !GANGS.contains(gang)) {
            return reply(ctx, false, "", "Тип: " + String.join(", ", SPOT_TYPES) + "; банда: " + String.join(", ", GANGS));
        }
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // The spot is stored at the operator's current block position.
        Gigs.Spot spot = new Gigs.Spot(type, StringArgumentType.getString(ctx, "name"), player.blockPosition(), gang);
        Gigs.addSpot(ctx.getSource().getServer(), spot);
        // The printed number is the last index of the list after adding. For example, with 3 spots
        // already stored the message says #3, which is the number that list shows and remove
        // accepts.
        return reply(ctx, true, "Точка #" + (Gigs.spots(ctx.getSource().getServer()).size() - 1) + " добавлена: "
                + describe(spot), "");
    }

    /**
     * Prints a header with the count, then one line per spot with its index. With no spots only
     * the header with 0 is sent.
     */
    private static int listSpots(CommandContext<CommandSourceStack> ctx) {
        List<Gigs.Spot> spots = Gigs.spots(ctx.getSource().getServer());
        StringBuilder text = new StringBuilder("Точек заказов: " + spots.size());
        for (int i = 0; i < spots.size(); i++) {
            text.append("\n#").append(i).append(' ').append(describe(spots.get(i)));
        }
        return reply(ctx, true, text.toString(), "");
    }

    /**
     * The implant is looked up by name through ModItems.byName, and an unknown name fails before
     * the player is needed.
     */
    private static int install(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "implant");
        ImplantItem implant = ModItems.byName(name);
        if (implant == null) {
            return reply(ctx, false, "", "Нет импланта " + name);
        }
        Implants.InstallResult result = Implants.install(ctx.getSource().getPlayerOrException(), implant);
        // This switch expression has no default branch, so adding a constant to InstallResult
        // stops compilation here until it gets a reason text.
        String reason = switch (result) {
            case OK -> "";
            case NO_SLOT -> "нет свободного слота";
            case ALREADY_INSTALLED -> "уже установлен";
            case OVER_LIMIT -> "не хватает ёмкости";
        };
        // Only OK counts as success. Every other result is reported with its reason, for example
        // "…не установлен: уже установлен" for an implant that is already installed.
        return reply(ctx, result == Implants.InstallResult.OK, "Установлен: " + name, name + " не установлен: " + reason);
    }

    /**
     * One spot as: type, the quoted name, gang, then x y z.
     */
    private static String describe(Gigs.Spot spot) {
        return spot.type() + " \"" + spot.name() + "\" " + spot.gang() + " " + xyz(spot.pos());
    }

    /**
     * Returns an empty string for null, so callers can build a message even when spawning failed.
     */
    private static String at(Entity entity) {
        return entity == null ? "" : xyz(entity.blockPosition());
    }

    /**
     * Block coordinates separated by spaces, for example "10 64 -3".
     */
    private static String xyz(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    // Простой ответ оператору: успех или отказ; результат команды 1 или 0.
    private static int reply(CommandContext<CommandSourceStack> ctx, boolean ok, String success, String failure) {
        if (ok) {
            // The message is passed as a supplier, and the true flag lets the server also report
            // it to other operators and the log.
            ctx.getSource().sendSuccess(() -> Component.literal(success), true);
            return 1;
        }
        // A failure goes only to the source that ran the command, and the result of 0 marks the
        // command as unsuccessful.
        ctx.getSource().sendFailure(Component.literal(failure));
        return 0;
    }
}
