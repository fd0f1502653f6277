// Stand-in for GeckoLib 4 (not the real class): only the members this mod calls.
package software.bernie.geckolib.animatable;

public interface GeoEntity extends GeoAnimatable {
}
