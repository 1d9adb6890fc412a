package me.andy.hologrammod.config;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import me.andy.hologrammod.Hologrammod;

/**
 * Manages user-facing messages loaded from {@code config/messages_format.yml}.
 * <p>
 * The file contains a single map:
 * <pre>
 * messages:
 *   key: "value"
 * </pre>
 */
public final class MessagesConfig {

    private static final String FILE_NAME = "messages_format.yml";
    private static final String DEFAULT_NAME = "messages_format.yml";

    private static File yamlFile;
    private static final Map<String, String> MESSAGES = new LinkedHashMap<>();

    private MessagesConfig() {}

    /** Load {@code config/messages_format.yml}. */
    public static void load() {
        if (yamlFile == null) {
            yamlFile = Hologrammod.getConfigDir().resolve(FILE_NAME).toFile();
        }

        // Cleared before the file is read, so an exception from YamlConfigHelper.load leaves no
        // messages.
        MESSAGES.clear();

        // DEFAULT_NAME is handed to YamlConfigHelper.load, as HologramConfig does.
        Map<String, Object> raw = YamlConfigHelper.load(yamlFile, DEFAULT_NAME);
        Map<String, Object> msgs = YamlConfigHelper.getMap(raw, "messages");
        for (Map.Entry<String, Object> e : msgs.entrySet()) {
            // Null values are skipped and fall back to the missing marker. Non-string values are
            // stored through toString.
            if (e.getValue() != null) MESSAGES.put(e.getKey(), e.getValue().toString());
        }
        Hologrammod.LOGGER.info("[HologramMod] Loaded {} message(s) from {}.", MESSAGES.size(), FILE_NAME);
    }

    /**
     * Get a raw message template by key.
     * Returns an error marker string if the key is missing.
     */
    public static String getMessage(String key) {
        // The marker names the key and uses the same & colour code format as the message
        // templates.
        return MESSAGES.getOrDefault(key, "&c[Missing message: " + key + "]");
    }

    /**
     * Get a message and replace placeholders.
     * <p>
     * Pairs alternate as: {@code from, to, from, to, ...}
     */
    public static String getMessage(String key, String... pairs) {
        String msg = getMessage(key);
        // A trailing unpaired element is ignored. Pairs apply in order, so later pairs see earlier
        // results, e.g. ("<a>","x","x","y") turns "<a>" into "y".
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            msg = msg.replace(pairs[i], pairs[i + 1]);
        }
        return msg;
    }
}
