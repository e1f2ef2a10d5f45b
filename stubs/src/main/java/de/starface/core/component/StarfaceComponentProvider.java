// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.starface.core.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands out the host's components: one instance of each, made on first use. */
public class StarfaceComponentProvider {
    private static final StarfaceComponentProvider INSTANCE = new StarfaceComponentProvider();

    private final Map<Class<?>, Object> components = new ConcurrentHashMap<>();

    public static StarfaceComponentProvider getInstance() {
        return INSTANCE;
    }

    public <T> T fetch(Class<T> type) {
        return type.cast(components.computeIfAbsent(type, StarfaceComponentProvider::create));
    }

    private static Object create(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create host component " + type.getName(), e);
        }
    }
}
