/*
 * Marker interface that adds no methods to BaseListener.
 */
package app.connection2;

public interface StateListener extends BaseListener {

}
