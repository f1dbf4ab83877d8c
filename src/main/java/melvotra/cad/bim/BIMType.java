package melvotra.cad.bim;

/**
 * Building information model type of an object, with its parent type.
 */
public enum BIMType {
	Unknown,
	Product,
	Annotation(Product),
	Element,
	BuildingElement(Element),
	Beam(BuildingElement),
	Chimney(BuildingElement),
	Column(BuildingElement),
	Covering(BuildingElement),
	CurtainWall(BuildingElement),
	Door(BuildingElement),
	Footing(BuildingElement),
	Member(BuildingElement),
	Pile(BuildingElement),
	Plate(BuildingElement),
	Railing(BuildingElement),
	Ramp(BuildingElement),
	RampFlight(BuildingElement),
	Roof(BuildingElement),
	ShadingDevice(BuildingElement),
	Slab(BuildingElement),
	Stair(BuildingElement),
	StairFlight(BuildingElement),
	Wall(BuildingElement),
	Window(BuildingElement),
	CivilElement(Element),
	DistributionElement(Element),
	ElementAssembly(Element),
	ElementComponent(Element),
	FeatureElement(Element),
	FurnishingElement(Element),
	Furniture(FurnishingElement),
	SystemFurnitureElement(FurnishingElement),
	GeographicElement(Element),
	TransportElement(Element),
	VirtualElement(Element),
	Grid(Product),
	Port(Product),
	Proxy(Product),
	SpatialElement(Product),
	ExternalSpatialStructureElement(SpatialElement),
	SpatialStructureElement(SpatialElement),
	Building(SpatialStructureElement),
	BuildingStorey(SpatialStructureElement),
	Site(SpatialStructureElement),
	Space(SpatialStructureElement),
	SpatialZone(SpatialElement),
	StructuralActivity(Product),
	StructuralItem(Product);

	public final BIMType parent;

	private BIMType() {
		this(null);
	}

	private BIMType(final BIMType parent) {
		this.parent = parent;
	}
}
