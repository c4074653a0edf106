// Stand-in for the chart library's block container (renamed block.BlockArrangementWrapper) that
// holds a legend's items under its arrangement.
package block;

public final class BlockArrangementWrapper {
    public final BlockArrangement arrangement;

    public BlockArrangementWrapper(BlockArrangement arrangement) {
        this.arrangement = arrangement;
    }
}
