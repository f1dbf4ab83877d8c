/*
 * Channels a material can carry; MatAttrs and MatUtil switch on them.
 */
package melvotra.scene3d.geom;

public enum MatChannel {
  AMBIENT,
  DIFFUSE,
  NORMAL,
  SPECULAR,
  EMISSIVE,
  OPACITY,
  REFLECTION,
  BUMP,
  SHININESS,
  METALLIC,
  ROUGHNESS
}
