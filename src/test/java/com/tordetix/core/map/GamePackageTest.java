/*
 * Checks GamePackage.loadCollision on a grid of two rows and three columns: with no data every
 * cell is 7, and given bytes fill the grid row by row.
 */
package com.tordetix.core.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Map definition, tile cells and collision grids read from a package. */
public class GamePackageTest {
	@Test
	public void collisionGridIsOpenWithoutFileAndKeepsMarkedCells() {
		byte[][] open = GamePackage.loadCollision(null, 2, 3);
		assertArrayEquals(new byte[] { 7, 7, 7 }, open[1]);
		// Bytes 0 to 2 become row 0, and bytes 3 to 5 become row 1.
		byte[][] grid = GamePackage.loadCollision(new byte[] { 7, 0, 7, 1, 7, 4 }, 2, 3);
		assertArrayEquals(new byte[] { 7, 0, 7 }, grid[0]);
		assertArrayEquals(new byte[] { 1, 7, 4 }, grid[1]);
	}
}
