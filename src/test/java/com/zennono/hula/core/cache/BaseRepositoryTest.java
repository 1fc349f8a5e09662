package com.zennono.hula.core.cache;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * When the cache asks the server again: a missing item at once, a cached one only once it has
 * gone EXPIRE without a check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseRepositoryTest {

    /** Keeps names by id; each fetch stores "name" + id and is counted. */
    private static class NameRepository extends BaseRepository<Integer, String> {
        final Map<Integer, String> store = new HashMap<>();
        final List<Integer> fetched = new ArrayList<>();

        @Override
        public boolean exists(Integer key) {
            return store.containsKey(key);
        }

        @Override
        public String get(Integer key) {
            return store.get(key);
        }

        @Override
        public void put(String item) {
        }

        @Override
        public void update(CacheItemListener<String> listener, Integer key) {
            fetched.add(key);
            store.put(key, "name" + key);
            if (listener != null) {
                listener.onItemUpdated(store.get(key));
            }
        }

        @Override
        public void update(CacheListListener listener, Collection<Integer> keys) {
            for (Integer key : keys) {
                // The cast picks the single-item overload, since a bare null would fit both
                // listener types.
                update((CacheItemListener<String>) null, key);
            }
            if (listener != null) {
                listener.onListUpdated(true);
            }
        }
    }

    @Test
    public void checkFetchesMissingItemsAndCachedOnesOnlyAfterExpiry() {
        NameRepository repository = new NameRepository();
        List<String> answers = new ArrayList<>();

        // The first check fetches the missing item; the second answers from the cache, so two
        // answers but one fetch, and the second answer is "name1".
        repository.check(answers::add, 1);
        repository.check(answers::add, 1);
        assertEquals(1, repository.fetched.size());
        assertEquals(2, answers.size());
        assertEquals("name1", answers.get(1));

        // One millisecond short of EXPIRE the item is still current; reaching EXPIRE exactly makes
        // it stale, so the bound counts as expired.
        ShadowSystemClock.advanceBy(Duration.ofMillis(BaseRepository.EXPIRE - 1));
        repository.check(1);
        assertEquals(1, repository.fetched.size());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        repository.check(1);
        assertEquals(2, repository.fetched.size());

        // An item cached before this run (never checked yet) is fetched on its first check.
        repository.store.put(2, "old");
        repository.check(2);
        assertEquals("name2", repository.get(2));
    }

    @Test
    public void checkListFetchesOnlyStaleIdsOnceAndSaysTrueWhenAllAreCurrent() {
        NameRepository repository = new NameRepository();
        repository.check(1);
        List<Boolean> answers = new ArrayList<>();

        repository.checkList(answers::add, 1, 2, 2, 3);
        // 1 was fetched by the check above and is current, so checkList fetches only 2 and 3, and
        // 2 only once though it is listed twice.
        assertEquals(List.of(1, 2, 3), repository.fetched);
        repository.checkList(answers::add, 1, 2, 3);
        assertEquals(3, repository.fetched.size());
        // Both calls answer true: the first once its fetches finish, the second at once, with
        // nothing stale.
        assertEquals(List.of(true, true), answers);
    }
}
