package dev.ixleto.cyberware.client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/**
 * Подмена jar-файла мода. Клиент запускает этот класс отдельным
 * процессом: он дожидается завершения игры и копирует новый jar
 * поверх старого.
 */
public final class UpdateSwap {
    private UpdateSwap() {
    }

    /** args: {@code <pid> <новый jar> <целевой jar>}. */
    public static void main(String[] args) throws Exception {
        long pid = Long.parseLong(args[0]);
        Path jar = Path.of(args[1]);
        Path target = Path.of(args[2]);
        // If the process is already gone, copying starts at once. If the wait times out, that is
        // only logged and the copy is still attempted.
        ProcessHandle.of(pid).ifPresent(game -> {
            try {
                game.onExit().get(2, TimeUnit.MINUTES);
            } catch (Exception e) {
                System.out.println("Игра не закрылась за 2 минуты: " + e);
            }
        });
        // Файл может быть ещё занят — повторяем раз в секунду.
        for (int attempt = 1; attempt <= 60; attempt++) {
            try {
                Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
                System.out.println("Обновлено: " + target);
                return;
            } catch (Exception e) {
                System.out.println("Попытка " + attempt + ": " + e);
                Thread.sleep(1000);
            }
        }
    }
}
