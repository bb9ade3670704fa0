// Stand-in for DataFixerUpper's DataResult: a value, or an error message.
package com.mojang.serialization;

import java.util.function.Function;

public final class DataResult<R> {
	private final R result;
	private final String error;

	private DataResult(R result, String error) {
		this.result = result;
		this.error = error;
	}

	public static <R> DataResult<R> success(R result) {
		return new DataResult<>(result, null);
	}

	/**
	 * An error here holds only a message, while DataFixerUpper's errors can also carry a partial
	 * result that map passes on.
	 */
	public static <R> DataResult<R> error(String message) {
		return new DataResult<>(null, message);
	}

	public boolean isSuccess() {
		return error == null;
	}

	public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
		return isSuccess() ? success(function.apply(result)) : error(error);
	}

	public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> function) {
		return isSuccess() ? function.apply(result) : error(error);
	}

	/** The value; an IllegalStateException with the message when this is an error. */
	public R getOrThrow() {
		if (!isSuccess()) throw new IllegalStateException(error);
		return result;
	}

	@Override
	public String toString() {
		return isSuccess() ? "DataResult[" + result + "]" : "DataResult.error[" + error + "]";
	}
}
