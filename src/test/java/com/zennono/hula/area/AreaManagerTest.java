package com.zennono.hula.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.util.SparseArray;

import com.zennono.hula.core.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * AreaManager's lookups over the shipped area.json, as the phone log-in (country code to dialling
 * prefix) and the region picker (ids "[country,child]" to names) use them; the test locale is
 * English, so names are the "ename" ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AreaManagerTest {

    @Test
    public void countryCodeGivesDiallingPrefixAndId() {
        assertEquals("+86", AreaManager.getAp("CN"));
        // the United States and Canada share +1 but stay two areas
        assertEquals("+1", AreaManager.getAp("US"));
        assertEquals("+1", AreaManager.getAp("CA"));
        // An unknown country code gives "+00" rather than null, and its id is 0.
        assertEquals("+00", AreaManager.getAp("XX"));
        assertEquals(840, AreaManager.getId("us"));
        assertEquals(0, AreaManager.getId("XX"));
    }

    @Test
    public void regionIdsGiveChildrenAndNames() {
        SparseArray<AreaMetaData> children = AreaManager.getChildren(156);
        assertEquals("Guangdong", children.get(44).getName());
        assertFalse(AreaManager.getArray().get(392).hasChildren());
        assertEquals("China Guangdong", AreaManager.getName("[156,44]", false));
        // With true only the country's name comes back, without the child's.
        assertEquals("China", AreaManager.getName("[156,44]", true));
        // A child id the country lacks falls back to the country's name alone.
        assertEquals("China", AreaManager.getName("[156,99]", false));
        assertEquals("ID", AreaManager.getCountryCode("[360,31]"));
    }

    @Test
    public void missingIdGivesNothing() {
        // A missing parent gives an empty array, not null, so callers can loop over it without a
        // check.
        assertEquals(0, AreaManager.getChildren(999).size());
        assertNull(AreaManager.getName("[999,1]", false));
        // One id with no child is enough to look up a country code, and an unknown one gives null.
        assertNull(AreaManager.getCountryCode("[999]"));
    }
}
