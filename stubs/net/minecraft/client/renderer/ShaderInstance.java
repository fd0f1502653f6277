// Stand-in for Minecraft 1.21.1 (not the real class): a named shader with no program behind it.
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
