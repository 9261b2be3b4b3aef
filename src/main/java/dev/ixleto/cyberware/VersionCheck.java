/*
 * Runs a strict client-to-server version check during the configuration phase of each connection,
 * so a mismatch ends in a readable kick screen rather than a failure later on. init registers the
 * payload type in both directions and hooks the configure event, which queues a task that sends
 * the server's VERSION to the client. The global receiver then compares the client's reply and
 * either completes the same TASK, letting login go on, or disconnects the client. mismatch builds
 * the kick text for both failure paths. init must run before any client connects.
 */
package dev.ixleto.cyberware;

import dev.ixleto.cyberware.network.VersionPayload;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ConfigurationTask;

/**
 * Строгое сравнение версии клиент↔сервер. Сверка идёт в конфигурационной фазе
 * подключения, поэтому несовпадение версий кончается понятным кик-экраном.
 *
 * <p>Сравнивается версия мода из метаданных FabricLoader ("cyberware").
 */
public final class VersionCheck {

	/**
	 * The mod's friendly version string from the loader metadata, or "?" when no container exists
	 * for Cyberware.MOD_ID.
	 */
	public static final String VERSION;
	/** Сайт мода - в сообщении о кике, как запасной способ обновиться. */
	public static final String SITE = "https://mod-site.example";

	static {
		VERSION = FabricLoader.getInstance().getModContainer(Cyberware.MOD_ID)
				.map(c -> c.getMetadata().getVersion().getFriendlyString())
				.orElse("?");
	}

	/** Тип нашей конфигурационной задачи. */
	private static final ConfigurationTask.Type TASK = new ConfigurationTask.Type("cyberware:version");

	private VersionCheck() {
	}

	public static void init() {
		// Both directions are registered because the same payload type goes out from the server
		// and comes back from the client with the client's version.
		PayloadTypeRegistry.clientboundConfiguration().register(VersionPayload.TYPE, VersionPayload.CODEC);
		PayloadTypeRegistry.serverboundConfiguration().register(VersionPayload.TYPE, VersionPayload.CODEC);

		// Клиент, не умеющий принимать пакет версии, сразу отключается с кик-сообщением;
		// остальным отправляется версия сервера, и задача ждёт ответа клиента.
		ServerConfigurationConnectionEvents.CONFIGURE.register((handler, server) -> {
			// canSend is false when the client declared no receiver for this payload, as with a
			// build lacking this check; mismatch(null) then shows the placeholder instead of a
			// version.
			if (!ServerConfigurationNetworking.canSend(handler, VersionPayload.TYPE)) {
				handler.disconnect(mismatch(null));
				return;
			}
			// While this task is pending, the configuration phase waits until completeTask is
			// called with the same TASK type.
			handler.addTask(new ConfigurationTask() {
				@Override
				public void start(Consumer<Packet<?>> connection) {
					connection.accept(ServerConfigurationNetworking.createClientboundPacket(
							new VersionPayload(VERSION)));
				}

				@Override
				public Type type() {
					return TASK;
				}
			});
		});

		ServerConfigurationNetworking.registerGlobalReceiver(VersionPayload.TYPE,
				(payload, context) -> {
					// Exact string equality: "1.2" and "1.2.0" count as different versions and
					// cause a kick.
					if (payload.version().equals(VERSION)) {
						context.packetListener().completeTask(TASK);
					} else {
						Cyberware.LOGGER.info("Cyberware: клиент с версией {} (на сервере {}) отключён",
								payload.version(), VERSION);
						context.packetListener().disconnect(mismatch(payload.version()));
					}
				});
	}

	/** Кик-сообщение простыми словами + куда идти за обновлением. */
	private static Component mismatch(String clientVersion) {
		MutableComponent text = Component.literal("Cyberware: версия мода не совпадает с сервером\n\n")
				.withStyle(ChatFormatting.YELLOW);
		text.append(Component.literal("У тебя: ").withStyle(ChatFormatting.GRAY));
		// A null clientVersion means the client could not even receive the payload, so a
		// placeholder replaces the version.
		text.append(Component.literal((clientVersion == null ? "старая сборка" : clientVersion) + "\n")
				.withStyle(ChatFormatting.WHITE));
		text.append(Component.literal("На сервере: ").withStyle(ChatFormatting.GRAY));
		text.append(Component.literal(VERSION + "\n\n").withStyle(ChatFormatting.WHITE));
		text.append(Component.literal("Мод сам качает обновление при запуске - просто перезапусти игру.\n")
				.withStyle(ChatFormatting.GRAY));
		text.append(Component.literal("Не помогло - скачай вручную: ").withStyle(ChatFormatting.GRAY));
		text.append(Component.literal(SITE).withStyle(ChatFormatting.AQUA));
		return text;
	}
}
