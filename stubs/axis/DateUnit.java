// Stand-in for the chart library's date tick unit types (renamed axis.DateUnit), each with its
// length in milliseconds (months and years by their mean length).
package axis;

public enum DateUnit {
    MILLISECOND(1L), SECOND(1000L), MINUTE(60000L), HOUR(3600000L), DAY(86400000L),
    MONTH(2629746000L), YEAR(31556952000L);

    public final long millis;

    DateUnit(long millis) {
        this.millis = millis;
    }
}
