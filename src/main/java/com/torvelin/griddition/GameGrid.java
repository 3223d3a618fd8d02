package com.torvelin.griddition;

import java.util.Arrays;
import java.util.Random;

/**
 * This is the actual game board model
 */
public class GameGrid {

    /**
     * The square has not yet been filled in.
     */
    public static final int DEFAULT_SQUARE_VALUE = 0;
    /**
     * Equals dimensions squared. Example: a 4x4 board allows values 1 to 16.
     */
    private int mMaxValue;
    private int mDimensions;

    /**
     * The grid of values that represent the board.
     * No value implies that a position is empty.
     */
    private int[][] mBoardValues;

    /**
     * The grid of values that represent the generated
     * answer for each position in {@link #mBoardValues}
     */
    private int[][] mAnswers;

    /**
     * The index of the array refers to the column position
     */
    private int[] mColumnTotals;

    /**
     * The index of the array refers to the row position
     */
    private int[] mRowTotals;

    /**
     * Creates an empty board model whose answers are random integers
     * between 1 and the square of the dimensions.
     * It records the row and column totals of the generated answers.
     *
     * @param dimensions The X and Y dimensions i.e. {@code dimensions} by
     *                   {@code dimensions}
     */
    public GameGrid(int dimensions) {
        // dimensions must be at least 1. GameActivity only passes values from GRID_SIZES, so 2 to
        // 10.
        mDimensions = dimensions;
        mMaxValue = dimensions * dimensions;
        mBoardValues = createBoard(dimensions, mMaxValue);

        //import the board values in mAnswers at the start
        //then wipe mBoardValues (end of this method)
        mAnswers = new int[getDimensions()][getDimensions()];
        // Totals are taken from the generated board before wipeGrid clears it, because after the
        // wipe every square reads as zero.
        mColumnTotals = calculateColumnTotals(dimensions, mBoardValues);
        mRowTotals = calculateRowTotals(dimensions, mBoardValues);

        // The generated values are moved into mAnswers and the board starts empty. Only the totals
        // define a win, not mAnswers.
        wipeGrid();
    }

    /**
     * Copies the generated {@link #mBoardValues} into {@link #mAnswers}
     * and resets every board position to {@link #DEFAULT_SQUARE_VALUE}.
     */
    private void wipeGrid() {
        for (int x = 0; x < mDimensions; x++) {
            for (int y = 0; y < mDimensions; y++) {
                // The copy must come before the clear, since both read the same position of
                // mBoardValues.
                mAnswers[x][y] = mBoardValues[x][y];
                mBoardValues[x][y] = DEFAULT_SQUARE_VALUE;
            }
        }
    }

    /**
     * Creates an board the contains random integers that are within the size of the maxValue parameter
     *
     * @param dimensions The size of one side of the board that is {@code dimensions} by {@code dimensions}
     * @param maxValue   The maximum value that can be generated for an entry.
     * @return a board with random integers within the size of the maxValue parameter
     */
    private int[][] createBoard(int dimensions, int maxValue) {
        int[][] board = new int[dimensions][dimensions];

        //fill in the board with random numbers from 1 to maxValue
        Random r = new Random();
        for (int x = 0; x < dimensions; x++) {
            for (int y = 0; y < dimensions; y++) {
                // This yields 1 to maxValue inclusive, so DEFAULT_SQUARE_VALUE (0) is never
                // generated and can only mean "empty". Example: maxValue 9 gives nextInt(9) + 1,
                // which is 1 to 9.
                board[x][y] = r.nextInt((maxValue - 1) + 1) + 1;
            }
        }

        return board;
    }

    /**
     * Calculates whether or not the board is in a
     * winning state. A winning state is currently
     * defined where every position of {@link #mBoardValues}
     * is filled and its row and column totals match
     * {@link #mRowTotals} and {@link #mColumnTotals}
     *
     * @return true if the board is in a winning state otherwise false.
     */
    public boolean isWon() {
        boolean won = false;

        // Sums are rebuilt on every call, so isWon holds no state between checks.
        int[] columnTotalsTemp = new int[this.mDimensions];
        int[] rowTotalsTemp = new int[this.mDimensions];

        for (int x = 0; x < this.mDimensions; x++) {
            for (int y = 0; y < this.mDimensions; y++) {
                //no point continuing if a single square has no value
                if (getBoardValues()[x][y] == DEFAULT_SQUARE_VALUE || getBoardValues()[y][x] == DEFAULT_SQUARE_VALUE) {
                    return false;
                }
                // Column totals sum over the first index for a fixed second index. Row totals sum
                // over the second index for a fixed first index. These match calculateColumnTotals
                // and calculateRowTotals.
                columnTotalsTemp[x] += getBoardValues()[y][x];
                rowTotalsTemp[x] += getBoardValues()[x][y];
            }
        }

        // Any filling whose row and column sums match wins, even if it differs from mAnswers.
        // Arrays.equals also requires each total to sit at the same index. With at most 10x10
        // squares of value 100 or less, a sum stays at or below 1000, well within int range.
        if (Arrays.equals(columnTotalsTemp, this.mColumnTotals) &&
                Arrays.equals(rowTotalsTemp, this.mRowTotals)) {
            won = true;
        }

        return won;
    }

    /**
     * Calculates the column totals for the given 2D array
     *
     * @param dimensions The X and Y dimensions defining both dimensions of {@code arrayToCalc}
     * @param arrayToCalc The array to calculated the column total for
     * @return an array containing the column totals where the index defines the column index of {@code arrayToCalc}
     */
    private int[] calculateColumnTotals(int dimensions, int[][] arrayToCalc) {
        int columnTotals[] = new int[dimensions];

        for (int x = 0; x < dimensions; x++) {
            for (int y = 0; y < dimensions; y++) {
                // The first index is the row and the second is the column, so this walks down
                // column x.
                columnTotals[x] += arrayToCalc[y][x];
            }
        }

        return columnTotals;
    }

    /**
     * Calculates the row totals for the given 2D array
     *
     * @param dimensions The X and Y dimensions defining both dimensions of {@code arrayToCalc}
     * @param arrayToCalc The array to calculated the row total for
     * @return an array containing the row totals where the index defines the row index of {@code arrayToCalc}
     */
    private int[] calculateRowTotals(int dimensions, int[][] arrayToCalc) {
        int rowTotals[] = new int[dimensions];

        for (int x = 0; x < dimensions; x++) {
            for (int y = 0; y < dimensions; y++) {
                // Walks along row x over the second index, matching checkRow's indexing.
                rowTotals[x] += arrayToCalc[x][y];
            }
        }

        return rowTotals;
    }

    /**
     * Calculates whether {@code columnNumber} within {@link #mBoardValues}
     * sums up to the value {@code columnNumber} within {@link #mColumnTotals}
     *
     * @param columnNumber The index of the column (starts at 0)
     * @return true if {@code sum(mBoardValues[:][columnNumber]) == mColumnTotals[columnNumber]}
     *
     * Exits early if a member of the column is DEFAULT_SQUARE_VALUE
     */
    public boolean checkColumn(int columnNumber) {
        boolean valid = false;
        int currColumnCount = 0;

        for (int i = 0; i < this.mDimensions; i++) {
            //exit early if a position is not yet filled
            if (getBoardValues()[i][columnNumber] == DEFAULT_SQUARE_VALUE){
                return valid;
            }
            currColumnCount += getBoardValues()[i][columnNumber];
        }

        // Reached only when every square in the column is filled. A partially filled column always
        // reports false, even if its sum already matches.
        if (currColumnCount == getColumnTotals()[columnNumber]) {
            valid = true;
        }

        return valid;
    }

    /**
     * Calculates whether {@code rowNumber} within {@link #mBoardValues}
     * sums up to the value {@code rowNumber} within {@link #mRowTotals}
     *
     * @param rowNumber The index of the row (starts at 0)
     * @return true if {@code sum(mBoardValues[rowNumber][:]) == mRowTotals[rowNumber]}
     *
     * Exits early if a member of the row is DEFAULT_SQUARE_VALUE
     */
    public boolean checkRow(int rowNumber) {
        boolean valid = false;
        int currRowCount = 0;

        for (int i = 0; i < this.mDimensions; i++) {
            //exit early if a position is not yet filled
            if (getBoardValues()[rowNumber][i] == DEFAULT_SQUARE_VALUE){
                return valid;
            }

            currRowCount += getBoardValues()[rowNumber][i];
        }

        // Same rule as checkColumn: any empty square in the row makes the result false.
        if (currRowCount == getRowTotals()[rowNumber]) {
            valid = true;
        }

        return valid;
    }

    /**
     * Get column totals.
     *
     * @return {@link #mColumnTotals}.
     */
    public int[] getColumnTotals() {
        // Returns the internal array itself, so writing into it changes the target totals.
        return this.mColumnTotals;
    }

    /**
     * Get row totals.
     *
     * @return {@link #mRowTotals}.
     */
    public int[] getRowTotals() {
        return this.mRowTotals;
    }

    /**
     * Get the board currently being created by a user.
     *
     * @return {@link #mBoardValues}.
     */
    public int[][] getBoardValues() {
        // Returns the live board. checkRow, checkColumn and isWon all read it through this getter,
        // and writes through it change the board directly.
        return this.mBoardValues;
    }

    /**
     * Gets a value at a current position within
     * the {@link #mBoardValues}
     *
     * @param column The column to get the value index e.g. mBoardValues[column][:]
     * @param row The row to get the value index e.g. mBoardValues[:][row]
     *
     * @return The value in the array at mBoardValues[column][row]
     */
    public int getSquareValue(int column, int row){
        return this.mBoardValues[column][row];
    }

    /**
     * Get the answer board.
     *
     * @return {@link #mAnswers}.
     */
    public int[][] getAnswers() {
        return this.mAnswers;
    }

    /**
     * Get the answer from the answer grid.
     *
     * @param xPosition X position to get (column)
     * @param yPosition Y position to get (row)
     * @return The value in {@link #mAnswers} at the given position.
     */
    public int getAnswer(int xPosition, int yPosition) {
        return this.mAnswers[xPosition][yPosition];
    }

    /**
     * Set the specified square to be of this value.
     *
     * @param xPosition X position to set (column)
     * @param yPosition Y position to set (row)
     * @param value The value to place at x,y position
     */
    public void setBoardValue(int xPosition, int yPosition, int value) {
        // No range check is made. Writing DEFAULT_SQUARE_VALUE marks the square empty again.
        this.mBoardValues[xPosition][yPosition] = value;
    }

    /**
     * Get the maximum value (dimension * dimension)
     *
     * @return maximum possible value
     */
    public int getMaxValue(){
        return this.mMaxValue;
    }

    /**
     * Get the size of one side of the board.
     *
     * @return {@link #mDimensions}
     */
    public int getDimensions(){ return this.mDimensions;}
}
