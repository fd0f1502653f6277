// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    /** Next free id per holder class (ids continue from the superclass, like the real pool). */
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();

    private final SyncedDataHolder entity;
    private final Object[] values;

    private SynchedEntityData(SyncedDataHolder entity, Object[] values) {
        this.entity = entity;
        this.values = values;
    }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz,
                                                                  EntityDataSerializer<T> serializer) {
        int id;
        if (ID_POOL.containsKey(clazz)) {
            id = ID_POOL.get(clazz) + 1;
        } else {
            id = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_POOL.containsKey(c)) {
                    id = ID_POOL.get(c) + 1;
                    break;
                }
            }
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big: " + id);
        ID_POOL.put(clazz, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        int id = accessor.id();
        if (id >= values.length || values[id] == null) {
            throw new IllegalArgumentException("Data value id not defined: " + id + " in " + entity.getClass().getName());
        }
        return (T) values[id];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        T old = get(accessor);
        if (!Objects.equals(old, value)) {
            // Stores a copy made by the serializer. The real class keeps the given value itself
            // and also marks the entry dirty for sending, which this stub does not track.
            values[accessor.id()] = accessor.serializer().copy(value);
            entity.onSyncedDataUpdated(accessor);
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Object[] values;

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
            Integer max = null;
            for (Class<?> c = entity.getClass(); c != null && max == null; c = c.getSuperclass()) {
                max = ID_POOL.get(c);
            }
            this.values = new Object[max == null ? 0 : max + 1];
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            if (id >= values.length) {
                throw new IllegalArgumentException("Data value id " + id + " is too big for " + entity.getClass().getName());
            }
            if (values[id] != null) {
                throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            }
            values[id] = value;
            return this;
        }

        public SynchedEntityData build() {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null) {
                    throw new IllegalStateException(entity.getClass() + " has not defined its data value " + i);
                }
            }
            return new SynchedEntityData(entity, values);
        }
    }
}
