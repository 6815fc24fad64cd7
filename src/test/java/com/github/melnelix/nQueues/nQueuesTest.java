/*
 * Tests the queue plug-in end to end by feeding "SENDER COMMAND" lines to the stub Server and
 * checking what is printed. Before each test, config.yml is deleted, stdout is redirected to a
 * buffer and a new Server is built, which enables the plug-in and writes the default config again.
 * run() clears the buffer before its lines, so each assertion sees only that call's output. A
 * player exists from the first line that names them, and "console" is the sender the permission
 * checks let through.
 */
package com.github.melnelix.nQueues;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class nQueuesTest {
    /**
     * Relative to the working directory, and the same file the stub server's data folder
     * "plugins/<name>" resolves to.
     */
    private final Path config = Path.of("plugins/nQueues/config.yml");
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        // Deleting before the Server is built makes onEnable write the default again, so the
        // config that reloadMakesNextStartRunNewCommands writes does not leak into other tests.
        Files.deleteIfExists(config);
        // The stub prints with System.out.println, so swapping System.out here routes every
        // message into the buffer; autoflush keeps it current.
        System.setOut(new PrintStream(out, true));
        server = new Server();
    }

    private String run(String... lines) {
        // Without the reset, earlier lines' output would also be returned and equality checks
        // would fail.
        out.reset();
        for (String line : lines) {
            server.run(line);
        }
        return out.toString();
    }

    @Test
    void enableWritesDefaultConfigAndDisableRunsAtEndOfInput() throws Exception {
        assertTrue(Files.readString(config).contains("- give %p% diamond"));
        List<String> logged = new ArrayList<>();
        Logger logger = Logger.getLogger("nQueues");
        // ArrayList.add always returns true, so the filter records each message and still lets it
        // be logged.
        logger.setFilter(record -> logged.add(record.getMessage()));
        // With empty input, main's read loop ends at once and it goes straight to onDisable on the
        // second plug-in instance it built, so only that pair of messages is logged.
        System.setIn(new ByteArrayInputStream(new byte[0]));
        Server.main(new String[0]);
        logger.setFilter(null);
        assertEquals(List.of("onEnable has been invoked!", "onDisable has been invoked!"), logged);
    }

    @Test
    void readyOpensQueueAndBroadcasts() {
        // Alice's qjoin before any queue only makes her a known player, which is what puts her
        // among the broadcast recipients.
        String printed = run("alice qjoin", "console qready 2 Race");
        assertTrue(printed.contains("[console] Initiating new queue with size 2"));
        assertTrue(printed.contains("[alice] \u00A7aThe first \u00A7c2\u00A7a players will be selected!"));
    }

    @Test
    void readyRules() {
        assertEquals("[alice] You do not have permission to create a queue!\n", run("alice qready 2 Race"));
        // The title must be one word: three arguments give the usage reply.
        assertEquals("[console] Command usage is /qready <size> <title>\n", run("console qready 2 Big Race"));
        // Both "two" and "-1" are refused, and no queue exists afterwards, as bob's join shows.
        assertEquals("[console] Invalid size value!\n[console] Invalid size value!\n[bob] A queue has not been initiated.\n", run("console qready two Race", "console qready -1 Race", "bob qjoin"));
        // After op, alice passes every permission check, because the stub player's hasPermission
        // returns op.
        run("console op alice", "alice qready 1 Race", "bob qjoin");
        assertTrue(run("console qready 5 Other", "carol qjoin").contains("initiated, use /qreset to reset!\n[carol] You did not join in time"));
    }

    @Test
    void joinGivesPositionThenWaitlistPosition() {
        run("console qready 1 Race");
        assertTrue(run("alice qjoin").contains("[alice] You have joined! Position: (1)"));
        // With size 1, alice holds the only place, bob is waitlist 1 and carol waitlist 2.
        assertTrue(run("bob qjoin", "carol qjoin").contains("[carol] Position in waitlist: (2)"));
    }

    @Test
    void joinRules() {
        assertEquals("[console] This command can only be run by a player.\n", run("console qjoin"));
        run("console qready 2 Race", "alice qjoin", "bob qjoin");
        // A repeat join reports the existing position (2) rather than adding bob again.
        assertEquals("[bob] You are already in the queue (2)\n", run("bob qjoin"));
    }

    @Test
    void quittingOrKickedPlayersLoseTheirPlace() {
        // The quit and kick events reach the plug-in before the server drops the players, so carol
        // and dave take the two places.
        run("console qready 2 Race", "alice qjoin", "bob qjoin", "carol qjoin", "dave qjoin", "bob quit", "console kick alice");
        String printed = run("console qstart");
        assertTrue(printed.contains("[carol] YOU WERE SELECTED FOR Race\nconsole ran: give carol diamond\n[dave] YOU WERE SELECTED"));
        assertFalse(printed.contains("alice") || printed.contains("bob"));
    }

    @Test
    void startSelectsFirstPlayersAndRunsCommandsForEach() {
        run("console qready 2 Race", "alice qjoin", "bob qjoin", "carol qjoin");
        String printed = run("console qstart");
        assertTrue(printed.contains("[carol] Sorry, you were not selected for Race"));
        // Selection follows join order, and each selected player's message is followed at once by
        // that player's config commands, run by the console with %p% replaced.
        assertTrue(printed.contains("[alice] YOU WERE SELECTED FOR Race\nconsole ran: give alice diamond\n[bob] YOU WERE SELECTED FOR Race\nconsole ran: give bob diamond\n"));
        assertFalse(printed.contains("give carol"));
        assertTrue(printed.endsWith("[console] \u00A7aPlayer selection complete for \u00A7cRace\n"));
    }

    @Test
    void startAndResetRules() {
        assertEquals("[console] Queue not readied!\n", run("console qstart"));
        run("console qready 1 Race", "alice qjoin");
        assertEquals("[alice] You do not have permission to start from this queue!\n", run("alice qstart"));
        assertEquals("[alice] You do not have permission to reset queues!\n", run("alice qreset"));
    }

    @Test
    void resetDropsQueueSilently() {
        run("console qready 1 Race", "alice qjoin");
        assertEquals("[alice] A queue has not been initiated.\n", run("console qreset", "alice qjoin"));
    }

    @Test
    void reloadMakesNextStartRunNewCommands() throws Exception {
        // Written after the default was saved, so it only takes effect once qreload rereads it;
        // the second line shows every %p% in a line is replaced.
        Files.writeString(config, "commands:\n  - tp %p% spawn\n  - say %p% %p%\n");
        // A non-operator's qreload gets the same reply as qreset.
        assertEquals("[alice] You do not have permission to reset queues!\n", run("alice qreload"));
        assertEquals("[console] Configurations reloaded!\n", run("console qreload"));
        run("console qready 1 Race", "alice qjoin");
        assertTrue(run("console qstart").contains("console ran: tp alice spawn\nconsole ran: say alice alice\n"));
    }
}
