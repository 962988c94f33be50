package com.ixverio.mobile.android_pos_v12.helpers.reciept_table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A text table of a fixed width, laid out as blocks: the initial block sits at the top left, and
 * every other block hangs below or to the right of one already on the board. The preview is the
 * table as text, one row of exactly the board's width per line, each ending in '\n'.
 */
public class Board {

    private final int boardWidth;
    private final List<Block> blocks = new ArrayList<>();
    private Block initialBlock;
    private char[][] rows = new char[0][];

    public Board(int boardWidth) {
        this.boardWidth = boardWidth;
    }

    public Board setInitialBlock(Block initialBlock) {
        this.initialBlock = initialBlock;
        blocks.add(initialBlock);
        return this;
    }

    /**
     * The blocks are numbered in the order they were put on the board: the initial block is 0,
     * and each block linked below or to the right of another takes the next number.
     */
    public Block getBlock(int index) {
        return blocks.get(index);
    }

    void addBlock(Block block) {
        blocks.add(block);
    }

    int getBoardWidth() {
        return boardWidth;
    }

    /**
     * Places every block, starting from the initial block at the top left, and clears the rows to
     * spaces, as many rows as the lowest block reaches.
     */
    public Board invalidate() {
        initialBlock.place(0, 0);
        int boardHeight = 0;
        for (Block block : blocks) {
            boardHeight = Math.max(boardHeight, block.getBottom());
        }
        rows = new char[boardHeight][boardWidth];
        for (char[] row : rows) {
            Arrays.fill(row, ' ');
        }
        return this;
    }

    /**
     * Draws every block, with its borders and its data, into the rows placed by invalidate.
     */
    public Board build() {
        for (Block block : blocks) {
            block.draw(rows);
        }
        return this;
    }

    public String getPreview() {
        StringBuilder preview = new StringBuilder();
        for (char[] row : rows) {
            preview.append(row).append('\n');
        }
        return preview.toString();
    }
}
