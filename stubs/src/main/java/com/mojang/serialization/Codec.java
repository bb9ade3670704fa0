// Stand-in for DataFixerUpper's Codec: turns a value into data of some format and back.
package com.mojang.serialization;

import java.util.Locale;
import java.util.function.Function;

public interface Codec<A> {
	<T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

	<T> DataResult<A> parse(DynamicOps<T> ops, T input);

	Codec<Boolean> BOOL = new PrimitiveCodec<>() {
		@Override
		public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) {
			return ops.getBooleanValue(input);
		}

		@Override
		public <T> T write(DynamicOps<T> ops, Boolean value) {
			return ops.createBoolean(value);
		}
	};
	Codec<String> STRING = new PrimitiveCodec<>() {
		@Override
		public <T> DataResult<String> read(DynamicOps<T> ops, T input) {
			return ops.getStringValue(input);
		}

		@Override
		public <T> T write(DynamicOps<T> ops, String value) {
			return ops.createString(value);
		}
	};
	Codec<Integer> INT = new PrimitiveCodec<>() {
		@Override
		public <T> DataResult<Integer> read(DynamicOps<T> ops, T input) {
			return ops.getNumberValue(input).map(Number::intValue);
		}

		@Override
		public <T> T write(DynamicOps<T> ops, Integer value) {
			return ops.createNumeric(value);
		}
	};
	Codec<Double> DOUBLE = new PrimitiveCodec<>() {
		@Override
		public <T> DataResult<Double> read(DynamicOps<T> ops, T input) {
			return ops.getNumberValue(input).map(Number::doubleValue);
		}

		@Override
		public <T> T write(DynamicOps<T> ops, Double value) {
			return ops.createNumeric(value);
		}
	};

	/** Like xmap, but reading may fail. */
	default <S> Codec<S> comapFlatMap(Function<? super A, DataResult<S>> to, Function<? super S, ? extends A> from) {
		Codec<A> self = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
				return self.encodeStart(ops, from.apply(input));
			}

			@Override
			public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
				return self.parse(ops, input).flatMap(to);
			}
		};
	}

	static Codec<Integer> intRange(int min, int max) {
		// Only reading checks the range here; DataFixerUpper's intRange also checks when writing,
		// and its error keeps the out-of-range value as a partial result.
		return INT.comapFlatMap(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error("Value " + v + " outside of range [" + min + ":" + max + "]"), v -> v);
	}

	static Codec<Double> doubleRange(double min, double max) {
		// As in intRange, writing goes unchecked here, while DataFixerUpper checks the range both
		// ways.
		return DOUBLE.comapFlatMap(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error("Value " + v + " outside of range [" + min + ":" + max + "]"), v -> v);
	}

	/** An enum written as its lower-case constant name. */
	static <E extends Enum<E>> Codec<E> enumByName(Class<E> type) {
		return STRING.comapFlatMap(name -> {
			try {
				return DataResult.success(Enum.valueOf(type, name.toUpperCase(Locale.ROOT)));
			} catch (IllegalArgumentException e) {
				return DataResult.error("Unknown " + type.getSimpleName() + ": " + name);
			}
		}, e -> e.name().toLowerCase(Locale.ROOT));
	}
}
