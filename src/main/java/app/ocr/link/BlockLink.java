/*
 * Immutable pair of block indexes; the public fields and the getters return the same values.
 */
package app.ocr.link;

/**
 * A link between two recognized blocks by their indexes; the second index is -1 for a block
 * that is linked to no later block.
 */
public class BlockLink {
    public final int firstIndex;
    public final int secondIndex;

    public BlockLink(int firstIndex, int secondIndex) {
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public int getSecondIndex() {
        return secondIndex;
    }
}
