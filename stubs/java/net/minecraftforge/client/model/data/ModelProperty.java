// Plain stand-in for Forge 47's ModelProperty: a typed key into ModelData.
package net.minecraftforge.client.model.data;

/**
 * Takes no value predicate, unlike Forge's ModelProperty, which can take one and accepts
 * everything by default.
 */
public class ModelProperty<T> {
    public ModelProperty() { }
}
