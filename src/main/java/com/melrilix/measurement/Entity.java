package com.melrilix.measurement;

/**
 * A measurable element of the model: a point, an edge (line), a circle, a curve or a node. The
 * id is the point index or the polyline index, the offset the strip within that polyline and the
 * parent the node whose world transform applies.
 */
public class Entity {

    /**
     * The value is written to the red channel of the picking colour, so it stays below 255, the
     * red of the white background.
     */
    public enum EntityTypes {
        NONE(0), POINT(1), LINE(2), CIRCLE(3), CURVE(4), NODE(5);

        private final int value;

        EntityTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * One bit per known quantity; an entity's attributes result is the OR of its bits.
     */
    public enum EntityAttributes {
        NONE(0), LOCATION(1), DIRECTION(2), LENGTH(4), NORMAL(8), RADIUS(16);

        private final int value;

        EntityAttributes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private EntityTypes types;
    private int id;
    private int offset;
    private int parentId;
    private float[] location;
    private float[] direction;
    private float[] normal;
    private double length;
    private float radius;
    private int attributesResult = EntityAttributes.NONE.getValue();

    public Entity(EntityTypes types, int id, int parentId) {
        this.types = types;
        this.id = id;
        this.parentId = parentId;
    }

    public Entity(Entity entity) {
        this(entity.types, entity.id, entity.parentId);
        offset = entity.offset;
        location = entity.location == null ? null : entity.location.clone();
        direction = entity.direction == null ? null : entity.direction.clone();
        normal = entity.normal == null ? null : entity.normal.clone();
        length = entity.length;
        radius = entity.radius;
        attributesResult = entity.attributesResult;
    }

    public EntityTypes getTypes() { return types; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public int getOffset() { return offset; }

    public void setOffset(int offset) { this.offset = offset; }

    public int getParentId() { return parentId; }

    public void setParentId(int parentId) { this.parentId = parentId; }

    public float[] getLocation() { return location; }

    public void setLocation(float[] location) { this.location = location; }

    public float[] getDirection() { return direction; }

    public void setDirection(float[] direction) { this.direction = direction; }

    public void setNormal(float[] normal) { this.normal = normal; }

    public double getLength() { return length; }

    public void setLength(double length) { this.length = length; }

    public float getRadius() { return radius; }

    public void setRadius(float radius) { this.radius = radius; }

    public int getAttributesResult() { return attributesResult; }

    public void setAttributesResult(int attributesResult) { this.attributesResult = attributesResult; }
}
