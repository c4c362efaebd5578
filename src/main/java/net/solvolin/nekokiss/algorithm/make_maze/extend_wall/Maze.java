/*
 * Builds a maze by extending walls on a grid of wall flags stored row by row. generate first walls
 * the outer border, then repeatedly picks a random wall point and grows a wall two cells at a time
 * into open interior cells at even coordinates, until all of those pillar cells are walled. The
 * index, query and set helpers all map (x, y) to x + y * width in the same shared array.
 */
package net.solvolin.nekokiss.algorithm.make_maze.extend_wall;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import net.solvolin.nekokiss.util.Xor128;

public class Maze {
	/**
	 * Static, so every Maze draws from one shared random sequence.
	 */
	static final Xor128 RND = new Xor128();

	final int width;
	final int height;
	final int size;
	/**
	 * True at index x + y * width means that cell is a wall.
	 */
	private final boolean[] walls;

	public Maze(int width, int height) {
		this.width = width;
		this.height = height;
		this.size = width * height;
		this.walls = new boolean[this.size];
	}

	private static final int getRndV(int v) {
		return RND.next(v);
	}

	public final void generate() {
		int topX = width - 1;
		int topY = height - 1;

		for (int i = 1; i < topX; i++) {
			walls[i] = true;
		}
		// Bottom row without its corners; the two column loops below wall the corners.
		for (int i = size - width + 1, l = size - 1; i < l; i++) {
			walls[i] = true;
		}

		for (int i = 0; i < size; i += width) {
			walls[i] = true;
		}
		for (int i = width - 1; i < size; i += width) {
			walls[i] = true;
		}

		List<Point> startPoints = new ArrayList<>();

		// Border cells at even coordinates, excluding corners, are the first points a wall can
		// grow from.
		for (int i = 2; i < topX; i += 2) {
			startPoints.add(new Point(i, 0));
			startPoints.add(new Point(i, topY));
		}
		for (int i = 2; i < topY; i += 2) {
			startPoints.add(new Point(0, i));
			startPoints.add(new Point(topX, i));
		}

		int count = 0;
		// 構造柱
		int pillarsPerRow = (width >> 1) - 1;
		int pillarsPerColumn = (height >> 1) - 1;
		// Counts the interior cells with both coordinates even; with width 11 that is 4 per row (x
		// = 2, 4, 6, 8), so an 11x11 maze needs 16 extensions.
		int pillars = pillarsPerRow * pillarsPerColumn;

		while (true) {
			// 起点をランダムに選ぶ
			Point p = startPoints.get(getRndV(startPoints.size()));

			extend: while (true) {
				// Each successful step walls one pillar that was open, so reaching pillars means
				// none are left.
				if (count >= pillars) {
					return;
				}
				int limit = 0;
				int i = getRndV(4);
				// Tries at most four directions, starting at a random one; i can grow past 3, and
				// cases 4 to 7 repeat the same four directions.
				search: while (limit < 4) {
					Point p2;
					switch (i) {
					case 0, 4:
						// 上方を見に
						if (p.y - 2 < 1) {
							break;
						}
						p2 = new Point(p.x, p.y - 2);
						if (isWall(p2)) {
							break;
						}
						// Walls the cell in between as well as the target, so the new wall joins
						// the one it grew from.
						setWalls(new Point(p.x, p.y - 1), p2);
						startPoints.add(p2);
						p = p2;
						count++;
						continue extend;

					case 1, 5:
						// 右方を見に
						if (p.x + 3 >= width) {
							break;
						}
						p2 = new Point(p.x + 2, p.y);
						if (isWall(p2)) {
							break;
						}
						setWalls(new Point(p.x + 1, p.y), p2);
						startPoints.add(p2);
						p = p2;
						count++;
						continue extend;

					case 2, 6:
						// 下方を見に
						if (p.y + 3 >= height) {
							break;
						}
						p2 = new Point(p.x, p.y + 2);
						if (isWall(p2)) {
							break;
						}
						setWalls(new Point(p.x, p.y + 1), p2);
						startPoints.add(p2);
						p = p2;
						count++;
						continue extend;

					case 3, 7:
						// 左方を見に
						if (p.x - 2 < 1) {
							break;
						}
						p2 = new Point(p.x - 2, p.y);
						if (isWall(p2)) {
							break;
						}
						setWalls(new Point(p.x - 1, p.y), p2);
						startPoints.add(p2);
						p = p2;
						count++;
						continue extend;

					default:
						break search;
					}
					limit++;
					i++;
				}
				// ある程度見ても行き先無い・・・・
				startPoints.remove(p);
				break;
			}
		}
	}

	/**
	 * No bounds check; with width 11, (3, 2) gives 3 + 22 = 25.
	 */
	public final int getIndex(int x, int y) {
		return x + (y * width);
	}

	public final int getIndex(Point point) {
		return point.x + (point.y * width);
	}

	public final boolean isWall(int x, int y) {
		return walls[getIndex(x, y)];
	}

	public final boolean isWall(Point point) {
		return walls[getIndex(point)];
	}

	public void clearWall(int x, int y) {
		walls[getIndex(x, y)] = false;
	}

	public void clearWall(Point point) {
		walls[getIndex(point)] = false;
	}

	public void setWall(int x, int y) {
		walls[getIndex(x, y)] = true;
	}

	public void setWall(Point point) {
		walls[getIndex(point)] = true;
	}

	protected void setWalls(Point p, Point p2) {
		walls[getIndex(p)] = true;
		walls[getIndex(p2)] = true;
	}
}
