/*
 * Unit tests of GameGrid that run on the plain JVM, each building its own grid, so no state is
 * shared between tests. They read the generated answers and totals, fill the board through
 * setBoardValue, and check what isWon, checkRow and checkColumn report on partial, complete, wrong
 * and alternative fillings.
 */
package com.torvelin.griddition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameGridTest {

    /**
     * Copies values into the board square by square; both loops are bounded by values.length, so
     * the array must be square and no larger than the grid.
     */
    private static void fill(GameGrid grid, int[][] values) {
        for (int x = 0; x < values.length; x++) {
            for (int y = 0; y < values.length; y++) {
                grid.setBoardValue(x, y, values[x][y]);
            }
        }
    }

    @Test
    public void totalsAreThoseOfTheGeneratedAnswers() {
        GameGrid grid = new GameGrid(4);
        int[] rows = new int[4], columns = new int[4];
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                int answer = grid.getAnswer(x, y);
                // Every generated answer must lie in 1 to getMaxValue, while a fresh board still
                // holds DEFAULT_SQUARE_VALUE everywhere.
                assertTrue(answer >= 1 && answer <= grid.getMaxValue());
                assertEquals(GameGrid.DEFAULT_SQUARE_VALUE, grid.getSquareValue(x, y));
                rows[x] += answer;
                columns[y] += answer;
            }
        }
        assertArrayEquals(rows, grid.getRowTotals());
        assertArrayEquals(columns, grid.getColumnTotals());
    }

    @Test
    public void isWonNeedsAFullBoardWhoseTotalsMatch() {
        GameGrid grid = new GameGrid(3);
        int[][] answers = grid.getAnswers();
        // One correct square with the rest empty is not a win.
        grid.setBoardValue(1, 2, answers[1][2]);
        assertFalse(grid.isWon());

        fill(grid, answers);
        assertTrue(grid.isWon());

        // Raising one square by one moves both row 0 and column 0 off their totals.
        grid.setBoardValue(0, 0, answers[0][0] + 1);
        assertFalse(grid.isWon());
    }

    @Test
    public void isWonTakesAnotherFillingWithTheSameTotals() {
        GameGrid grid = new GameGrid(2);
        // Regenerates until both off-diagonal answers are at least 2, so subtracting one keeps
        // them at 1 or more. Example: answers {{3,2},{4,1}} become {{4,1},{3,2}}, with row totals
        // still 5 and 5 and column totals still 7 and 3.
        while (grid.getAnswer(0, 1) < 2 || grid.getAnswer(1, 0) < 2) {
            grid = new GameGrid(2);
        }
        int[][] a = grid.getAnswers();
        fill(grid, new int[][]{{a[0][0] + 1, a[0][1] - 1}, {a[1][0] - 1, a[1][1] + 1}});
        assertTrue(grid.isWon());
    }

    @Test
    public void rowsAndColumnsCheckOnlyWhenFull() {
        GameGrid grid = new GameGrid(3);
        int[][] answers = grid.getAnswers();
        // Row 0 and column 0 filled with their answers, but column 0 keeps one square empty
        grid.setBoardValue(0, 0, answers[0][0]);
        grid.setBoardValue(0, 1, answers[0][1]);
        grid.setBoardValue(0, 2, answers[0][2]);
        grid.setBoardValue(1, 0, answers[1][0]);
        // Row 0 is full and matches; column 0 still has (2,0) empty, and row 1 holds one value.
        assertTrue(grid.checkRow(0));
        assertFalse(grid.checkColumn(0));
        assertFalse(grid.checkRow(1));

        // A full column with a wrong total fails, and passes once the value is put right.
        grid.setBoardValue(2, 0, answers[2][0] + 1);
        assertFalse(grid.checkColumn(0));
        grid.setBoardValue(2, 0, answers[2][0]);
        assertTrue(grid.checkColumn(0));
    }
}
