package com.evlarix.util;

/**
 * Holds exactly one of a left value (by convention the error) or a right value.
 * The accessor for the side not held returns null.
 */
public class Either<L,R> {

	private final L left;
	private final R right;
	private final boolean isLeft;

	/**
	 * isLeft is kept apart from the values because either side may hold null.
	 */
	private Either(L left, R right, boolean isLeft) {
		this.left = left;
		this.right = right;
		this.isLeft = isLeft;
	}

	public static <L,R> Either<L,R> left(L value) {
		// A left of null still reports isLeft, so test isLeft() rather than left() != null.
		return new Either<>(value, null, true);
	}

	public static <L,R> Either<L,R> right(R value) {
		return new Either<>(null, value, false);
	}

	public boolean isLeft() {
		return isLeft;
	}

	public boolean isRight() {
		return ! isLeft;
	}

	public L left() {
		return left;
	}

	public R right() {
		return right;
	}
}
