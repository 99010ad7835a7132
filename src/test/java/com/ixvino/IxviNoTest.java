/*
 * Runs the plugin end to end in a Server that loads it from plugin.yml when built and prints each
 * chat line, title, sound, bar and price tag to one buffer. Each test gets a fresh server and the
 * same scene, feeds typed lines through Server.handle, and checks the printed text. Alex spawns at
 * 0.5 0 0.5 facing +z, so his eyes at height 1.62 start on the diamond ore at block 0 1 3.
 */
package com.ixvino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the plugin, loaded by the stand-in server from plugin.yml, with the lines a person types. */
class IxviNoTest {
    /** A diamond ore straight ahead of the player, stone behind it, and a zombie beside them. */
    private static final String[] SCENE = {"setblock 0 1 3 DIAMOND_ORE", "setblock 0 1 4 STONE", "summon ZOMBIE 2.5 0 3.5"};
    /**
     * Yaw -90 turns the view to +x, so eyes at 1.5 1.62 3.5 meet the zombie one block away at 2.5
     * 0 3.5, away from the ore and stone along z.
     */
    private static final String FACE_ZOMBIE = "tp 1.5 0 3.5 -90 0";

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void startServer() throws Exception {
        server = new Server(new PrintStream(printed, true, StandardCharsets.UTF_8));
        type(SCENE);
    }

    /** Types the lines one at a time and returns what they print. */
    private String type(String... lines) {
        printed.reset();
        for (String line : lines) server.handle(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    private static boolean flipped(String printed) {
        return printed.contains("[chat] 📈 MARKET BOOST! ") || printed.contains("[chat] 📉 MARKET CRASH! ");
    }

    @Test
    void enableRegistersTheLookCommand() {
        // Any chat reply shows onEnable set an executor on the look command; without one the call
        // would throw and print an error line instead.
        assertTrue(type("/look nonsense").startsWith("[chat] Use /look start, /look stop"));
    }

    @Test
    void startNamesTheGoalAndShowsTheBossBar() {
        String out = type("/look start");
        assertTrue(out.contains("[chat] 👁 LOOK TO EARN STARTED!"));
        assertTrue(out.contains("Goal: $1,000,000"));
        assertTrue(out.contains("[boss bar] Market flip in 60s"));
    }

    @Test
    void lookingCashesInBlocksAndMobs() {
        String ore = type("/look start", "tick");
        // 0.5 2.1 3.5 is the ore block's centre in x and z, 0.1 above its top at y 2.
        assertTrue(ore.contains("[price tag] spawned at 0.5 2.1 3.5: $25,000"));
        assertTrue(ore.contains("[sound] BLOCK_STONE_BREAK"));
        assertTrue(ore.contains("[action bar] $25,000 ░░░░░░░░░░ $1,000,000 | Diamond Ore $25,000"));
        // The ore no longer stops the ray on the next tick, so the stone behind it pays $5 and the
        // same tag moves there rather than a new one spawning.
        String stone = type("tick");
        assertTrue(stone.contains("[price tag] moved to 0.5 2.1 4.5\n[price tag] text $5"));
        assertTrue(stone.contains("[action bar] $25,005 "));
        // Three ticks on the zombie pay $200 once (25,005 + 200 = 25,205); a mob gives no break
        // sound and keeps the tag, set 0.4 above its 1.8 height.
        String zombie = type(FACE_ZOMBIE, "tick 3");
        assertTrue(zombie.contains("[price tag] moved to 2.5 2.2 3.5\n[price tag] text $200"));
        assertTrue(zombie.contains("[action bar] $25,205 ░░░░░░░░░░ $1,000,000 | Zombie $200"));
        assertFalse(zombie.contains("BLOCK_STONE_BREAK"));
        assertFalse(zombie.contains("removed"));
    }

    @Test
    void marketFlipsEvery1200Ticks() {
        // The countdown is in seconds of 20 ticks, so 1199 ticks pass both 30s and 1s left without
        // a flip, which comes on the 1200th.
        String waiting = type("/look start", "tick 1199");
        assertTrue(waiting.contains("[boss bar] Market flip in 30s"));
        assertTrue(waiting.contains("[boss bar] Market flip in 1s"));
        assertFalse(flipped(waiting));
        String flip = type("tick");
        assertTrue(flipped(flip));
        assertTrue(flip.contains("[title] "));
        assertTrue(flip.contains("[boss bar] Market flip in 60s | "));
    }

    @Test
    void skipFlipsAtOnce() {
        assertEquals("[chat] Start the challenge first.\n", type("/look skip"));
        String out = type("/look start", "/look skip");
        assertTrue(flipped(out));
        assertTrue(out.contains("[chat] Market flip skipped ahead."));
    }

    @Test
    void marketQueuesANaturalBlockForOneFlip() {
        assertEquals("[chat] Start the challenge first.\n", type("/look market diamond ore"));
        type("/look start");
        assertEquals("[chat] Usage: /look market <block>\n", type("/look market"));
        assertEquals("[chat] Not a valid natural Overworld block: diamond_block\n", type("/look market diamond_block"));
        assertEquals("[chat] Diamond Ore is queued for the next market flip.\n", type("/look market diamond ore"));
        assertTrue(type("/look skip").matches("(?s).*MARKET (BOOST|CRASH)! Diamond Ore .*"));
        // Five random flips after it all landing on the queued block would be a one in 450 million chance.
        String later = type("/look skip", "/look skip", "/look skip", "/look skip", "/look skip");
        assertTrue(later.lines().filter(l -> l.contains("MARKET") && l.contains("Diamond Ore")).count() < 5);
    }

    @Test
    void thresholdShowsAndSetsTheGoal() {
        assertEquals("[chat] Current threshold: $1,000,000\n", type("/look threshold"));
        assertEquals("[chat] Threshold set to $500.\n", type("/look threshold 500"));
        assertEquals("[chat] Current threshold: $500\n", type("/look threshold"));
        assertEquals("[chat] Threshold must be a positive number.\n", type("/look threshold 0"));
        // A fractional amount gets the usage line, not the positive-number error.
        assertEquals("[chat] Usage: /look threshold <amount>\n", type("/look threshold 1.5"));
    }

    @Test
    void reachingTheGoalWins() {
        // With a $1,000 goal, Alex's first look at the $25,000 ore wins at once; Bo joins facing
        // +z toward the gold ore at 4 1 3 and is handled second.
        String out = type("/look threshold 1000", "setblock 4 1 3 GOLD_ORE", "join Bo 4.5 0 0.5 0 0", "/look start", "tick");
        assertTrue(out.contains("[chat] ★ Alex REACHED $1,000! ★"));
        // Bo, handled after Alex in the same tick, cashes in nothing once the run is won.
        assertFalse(out.contains("[Bo sound] ENTITY_EXPERIENCE_ORB_PICKUP"));
        assertTrue(out.contains("[title] $1,000! CHALLENGE COMPLETE!"));
        assertTrue(out.contains("[sound] UI_TOAST_CHALLENGE_COMPLETE"));
        assertEquals("", type("tick 5"));
    }

    @Test
    void stopEndsTheRun() {
        type("/look start", FACE_ZOMBIE, "tick");
        String out = type("/look stop");
        // Only the zombie was seen, since the teleport came before the first tick, so the balance
        // is $200.
        assertTrue(out.contains("[chat] Look to Earn stopped. Final balance: $200."));
        assertTrue(out.contains("[price tag] removed"));
        assertTrue(out.contains("[action bar] \n"));
        assertEquals("", type("tick 5"));
    }

    @Test
    void resetZeroesTheBalanceAndTheRunGoesOn() {
        type("/look start", "tick");
        String out = type("/look reset", "tick");
        assertTrue(out.contains("[chat] Look to Earn reset back to $0."));
        // The ore was cashed in before the reset, so the next tick sees only the stone and the
        // balance restarts at $5.
        assertTrue(out.contains("[action bar] $5 ░░░░░░░░░░ $1,000,000 | Stone $5"));
    }

    @Test
    void serverStopDisablesThePlugin() {
        type("/look start", FACE_ZOMBIE, "tick");
        String out = type("stop");
        assertTrue(out.contains("[boss bar] hidden"));
        assertTrue(out.contains("[price tag] removed"));
        assertEquals("", type("tick 5"));
    }

    @Test
    void aTargetStaredAtPaysOnceAndAgainAfterLookingAway() {
        type("/look start", FACE_ZOMBIE);
        assertEquals(1, type("tick 5").lines().filter(l -> l.equals("[sound] ENTITY_EXPERIENCE_ORB_PICKUP")).count());
        // Pitch -90 looks straight up at empty air, which drops the tag; facing the zombie again
        // pays another $200, reaching $400.
        String back = type("tp 1.5 0 3.5 0 -90", "tick", FACE_ZOMBIE, "tick");
        assertTrue(back.contains("[price tag] removed"));
        assertTrue(back.contains("[action bar] $400 "));
    }

    @Test
    void marketBlockPaysMoreWhenBoostedAndTakesMoneyWhenCrashed() {
        boolean boosted = false, crashed = false;
        // Groups: 1 the balance, 2 the minus sign of the stone's price, 3 its size, 4 the market
        // arrow.
        Pattern stone = Pattern.compile("\\[action bar] \\$(\\d+) .*\\| Stone (-?)\\$(\\d+) ([▲▼])\n");
        type("/look start");
        // Each skip picks boost or crash at random, so up to 50 rounds run until both have been
        // seen.
        for (int i = 0; i < 50 && !(boosted && crashed); i++) {
            // Dirt goes in front and stone behind, the balance is zeroed and the next flip forced
            // onto stone; the first tick pays for the dirt, the second for the stone.
            type("setblock 0 1 3 DIRT", "setblock 0 1 4 STONE", "/look reset", "/look market stone", "/look skip");
            Matcher paid = stone.matcher(type("tick", "tick"));
            assertTrue(paid.find());
            if (paid.group(4).equals("▲")) {
                boosted = true;
                assertTrue(Integer.parseInt(paid.group(3)) > 5);
                // Dirt pays $1 here, so a boosted stone leaves the balance one above its price.
                assertEquals(1 + Integer.parseInt(paid.group(3)), Integer.parseInt(paid.group(1)));
            } else {
                crashed = true;
                assertEquals("-", paid.group(2));
                // A crashed stone shows a negative price and leaves the balance at 0 after the $1
                // dirt.
                assertEquals("0", paid.group(1));
            }
        }
        assertTrue(boosted && crashed);
    }
}
