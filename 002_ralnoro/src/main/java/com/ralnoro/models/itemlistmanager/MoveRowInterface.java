package com.ralnoro.models.itemlistmanager;

/**
 * An item list model whose rows can be moved.
 */
public interface MoveRowInterface {

    /** True when rows <code>start</code> to <code>end</code> may move so that <code>start</code> lands at <code>to</code>. */
    boolean canMoveRow(int start, int end, int to);

    /** Moves rows <code>start</code> to <code>end</code> so that the first lands at <code>to</code>; returns its new index. */
    int moveRowRange(int start, int end, int to);
}
