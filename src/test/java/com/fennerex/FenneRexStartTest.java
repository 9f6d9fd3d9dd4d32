/*
 * Starts a JVM with this test's runtime, JVM options and class path, running LoaderAgent's main on
 * the six target class names, and collects its merged output. The run passes only with exit code
 * 0, the mod's load line, exactly four lines holding the FenneRex marker and no ERROR or Exception
 * text; each target, loaded in this JVM, must then declare a method whose name contains fennerex.
 */
package com.fennerex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class FenneRexStartTest {
    private static final List<String> TARGETS = List.of(
            "tschipp.carryon.common.carry.CarryOnData",
            "net.minecraft.nbt.CompoundTag",
            "net.minecraft.network.PacketEncoder",
            "toni.packanalytics.BCCCompat",
            "com.tom.storagemod.inventory.PlatformInventoryAccess$BlockInventoryAccess",
            "com.tom.storagemod.inventory.MultiInventoryAccess$MultiChangeTracker");

    @Test
    void modLoadsAndEveryMixinAppliesToItsTarget() throws Exception {
        // The start command, with this run's agent and class path: the game stand-in loads each target.
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        // These are this JVM's own options, not program arguments, so the child starts with the
        // same agent flags.
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "net.neoforged.fml.loading.LoaderAgent"));
        command.addAll(TARGETS);
        Process game = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading to the end before waitFor keeps the child from blocking on a full output pipe.
        String output = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        assertEquals(0, game.waitFor(), output);
        assertTrue(output.contains("Don't Crash Obscura loaded"), output);
        assertEquals(4, output.lines().filter(line -> line.contains("FenneRex -   - ")).count(), output);
        assertFalse(output.contains("ERROR") || output.contains("Exception"), output);
        for (String target : TARGETS) {
            assertTrue(Arrays.stream(Class.forName(target).getDeclaredMethods())
                    .anyMatch(method -> method.getName().contains("fennerex")), target);
        }
    }
}
