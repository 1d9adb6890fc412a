// Stand-in for Minecraft's Identifier; written for hologrammod's test host, not the game's code.
package net.minecraft.resources;

/**
 * A namespaced id such as {@code minecraft:stone}; a bare path gets the {@code minecraft} namespace.
 */
public final class Identifier implements Comparable<Identifier> {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        Identifier id = tryBuild(namespace, path);
        if (id == null) throw new IllegalArgumentException("Non [a-z0-9_.-] character in id: " + namespace + ":" + path);
        return id;
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    public static Identifier parse(String id) {
        Identifier parsed = tryParse(id);
        if (parsed == null) throw new IllegalArgumentException("Invalid id: " + id);
        return parsed;
    }

    /** Null when the text is no valid id. */
    public static Identifier tryParse(String id) {
        if (id == null) return null;
        int colon = id.indexOf(':');
        return colon < 0 ? tryBuild(DEFAULT_NAMESPACE, id) : tryBuild(id.substring(0, colon), id.substring(colon + 1));
    }

    private static Identifier tryBuild(String namespace, String path) {
        if (namespace.isEmpty()) namespace = DEFAULT_NAMESPACE;
        if (path.isEmpty() || !namespace.chars().allMatch(c -> isValid((char) c, false))
                || !path.chars().allMatch(c -> isValid((char) c, true))) return null;
        return new Identifier(namespace, path);
    }

    private static boolean isValid(char c, boolean slashAllowed) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.'
                || slashAllowed && c == '/';
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    @Override
    public String toString() { return namespace + ":" + path; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public int compareTo(Identifier o) { return toString().compareTo(o.toString()); }
}
