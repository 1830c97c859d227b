package net.obdatra.netherchest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import stubserver.Console;

/**
 * Starts the plugin on the stand-in server as the console does, in the given
 * folder, with or without Vault and with the given config.yml, and runs
 * console lines on it.
 */
final class TestServer {

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Console console;

    TestServer(Path folder, boolean vault, String config) throws Exception {
        Path dataFolder = folder.resolve("plugins/obdaTraNetherChest");
        Files.createDirectories(dataFolder);
        // Written before the console starts, so the plugin reads it on enable.
        Files.writeString(dataFolder.resolve("config.yml"), config);
        // Autoflush, so everything printed is in the buffer when run reads it.
        this.console = new Console(folder.toFile(), vault, new PrintStream(output, true));
    }

    /** Runs the console lines and returns what they printed. */
    String run(String... lines) throws Exception {
        // Each call returns only its own lines, even when the server is reused.
        output.reset();
        for (String line : lines) {
            console.handle(line);
        }
        return output.toString();
    }
}
