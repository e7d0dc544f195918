package com.evtenia.twodoors;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandsTest {
    @Test
    void usage() throws Exception {
        try (Play play = new Play()) {
            assertTrue(play.run("/2doors").contains("chat: /2doors start | leave | join <player> | status | scenes"));
        }
    }
}
