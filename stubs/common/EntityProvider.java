// Stand-in for the chart library's entity collection interface (renamed common.EntityProvider),
// implemented by chart/entity/EntityCollection.
package common;

public interface EntityProvider {
}
