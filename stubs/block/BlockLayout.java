// Stand-in for the chart library's column arrangement (renamed block.BlockLayout) that a legend
// keeps for vertical layouts; the bottom legend here flows in rows.
package block;

public final class BlockLayout {
}
