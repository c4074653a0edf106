package common;

import support.EcBlock;

/**
 * The error-correction layout of a symbol version: ecCodewords codewords per block and the block
 * groups. A one-group layout gives its group the kind passed; the two groups of a two-group
 * layout are of kind 2.
 */
public final class EcBlocks {
    /**
     * The one symbol with two block groups, 144 by 144, has 62 EC codewords in every block.
     */
    public static final int TWO_GROUP_EC_CODEWORDS = 62;

    public final int ecCodewords;
    public final EcBlock[] blocks;

    public EcBlocks(int ecCodewords, EcBlock block, int kind) {
        this.ecCodewords = ecCodewords;
        block.kind = kind;
        this.blocks = new EcBlock[]{block};
    }

    public EcBlocks(EcBlock first, EcBlock second) {
        this.ecCodewords = TWO_GROUP_EC_CODEWORDS;
        first.kind = 2;
        second.kind = 2;
        this.blocks = new EcBlock[]{first, second};
    }
}
