// Stand-in for the chart library's event listener marker (renamed events.ListenerRef) that
// blocks/AbstractBlock expects of its listeners.
package events;

public interface ListenerRef {
}
