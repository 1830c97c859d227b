/*
 * Runs each feature end to end through TestServer: a test starts a server in a fresh folder, with
 * or without Vault and with a config.yml body, feeds it console lines and compares everything
 * printed with the expected text. Player messages print behind the player's name in brackets, and
 * the console's own lines report block types, positions, balances and whether an action was
 * cancelled. State carries from line to line on the same server, so the order of the lines is part
 * of each test.
 */
package net.obdatra.netherchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertLinesMatch;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the plugin, run through the stand-in server's console as a
 * player or admin would run it.
 */
class NetherChestPluginTest {

    /**
     * Each test gets its own folder, and tests that start several servers use subfolders so their
     * configs and player data stay apart.
     */
    @TempDir
    Path folder;

    @Test
    void encBuildsTheRoomTakesThePlayerInAndBackToTheSpotTheyLeft() throws Exception {
        TestServer server = new TestServer(folder, true, "");
        // Positions print floored, so Alice's start of 20.5 70 -2.5 comes back as 20 70 -3. With
        // the empty config the first room starts at x 0 and its corners 0 64 0 and 29 78 29 are
        // smooth stone. Bob lands at 4015 where Alice landed at 15, so rooms are 4000 apart along
        // x.
        assertEquals("""
                teleported
                [Alice] Teleported to your personal vault.
                Alice is in netherchest_world at 15 65 15
                SMOOTH_STONE
                SMOOTH_STONE
                DEEPSLATE_TILES
                TORCH
                [Alice] Welcome back!
                Alice is in world at 20 70 -3
                [Bob] Teleported to your personal vault.
                Bob is in netherchest_world at 4015 65 15
                """, server.run("join Alice", "tp Alice world 20.5 70 -2.5", "cmd Alice enc", "where Alice",
                "block netherchest_world 0 64 0", "block netherchest_world 29 78 29",
                "block netherchest_world 0 70 10", "block netherchest_world 3 65 3",
                "cmd Alice egamersnetherchest", "where Alice", "join Bob", "cmd Bob enc", "where Bob"));
    }

    @Test
    void sneakRightClickOnAnEnderChestTogglesTheVault() throws Exception {
        TestServer server = new TestServer(folder, true, "");
        // Neither the plain click on the ender chest nor the sneaking click on stone prints
        // anything. A sneaking click on any ender chest toggles the vault, even one placed inside
        // the vault.
        assertEquals("""
                place done
                place done
                Alice is in world at 0 64 0
                [Alice] Teleported to your personal vault.
                place done
                [Alice] Welcome back!
                Alice is in world at 0 64 0
                """, server.run("join Alice", "place Alice ENDER_CHEST 2 64 0", "place Alice STONE 3 64 0",
                "click Alice 2 64 0", "sneak Alice on", "click Alice 3 64 0", "where Alice",
                "click Alice 2 64 0", "place Alice ENDER_CHEST 5 65 5", "click Alice 5 65 5", "where Alice"));
    }

    @Test
    void combatBarsEntryWithTheSecondsThatRemain() throws Exception {
        TestServer server = new TestServer(folder, true, "combat-seconds: 100");
        // The pattern accepts 99 or 100 seconds left, since time passes before each command runs.
        String refused = " You cannot enter your vault while in combat! \\((99|100)s remaining\\)";
        // The hit tags both Alice and Bob, the shot tags Carol as the shooter, and plain damage
        // tags Erin, while Frank fought no one. Dave never runs the command.
        assertLinesMatch(List.of("\\[Alice\\]" + refused, "\\[Bob\\]" + refused,
                "\\[Carol\\]" + refused, "\\[Erin\\]" + refused, "[Frank] Teleported to your personal vault."),
                server.run("join Alice", "join Bob", "join Carol", "join Dave", "join Erin", "join Frank",
                        "hit Alice Bob", "shoot Carol Dave", "hurt Erin", "cmd Alice enc", "cmd Bob enc",
                        "cmd Carol enc", "cmd Erin enc", "cmd Frank enc").lines().toList());
    }

    @Test
    void upgradeGrowsTheRoomOnceForItsCost() throws Exception {
        TestServer server = new TestServer(folder, true, "");
        // 6000 less the 5000 price leaves 1000, and the repeated purchase costs nothing. The wall
        // moves from x 29 to x 37 and the ceiling from y 78 to y 82, and the old wall and ceiling
        // turn to air.
        assertEquals("""
                [Alice] Purchased for $5,000.00! Your vault has grown by 25%.
                Alice has $1,000.00
                DEEPSLATE_TILES
                SMOOTH_STONE
                AIR
                AIR
                [Alice] You have already purchased the vault size upgrade.
                Alice has $1,000.00
                """, server.run("join Alice", "money Alice 6000", "cmd Alice enc upgrade", "balance Alice",
                "block netherchest_world 37 80 10", "block netherchest_world 10 82 10",
                "block netherchest_world 29 70 10", "block netherchest_world 10 78 10",
                "cmd Alice enc upgrade", "balance Alice"));
    }

    @Test
    void upgradeRefusalsLeaveMoneyAndRoomAsTheyWere() throws Exception {
        // These lines are reused, and each refusal below runs on its own server in its own
        // subfolder.
        String[] buy = {"join Alice", "money Alice 6000", "cmd Alice enc upgrade", "balance Alice"};
        assertEquals("""
                [Alice] Vault upgrades are currently disabled.
                Alice has $6,000.00
                """, new TestServer(folder.resolve("disabled"), true, "upgrade-enabled: false").run(buy));
        assertEquals("""
                [Alice] The upgrade shop is unavailable right now (no economy plugin found).
                """, new TestServer(folder.resolve("novault"), false, "").run("join Alice", "cmd Alice enc upgrade"));
        assertEquals("""
                [Alice] You need $5,000.00 to purchase the vault size upgrade.
                Alice has $100.00
                """, new TestServer(folder.resolve("poor"), true, "").run(
                        "join Alice", "money Alice 100", "cmd Alice enc upgrade", "balance Alice"));
        // The upgraded wall would reach x 37, past a spacing of 35, so the purchase is refused and
        // the money stays. x 29 is still wall and x 34 is still air.
        TestServer small = new TestServer(folder.resolve("small"), true, "room-spacing: 35");
        assertEquals("""
                [Alice] Your vault's plot isn't large enough to support this upgrade. Contact an admin.
                Alice has $6,000.00
                DEEPSLATE_TILES
                AIR
                """, small.run(buy[0], buy[1], buy[2], buy[3],
                        "block netherchest_world 29 70 10", "block netherchest_world 34 70 10"));
    }

    @Test
    void helpListsTheCommandsTheShortcutAndTheUpgradePrice() throws Exception {
        TestServer server = new TestServer(folder, true, "");
        // Alice joins as an operator, so the admin line closes the help, and the price shown is
        // the default.
        assertEquals("""
                [Alice] ----- obdaTraNetherChest -----
                [Alice] /enc - Teleport to your personal vault, or back if you're already inside.
                [Alice] Shift + right-click an ender chest - Same as /enc: teleport to your vault, or back if you're already inside.
                [Alice] /enc upgrade - Pay $5,000.00 to grow your vault's size by 25%.
                [Alice] /enc help - Show this message.
                [Alice] (You have admin access: you may build in and teleport into any player's vault.)
                """, server.run("join Alice op", "cmd Alice enc help"));
        assertFalse(server.run("join Bob", "cmd Bob enc help").contains("admin access"));
        String disabled = new TestServer(folder.resolve("disabled"), true, "upgrade-enabled: false")
                .run("join Alice", "cmd Alice enc help");
        // Turning upgrades off drops only the upgrade line.
        assertTrue(disabled.contains("/enc help") && !disabled.contains("/enc upgrade"));
    }

    @Test
    void roomsAreProtectedFromOthersTheirShellAndExplosions() throws Exception {
        TestServer server = new TestServer(folder, true, "");
        // Bob is refused teleporting, breaking and placing in Alice's room, and Alice may break
        // her own stone but not the shell at 0 64 0. Carol, an operator, may enter, build and
        // break the wall at 0 70 5. Explosions in the vault world destroy nothing, but Dave's
        // explosion in world takes his stone.
        assertEquals("""
                [Alice] Teleported to your personal vault.
                place done
                teleport cancelled
                [Bob] Teleported to your personal vault.
                break cancelled
                place cancelled
                break done
                break cancelled
                teleported
                place done
                break done
                explosion destroyed 0 blocks
                explosion destroyed 0 blocks
                place done
                explosion destroyed 1 blocks
                """, server.run("join Alice", "join Bob", "join Carol op", "join Dave",
                "cmd Alice enc", "place Alice STONE 10 65 10",
                "tp Bob netherchest_world 12 65 12", "cmd Bob enc", "break Bob 10 65 10", "place Bob STONE 11 65 11",
                "break Alice 10 65 10", "break Alice 0 64 0",
                "tp Carol netherchest_world 12 65 12", "place Carol STONE 11 65 11", "break Carol 0 70 5",
                "explode Alice entity", "explode Alice block",
                "place Dave STONE 1 64 0", "explode Dave entity"));
    }

    @Test
    void roomsReturnSpotsAndPurchasesOutlastAReload() throws Exception {
        TestServer server = new TestServer(folder, true, "");
        // After the reload the upgraded walls at y 80 and x 37 remain and the purchase still
        // counts. Leaving returns Alice to 20 70 20.
        assertEquals("""
                [Alice] Purchased for $5,000.00! Your vault has grown by 25%.
                teleported
                [Alice] Teleported to your personal vault.
                DEEPSLATE_TILES
                DEEPSLATE_TILES
                [Alice] You have already purchased the vault size upgrade.
                [Alice] Welcome back!
                Alice is in world at 20 70 20
                """, server.run("join Alice", "money Alice 6000", "cmd Alice enc upgrade",
                "tp Alice world 20 70 20", "cmd Alice enc", "reload",
                "block netherchest_world 0 80 0", "block netherchest_world 37 70 10",
                "cmd Alice enc upgrade", "cmd Alice enc", "where Alice"));
    }

    @Test
    void roomsFromBeforeStoredBoundsAreBackfilledOnEnable() throws Exception {
        Path dataFolder = Files.createDirectories(folder.resolve("plugins/obdaTraNetherChest"));
        // This player data has no room bounds: one player holds room 2, which is marked built, and
        // next-index is 3.
        Files.writeString(dataFolder.resolve("playerdata.yml"), """
                next-index: 3
                players:
                  10920508-d5d8-3eed-93d2-92f193afe7d7:
                    room-index: 2
                built-rooms:
                  2: true
                """);
        TestServer server = new TestServer(folder, true, "room-spacing: 100");
        // The torch at 203 65 3 is found before anyone joins, so room 2 was built on enable. With
        // spacing 100 Alice lands at 215, so room 2 is hers, and Bob takes index 3 at 315.
        assertEquals("""
                TORCH
                [Alice] Teleported to your personal vault.
                Alice is in netherchest_world at 215 65 15
                [Bob] Teleported to your personal vault.
                Bob is in netherchest_world at 315 65 15
                """, server.run("block netherchest_world 203 65 3", "join Alice", "cmd Alice enc", "where Alice",
                "join Bob", "cmd Bob enc", "where Bob"));
    }

    @Test
    void encAtTheServerConsoleIsForPlayersOnly() throws Exception {
        assertEquals("[console] This command can only be used by players.\n",
                new TestServer(folder, true, "").run("console enc"));
    }
}
