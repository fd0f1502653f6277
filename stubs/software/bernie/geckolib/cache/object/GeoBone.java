// Stand-in for GeckoLib 4 (not the real class): only the members this mod calls.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/** A named bone of a baked model: its cubes (origin and size, in model pixels) and child bones. */
public class GeoBone {
    /** Stand-in: one cube of the bone. */
    public record Cube(float[] origin, float[] size) {}

    @Nullable
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<Cube> cubes = new ArrayList<>();
    private boolean hidden;
    private boolean childrenHidden;

    public GeoBone(@Nullable GeoBone parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public GeoBone getParent() {
        return parent;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public List<Cube> getCubes() {
        return cubes;
    }

    /** Hides (or shows) this bone and its children. */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        setChildrenHidden(hidden);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setChildrenHidden(boolean hideChildren) {
        this.childrenHidden = hideChildren;
    }

    public boolean isHidingChildren() {
        return childrenHidden;
    }
}
