// Stand-in for NeoForge 21.1 (not the real class): only the members this mod calls.
package net.neoforged.fml;

public interface IExtensionPoint {
}
