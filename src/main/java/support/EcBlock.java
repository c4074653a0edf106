package support;

/**
 * A group of error-correction blocks of one size: count blocks of dataCodewords data codewords
 * each.
 */
public final class EcBlock {
    public final int count;
    public final int dataCodewords;
    public int kind;

    public EcBlock(int count, int dataCodewords) {
        this.count = count;
        this.dataCodewords = dataCodewords;
    }

    public int getCount() {
        return count;
    }
}
