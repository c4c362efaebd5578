/*
 * Checks the wall-extension maze built from a fixed xor128 seed. The border and every cell at even
 * x and even y must be wall. Every open cell must be reachable from (1,1), and the number of links
 * between open cells must be one less than the number of open cells, which rules out loops. A
 * second test builds the same size twice and compares every cell.
 */
package net.solvolin.nekokiss.algorithm.make_maze.extend_wall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.jupiter.api.Test;

class MazeTest {
	static Maze generate(int width, int height) {
		// Resets the shared static generator so each call gets the same sequence, including the
		// call from the frame test's picture check.
		Maze.RND.setSeeds(123456789, 362436069, 521288629, 88675123);
		Maze maze = new Maze(width, height);
		maze.generate();
		return maze;
	}

	@Test
	void generatesAPerfectMaze() {
		for (int[] wh : new int[][] { { 7, 11 }, { 5, 5 } }) {
			int width = wh[0], height = wh[1];
			Maze maze = generate(width, height);
			int open = 0, passages = 0, reached = 0;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					boolean border = x == 0 || y == 0 || x == width - 1 || y == height - 1;
					if (border || (x % 2 == 0 && y % 2 == 0)) {
						assertTrue(maze.isWall(x, y), x + "," + y);
					} else if (!maze.isWall(x, y)) {
						open++;
						// Counts each open-to-open link once, looking only right and down. x+1 and
						// y+1 stay inside the grid because border cells are handled by the branch
						// above.
						passages += (!maze.isWall(x + 1, y) ? 1 : 0) + (!maze.isWall(x, y + 1) ? 1 : 0);
					}
				}
			}
			boolean[] seen = new boolean[width * height];
			Deque<int[]> todo = new ArrayDeque<>();
			todo.add(new int[] { 1, 1 });
			seen[maze.getIndex(1, 1)] = true;
			while (!todo.isEmpty()) {
				int[] p = todo.remove();
				reached++;
				for (int[] d : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
					int x = p[0] + d[0], y = p[1] + d[1];
					if (!maze.isWall(x, y) && !seen[maze.getIndex(x, y)]) {
						seen[maze.getIndex(x, y)] = true;
						todo.add(new int[] { x, y });
					}
				}
			}
			assertEquals(open, reached, "every open cell is reachable");
			assertEquals(open - 1, passages, "no loops");
		}
	}

	@Test
	void sameSeedsGiveTheSameWalls() {
		Maze a = generate(25, 25), b = generate(25, 25);
		for (int i = 0; i < 25 * 25; i++) {
			assertEquals(a.isWall(i % 25, i / 25), b.isWall(i % 25, i / 25));
		}
	}
}
