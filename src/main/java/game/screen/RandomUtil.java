/*
 * Static helpers: angle and trig-scaled offsets through AngleMath, Euclidean distance,
 * proportional scaling, and random integers from one shared Random.
 */
package game.screen;

import java.util.Random;

import app.data.AngleMath;

public class RandomUtil {
	private static final Random random = new Random();

	public static final int getDirection(int startX, int startY, int endX, final int endY) {
		return AngleMath.angleBetween(startX, startY, endX, endY);
	}

	public static final int getDirectionOfPoints(final int[] startPoint, final int[] endPoint) {
		return AngleMath.angleBetween(startPoint[0], startPoint[1], endPoint[0], endPoint[1]);
	}

	public static final int offsetX(int angle, int radius) {
		return radius * cosStep(angle, radius);
	}

	public static final int offsetY(int angle, int radius) {
		return radius * sinStep(angle, radius);
	}

	public static final int cosStep(final int angle, final int radius) {
		return AngleMath.cosScaled(angle, radius);
	}

	public static final int distance(int startX, int startY, int endX, int endY) {
		// Integer squares; the root is truncated, so (0,0) to (3,4) gives 5.
		return (int)Math.sqrt((startX - endX) * (startX - endX) + (startY - endY) * (startY - endY));
	}

	public static final int scaleValue(int value, int max, int min) {
		// Truncating value*min/max, for example scaleValue(5, 10, 40) = 20; a max of zero or below
		// returns 0.
		if(max <= 0) return 0;
		return value * min / max;
	}

	public static final int randomBetween(final int min, final int max) {
		// Both ends are inclusive: randomBetween(3,5) draws randomBelow(3), which is 0 to 2,
		// giving 3 to 5; if max is below min it returns min.
		return min + randomBelow(max - min + 1);
	}
	
	/**
	 * Returns 0 for a bound of zero or less instead of dividing by it.
	 */
	public static final int randomBelow(final int value) {
		if (value <= 0) {
			return 0;
		} else {
			return Math.abs(nextRandom()) % value;
		}
	}
	
	public static final int nextRandom() {
		return random.nextInt();
	}

	public static final int sinStep(final int angle, final int radius) {
		return AngleMath.sinScaled(angle, radius);
	}
}
