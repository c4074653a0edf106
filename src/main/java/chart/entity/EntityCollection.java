/*
 * Ordered list of chart entities. clone() produces a new list holding a clone of each entity, and
 * equals() compares the two lists with a null-tolerant equality helper.
 */
package chart.entity;

import common.EntityProvider;

import app.font.FontFactory;

import java.io.Serializable;
import java.util.ArrayList;

public final class EntityCollection implements Cloneable, EntityProvider,
        Serializable {

    /** Storage for the entities. */
    public ArrayList entities;

    /**
     * Creates a new collection of entities.
     */
    public EntityCollection() {
        this.entities = new ArrayList();
    }

    /**
     * Adds a chart entity to the collection.
     *
     * @param entity  the entity (<code>null</code> not permitted).
     */
    public void addEntity(ChartEntity entity) {
        this.entities.add(entity);
    }

    public Object clone() throws CloneNotSupportedException {
        EntityCollection clone = (EntityCollection) super.clone();
        // A fresh list sized to the original, so adding to or removing from the clone leaves the
        // original untouched.
        clone.entities = new ArrayList(this.entities.size());
        for (int i = 0; i < this.entities.size(); i++) {
            // Each element must be a ChartEntity for the cast to succeed.
            ChartEntity entity = (ChartEntity) this.entities.get(i);
            clone.entities.add(entity.clone());
        }
        return clone;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof EntityCollection) {
            EntityCollection that = (EntityCollection) obj;
            // List equality compares the entities pairwise, in order.
            return FontFactory.objectsEqual(this.entities, that.entities);
        }
        return false;
    }

}
