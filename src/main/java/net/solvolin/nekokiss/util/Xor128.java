package net.solvolin.nekokiss.util;

/**
 * Marsaglia's xorshift generator "xor128": 128 bits of state in four ints, which start from the
 * reference seeds.
 */
public class Xor128 {
	private int x = 123456789;
	private int y = 362436069;
	private int z = 521288629;
	private int w = 88675123;

	/**
	 * Advances the state by one step and returns the new w, read as an unsigned 32-bit number,
	 * modulo v, so 0 <= result < v.
	 */
	public final int next(int v) {
		int t = x ^ (x << 11);
		x = y;
		y = z;
		z = w;
		w = w ^ (w >>> 19) ^ t ^ (t >>> 8);
		// Masking to a long reads w as unsigned, so the result is never negative even when the top
		// bit is set; v of zero throws ArithmeticException.
		return (int) ((w & 0xffffffffL) % v);
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getZ() {
		return z;
	}

	public final int getW() {
		return w;
	}

	public final void setSeeds(int x, int y, int z, int w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}
}
