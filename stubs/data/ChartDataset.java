// Stand-in for the chart library's dataset interface (renamed data.ChartDataset), named by
// chart/entity/CategoryItemEntity.
package data;

public interface ChartDataset {
}
