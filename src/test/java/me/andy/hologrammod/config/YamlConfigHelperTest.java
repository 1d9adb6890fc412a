/*
 * Tests YamlConfigHelper against files in a JUnit temporary directory. Saving then loading returns
 * an equal map. Loading a missing file either copies a named bundled default or returns an empty
 * map. The typed getters convert numbers and strings, or fall back to the given default.
 */
package me.andy.hologrammod.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Covers YamlConfigHelper file loading/saving and its typed getters with fallbacks. */
class YamlConfigHelperTest {
    @TempDir
    Path dir;

    @Test
    void saveThenLoadRoundTrips() {
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("lines", List.of("a", "b"));
        inner.put("scale", 1.5);
        inner.put("shadow", true);
        inner.put("count", 7);
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("holograms", Map.of("hello", inner));
        // The folder "sub" does not exist yet, so the round trip also needs save to create it.
        File file = dir.resolve("sub/out.yml").toFile();
        YamlConfigHelper.save(file, root);
        // Map equality ignores order, but the Double, Boolean, Integer and list values must all
        // come back equal.
        assertEquals(root, YamlConfigHelper.load(file, null));
    }

    @Test
    void missingFileIsSeededFromBundledDefaultOnlyWhenNamed() {
        File seeded = dir.resolve("cfg/hologramtext.yml").toFile();
        // A missing file with a named default is created, along with its "cfg" folder, from that
        // resource.
        assertTrue(YamlConfigHelper.load(seeded, "hologramtext.yml").containsKey("holograms"));
        assertTrue(seeded.exists());

        File none = dir.resolve("none.yml").toFile();
        // With no default named, the result is an empty map and no file is written.
        assertTrue(YamlConfigHelper.load(none, null).isEmpty());
        assertFalse(none.exists());
    }

    @Test
    void typedGettersConvertOrFallBack() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("long", 3000L);
        m.put("int", 4);
        m.put("numText", " 12 ");
        m.put("bad", "xyz");
        m.put("boolText", "TRUE");
        // A Long narrows to 3000. The text " 12 " is trimmed to 12. Text that is not a number, or
        // a missing key, gives the default.
        assertEquals(3000, YamlConfigHelper.getInt(m, "long", -1));
        assertEquals(12, YamlConfigHelper.getInt(m, "numText", -1));
        assertEquals(-1, YamlConfigHelper.getInt(m, "bad", -1));
        assertEquals(-1, YamlConfigHelper.getInt(m, "missing", -1));
        assertEquals(4.0, YamlConfigHelper.getDouble(m, "int", -1));
        assertEquals(12.0, YamlConfigHelper.getDouble(m, "numText", -1));
        assertEquals(-1.0, YamlConfigHelper.getDouble(m, "bad", -1));
        // "TRUE" reads as true regardless of case, while "xyz" falls back to the default.
        assertTrue(YamlConfigHelper.getBoolean(m, "boolText", false));
        assertTrue(YamlConfigHelper.getBoolean(m, "bad", true));
        // A number read as a string gives its decimal text.
        assertEquals("4", YamlConfigHelper.getString(m, "int", "d"));
        assertEquals("d", YamlConfigHelper.getString(m, "missing", "d"));
    }
}
