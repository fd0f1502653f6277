// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    /** Base values by attribute, the template each entity's AttributeMap copies. */
    private final Map<Attribute, Holder<Attribute>> holders;
    private final Map<Attribute, Double> baseValues;

    private AttributeSupplier(Map<Attribute, Holder<Attribute>> holders, Map<Attribute, Double> baseValues) {
        this.holders = Map.copyOf(holders);
        this.baseValues = Map.copyOf(baseValues);
    }

    public static Builder builder() {
        return new Builder();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double value = baseValues.get(attribute.value());
        if (value == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return value;
    }

    AttributeInstance createInstance(Attribute attribute, java.util.function.Consumer<AttributeInstance> onDirty) {
        Holder<Attribute> holder = holders.get(attribute);
        if (holder == null) return null;
        AttributeInstance instance = new AttributeInstance(holder, onDirty);
        instance.setBaseValue(baseValues.get(attribute));
        return instance;
    }

    public static class Builder {
        private final Map<Attribute, Holder<Attribute>> holders = new LinkedHashMap<>();
        private final Map<Attribute, Double> baseValues = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            holders.put(attribute.value(), attribute);
            baseValues.put(attribute.value(), value);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(holders, baseValues);
        }
    }
}
