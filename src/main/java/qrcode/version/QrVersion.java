/*
 * Holds a fixed table of 30 symbol size entries. Each entry records its number, its outer width
 * and height, its data region width and height, and an EcBlocks group. The constructor computes
 * each entry's totalCodewords once, by summing count × (ecCodewords + dataCodewords) over every
 * EcBlock in the group. Entries are immutable after construction, and toString reports only the
 * number.
 */
package qrcode.version;

import common.EcBlocks;

import support.EcBlock;

public final class QrVersion {

  /**
   * VERSIONS[i] holds versionNumber i + 1. Entries 1 to 24 are square, with width equal to height,
   * and entries 25 to 30 are rectangular, for example 8 × 18.
   */
  public static final QrVersion[] VERSIONS = new QrVersion[] {
      new QrVersion(
        1, 10, 10, 8, 8,
        new EcBlocks(5, new EcBlock(1,  3), 0)
      ),
      new QrVersion(
        2, 12, 12, 10, 10,
        new EcBlocks(7, new EcBlock(1,  5), 0)
      ),
      new QrVersion(
        3, 14, 14, 12, 12,
        new EcBlocks(10, new EcBlock(1,  8), 0)
      ),
      new QrVersion(
        4, 16, 16, 14, 14,
        new EcBlocks(12, new EcBlock(1,  12), 0)
      ),
      new QrVersion(
        5, 18, 18, 16, 16,
        new EcBlocks(14, new EcBlock(1,  18), 0)
      ),
      new QrVersion(
        6, 20, 20, 18, 18,
        new EcBlocks(18, new EcBlock(1,  22), 0)
      ),
      new QrVersion(
        7, 22, 22, 20, 20,
        new EcBlocks(20, new EcBlock(1,  30), 0)
      ),
      new QrVersion(
        8, 24, 24, 22, 22,
        new EcBlocks(24 , new EcBlock(1,  36), 0)
      ),
      new QrVersion(
        9, 26, 26, 24, 24,
        new EcBlocks(28, new EcBlock(1,  44), 0)
      ),
      new QrVersion(
        10, 32, 32, 14, 14,
        new EcBlocks(36, new EcBlock(1,  62), 0)
      ),
      new QrVersion(
        11, 36, 36, 16, 16,
        new EcBlocks(42, new EcBlock(1,  86), 0)
      ),
      new QrVersion(
        12, 40, 40, 18, 18,
        new EcBlocks(48, new EcBlock(1, 114), 0)
      ),
      new QrVersion(
        13, 44, 44, 20, 20,
        new EcBlocks(56, new EcBlock(1, 144), 0)
      ),
      new QrVersion(
        14, 48, 48, 22, 22,
        new EcBlocks(68, new EcBlock(1, 174), 0)
      ),
      new QrVersion(
        15, 52, 52, 24, 24,
        new EcBlocks(42, new EcBlock(2, 102), 0)
      ),
      new QrVersion(
        16, 64, 64, 14, 14,
        new EcBlocks(56, new EcBlock(2, 140), 0)
      ),
      new QrVersion(
        17, 72, 72, 16, 16,
        new EcBlocks(36, new EcBlock(4,  92), 0)
      ),
      new QrVersion(
        18, 80, 80, 18, 18,
        new EcBlocks(48, new EcBlock(4, 114), 0)
      ),
      new QrVersion(
        19, 88, 88, 20, 20,
        new EcBlocks(56, new EcBlock(4, 144), 0)
      ),
      new QrVersion(
        20, 96, 96, 22, 22,
        new EcBlocks(68, new EcBlock(4, 174), 0)
      ),
      new QrVersion(
        21, 104, 104, 24, 24,
        new EcBlocks(56, new EcBlock(6, 136), 0)
      ),
      new QrVersion(
        22, 120, 120, 18, 18,
        new EcBlocks(68, new EcBlock(6, 175), 0)
      ),
      new QrVersion(
        23, 132, 132, 20, 20,
        new EcBlocks(62, new EcBlock(8, 163), 0)
      ),
      new QrVersion(
        24, 144, 144, 22, 22,
        new EcBlocks(new EcBlock(8, 156),
                            new EcBlock(2, 155))
      ),
      new QrVersion(
        25,  8, 18,  6, 16,
        new EcBlocks(7, new EcBlock(1,  5), 0)
      ),
      new QrVersion(
        26,  8, 32,  6, 14,
        new EcBlocks(11, new EcBlock(1, 10), 0)
      ),
      new QrVersion(
        27, 12, 26, 10, 24,
        new EcBlocks(14, new EcBlock(1, 16), 0)
      ),
      new QrVersion(
        28, 12, 36, 10, 16,
        new EcBlocks(18, new EcBlock(1, 22), 0)
      ),
      new QrVersion(
        29, 16, 36, 14, 16,
        new EcBlocks(24, new EcBlock(1, 32), 0)
      ),
      new QrVersion(
        30, 16, 48, 14, 22,
        new EcBlocks(28, new EcBlock(1, 49), 0)
      )
  };

  /**
   * Also the only value that toString reports.
   */
  public final int versionNumber;
  public final int symbolWidth;
  public final int symbolHeight;
  public final int dataWidth;
  public final int dataHeight;
  /**
   * Supplies both the shared ecCodewords value and the block array that the constructor sums over.
   */
  public final EcBlocks ecBlocks;
  /**
   * Computed once in the constructor and never recomputed.
   */
  public final int totalCodewords;

  public QrVersion(
      int versionNumber, int symbolWidth, int symbolHeight, int dataWidth, int dataHeight, EcBlocks ecBlocks
  ) {
    this.versionNumber = versionNumber;
    this.symbolWidth = symbolWidth;
    this.symbolHeight = symbolHeight;
    this.dataWidth = dataWidth;
    this.dataHeight = dataHeight;
    this.ecBlocks = ecBlocks;

    // Calculate the total number of codewords
    int total = 0;
    // ecCodewords is read once from the group and added per block to each EcBlock's own
    // dataCodewords.
    int ecCodewords = ecBlocks.ecCodewords;
    EcBlock[] ecbArray = ecBlocks.blocks;
    for (EcBlock ecBlock : ecbArray) {
      final int numBlocks = ecBlock.getCount();
      final int dataCodewords;
      // Both branches read ecBlock.dataCodewords in the same way, so kind does not change the
      // total.
      switch (ecBlock.kind) {
        case 2:
          dataCodewords = ecBlock.dataCodewords;
          break;
        default:
          dataCodewords = ecBlock.dataCodewords;
          break;
      }
      // For example, 2 blocks with ecCodewords 42 and dataCodewords 102 add 2 × (42 + 102) = 288.
      total += numBlocks * (ecCodewords + dataCodewords);
    }
    this.totalCodewords = total;
  }


  @Override
  public String toString() {
    return String.valueOf(versionNumber);
  }
}
