package com.ixverio.mobile.android_pos_v12.helpers.reciept_table;

import java.util.ArrayList;
import java.util.List;

/**
 * One rectangle of a Board: width x height characters of data, drawn with a border of '+', '-'
 * and '|' around it unless the grid is turned off. Two blocks with grids that touch share the
 * border between them.
 */
public class Block {

    /**
     * Block alignment, the block's place across the board: left leaves it where its link puts it
     * (the initial block at the left edge, a below block under its parent, a right block just
     * after its parent), centre puts it in the middle of the board, right against its right edge.
     */
    private static final int BLOCK_LEFT = 1;
    private static final int BLOCK_CENTRE = 2;
    private static final int BLOCK_RIGHT = 3;

    /**
     * Data alignment, the lines' place inside the block. The numbers are where the keys sit on a
     * numeric keypad: 7, 8 and 9 are its top row, so the lines start at the block's top row and
     * sit at its left, its centre or its right.
     */
    private static final int DATA_TOP_LEFT = 7;
    private static final int DATA_TOP_CENTRE = 8;
    private static final int DATA_TOP_RIGHT = 9;

    private final Board board;
    private final int width;
    private final int height;
    private final String data;
    private boolean grid = true;
    private int blockAlign = BLOCK_LEFT;
    private int dataAlign = DATA_TOP_LEFT;
    private Block belowBlock;
    private Block rightBlock;
    private int x;
    private int y;

    public Block(Board board, int width, int height, String data) {
        this.board = board;
        this.width = width;
        this.height = height;
        this.data = data;
    }

    public Block allowGrid(boolean grid) {
        this.grid = grid;
        return this;
    }

    public Block setBlockAlign(int blockAlign) {
        this.blockAlign = blockAlign;
        return this;
    }

    public Block setDataAlign(int dataAlign) {
        this.dataAlign = dataAlign;
        return this;
    }

    public Block setBelowBlock(Block belowBlock) {
        this.belowBlock = belowBlock;
        board.addBlock(belowBlock);
        return this;
    }

    public Block setRightBlock(Block rightBlock) {
        this.rightBlock = rightBlock;
        board.addBlock(rightBlock);
        return this;
    }

    private int getBorder() {
        return grid ? 1 : 0;
    }

    private int getOuterWidth() {
        return width + 2 * getBorder();
    }

    int getBottom() {
        return y + height + 2 * getBorder();
    }

    /**
     * Sets this block's top left corner, then places the blocks linked to it: a below block
     * starts on the row after this block's bottom edge, a right block on the column after its
     * right edge, or on that edge itself when both blocks have grids.
     */
    void place(int linkedX, int linkedY) {
        if (blockAlign == BLOCK_CENTRE) {
            x = (board.getBoardWidth() - getOuterWidth()) / 2;
        } else if (blockAlign == BLOCK_RIGHT) {
            x = board.getBoardWidth() - getOuterWidth();
        } else {
            x = linkedX;
        }
        y = linkedY;
        if (belowBlock != null) {
            belowBlock.place(x, getBottom() - getBorder() * belowBlock.getBorder());
        }
        if (rightBlock != null) {
            rightBlock.place(x + getOuterWidth() - getBorder() * rightBlock.getBorder(), y);
        }
    }

    /**
     * The data split into lines on '\n'; a line longer than the block goes on in the next line.
     * Only as many lines as the block is high are kept.
     */
    private List<String> getLines() {
        List<String> lines = new ArrayList<>();
        for (String line : data.split("\n")) {
            do {
                int end = Math.min(width, line.length());
                lines.add(line.substring(0, end));
                line = line.substring(end);
            } while (!line.isEmpty());
        }
        return lines.subList(0, Math.min(height, lines.size()));
    }

    void draw(char[][] rows) {
        if (grid) {
            int right = x + width + 1;
            int bottom = y + height + 1;
            for (int column = x; column <= right; column++) {
                drawBorder(rows, y, column, '-');
                drawBorder(rows, bottom, column, '-');
            }
            for (int row = y; row <= bottom; row++) {
                drawBorder(rows, row, x, '|');
                drawBorder(rows, row, right, '|');
            }
            rows[y][x] = '+';
            rows[y][right] = '+';
            rows[bottom][x] = '+';
            rows[bottom][right] = '+';
        }
        int left = x + getBorder();
        int top = y + getBorder();
        List<String> lines = getLines();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int offset = 0;
            if (dataAlign == DATA_TOP_CENTRE) {
                offset = (width - line.length()) / 2;
            } else if (dataAlign == DATA_TOP_RIGHT) {
                offset = width - line.length();
            }
            line.getChars(0, line.length(), rows[top + i], left + offset);
        }
    }

    /**
     * Where a border crosses another block's border the two meet in a '+'.
     */
    private static void drawBorder(char[][] rows, int row, int column, char border) {
        char current = rows[row][column];
        rows[row][column] = current == ' ' || current == border ? border : '+';
    }
}
