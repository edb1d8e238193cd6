/*
 * Checks UuidFetcher's offline uuids, which it computes from the name alone, and which values it
 * counts as not resolved.
 */
package mc.cytabex.hu.fetcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mc.cytabex.hu.createconf.CacheConf;

import org.junit.jupiter.api.Test;

class UuidFetcherTest {

    private final UuidFetcher fetcher = new UuidFetcher(false);

    @Test
    void offlineUuidFollowsTheName() {
        // Version 3 uuids of "OfflinePlayer:<name>", as offline-mode servers give them.
        assertEquals("10920508-d5d8-3eed-93d2-92f193afe7d7", fetcher.getOfflineUuid("Alice"));
        assertEquals("5627dd98-e6be-3c21-b8a8-e92344183641", fetcher.getOfflineUuid("Steve"));
    }

    @Test
    void unknownAndNullAreUnresolved() {
        // This is set here because isUnresolved treats this shared text as the unresolved marker,
        // as the second assertion shows.
        CacheConf.UNKNOWN = "Unknown";

        assertTrue(fetcher.isUnresolved(null));
        assertTrue(fetcher.isUnresolved("Unknown"));
        // A real uuid, here the offline one for Alice, counts as resolved.
        assertFalse(fetcher.isUnresolved("10920508-d5d8-3eed-93d2-92f193afe7d7"));
    }
}
