// Stand-in for DataFixerUpper's PrimitiveCodec: a codec for one plain value (boolean, number, string).
package com.mojang.serialization;

public interface PrimitiveCodec<A> extends Codec<A> {
	<T> DataResult<A> read(DynamicOps<T> ops, T input);

	<T> T write(DynamicOps<T> ops, A value);

	@Override
	default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
		return DataResult.success(write(ops, input));
	}

	@Override
	default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
		return read(ops, input);
	}
}
