/*
 * Chart entity that also carries an EntityDetails object. Equality covers area, tooltip, url and
 * details, while the hash uses only tooltip and url.
 */
package chart.entity;

import details.EntityDetails;

import app.shape.Shape2;

import app.font.FontFactory;

public final class FreeChartEntity extends ChartEntity {

    /** Storage for the entity details. */
    public EntityDetails details;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone is shallow, so it shares the same details object.
        FreeChartEntity result = (FreeChartEntity) super.clone();
        return result;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FreeChartEntity)) {
            return false;
        }
        FreeChartEntity that = (FreeChartEntity) obj;
        if (!this.area.equals(that.area)) {
            return false;
        }
        if (!FontFactory.objectsEqual(this.tooltip,
                                     that.tooltip)) {
            return false;
        }
        if (!FontFactory.objectsEqual(this.url, that.url)) {
            return false;
        }
        // details is dereferenced directly, so it must be non-null on this side when equals is
        // called.
        if (!this.details.equals(that.details)) {
            return false;
        }
        return true;
    }

    public FreeChartEntity(Shape2 area, String tooltipText,
                           String urlText) {
        super(area, tooltipText, urlText);
    }

    public String toString() {
        return "AFreeChartEntity: tooltip = " + this.tooltip;
    }

    @Override
    public int hashCode() {
        // Only tooltip and url feed the hash, with 0 for a null value. When both are null the
        // result is 37 * (37 * 39) = 53391. Objects that are equal always have equal tooltips and
        // urls, so their hashes also agree.
        int result = 39;
        String tt = this.tooltip;
        result = 37 * result + (tt != null ? tt.hashCode() : 0);
        String url = this.url;
        result = 37 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

}
