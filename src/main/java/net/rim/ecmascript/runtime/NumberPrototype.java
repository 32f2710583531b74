/*
 * Builds the ECMAScript Number prototype, created with 0.0 and chained to the object prototype,
 * and the Number constructor, which carries the numeric limit constants. When called plainly, the
 * constructor converts its first argument to a primitive number; with new, it wraps the value in
 * an ESNumber. installMembers attaches constructor, toString, valueOf, toFixed, toPrecision and
 * toExponential. Each of these functions casts this to ESNumber and turns a ClassCastException
 * into an incompatible-this error. The decimal formatters take digits and a decimal exponent from
 * DecimalDigits and lay them out by hand, while toString with another radix works from the raw
 * double bits and the digitLogs table.
 */
package net.rim.ecmascript.runtime;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * Implementation of the ECMAScript <code>Number.prototype</code> object.
 */
final class NumberPrototype extends ESNumber {
	NumberPrototype(GlobalObject global) {
		super(global, 0.0, true);
		setPrototype(global.objectPrototype);
	}

	static final class NumberConstructor extends Constructor {
		NumberConstructor(GlobalObject global) {
			super(Names.Number, global.numberPrototype, global);
			addField(Names.MAX_VALUE, 7, Value
					.makeDoubleValue(Double.MAX_VALUE));
			addField(Names.MIN_VALUE, 7, Value
					.makeDoubleValue(Double.MIN_VALUE));
			addField(Names.NaN, 7, Value.NaN);
			addField(Names.NEGATIVE_INFINITY, 7,
					Value.NEGATIVE_INFINITY);
			addField(Names.POSITIVE_INFINITY, 7,
					Value.POSITIVE_INFINITY);
		}

		@Override
		public final long run(GlobalObject global) throws ThrownValue {
			// A missing first argument counts as zero, so both a plain call and new with no
			// argument give 0.
			long arg = getParm(0, Value.ZERO);
			// With new, the converted double is wrapped in a fresh ESNumber object; a plain call
			// returns the primitive number from Convert.toNumber.
			if (calledAsConstructor())
				return Value.makeObjectValue(new ESNumber(Convert
						.toDouble(arg)));
			return Convert.toNumber(arg);
		}
	}

	@Override
	final void installMembers(GlobalObject global) throws ThrownValue {
		addField(Names.constructor, 2, Value
				.makeObjectValue(global.numberConstructor));
		addHostFunction(new HostFunction(30, Names.Number,
				Names.toString, 0, global) {
			@Override
			public final long run(GlobalObject global) throws ThrownValue {
				try {
					int base;
					{
						long arg;
						// An argument of type code 2 leaves the radix at 10; anything else is
						// converted to an integer and must be 2 through 36, otherwise an error
						// quoting the bad radix is thrown.
						if (Value.getType(arg = getParm(0)) == 2)
							base = 10;
						else {
							base = Convert.toInteger(arg);
							if (base < 2 || base > 36)
								throw ThrownValue.makeError(Resources
										.getString(J2SEConstants.runtimeBadParm),
										Integer.toString(base),
										Names.toString);
						}
					}
					double d = ((ESNumber) getThis()).getValue();
					final String result;
					// Radix 10, both infinities and NaN (the only double unequal to itself) all
					// use the standard number-to-string conversion.
					if (base == 10 || d == Double.POSITIVE_INFINITY
							|| d == Double.NEGATIVE_INFINITY
							|| d != d /* NaN */)
						result = Convert.toString(Value.makeDoubleValue(d));
					else { // Radix is not 10, 2-36; implement hack for output
							// value
						long longValue = (long) d;
						// A double of exactly 2^63 casts to Long.MAX_VALUE, which converts back to
						// 2^63 and so compares equal; the second test keeps that value off the
						// integer path.
						if (longValue == d && longValue != Long.MAX_VALUE) {
							// double value is just integer
							result = Long.toString(longValue, base);
						} else {
							StringBuffer buffer = new StringBuffer();
							if (d < 0) {
								d = -d;
								buffer.append('-');
							}
							// The biased 11-bit exponent minus 1023 and minus 52 gives the power
							// of two of the lowest mantissa bit; for 0.5 that is 1022-1023-52 =
							// -53.
							int exponent = (int) (Double
									.doubleToLongBits(d) >> 52) & 0x7ff;
							exponent -= 1023; // subtract bias
							exponent -= 52; // subtract length of
							// mantissa
							int groupSize = (int) Math
									.floor(exponent * digitLogs[2]
											/ digitLogs[base]);
							exponent = groupSize;
							double pow = Math.pow(base, groupSize);
							// Below the smallest double the power would be zero, so for a
							// subnormal value the group moves up until it is not.
							while (pow == 0)
								pow = Math.pow(base, ++exponent);
							double newValue;
							newValue = d / pow;
							while (newValue > 9223372036854775808.0) {
								/*
								 * High-end overflow. The limit is 2^63-1
								 * (Long.MAX_VALUE) which is not exactly
								 * representable in a double; so 2^63 is used
								 * for the limit.
								 */
								newValue = newValue / base;
								exponent++;
							}
							while (newValue != (long) newValue) {
								/*
								 * Scale up until the value is integral.
								 */
								newValue *= base;
								exponent--;
							}
							// At this point d equals newValue·base^exponent with newValue
							// integral; for 0.5 in base 2 the digits are 1 followed by 52 zeros
							// with exponent -53, and the trimming below leaves 1 with exponent -1.
							String digits = Long.toString((long) newValue,
									base);
							// Zeros at the end of the fraction are dropped.
							int end = digits.length();
							while (exponent < 0 && digits.charAt(end - 1) == '0') {
								end--;
								exponent++;
							}
							digits = digits.substring(0, end);
							// A positive exponent appends that many zeros; a negative one places
							// the point that many digits from the right.
							if (exponent == 0) {
								result = digits;
							} else if (exponent > 0) {
								buffer.append(digits);
								while (--exponent >= 0)
									buffer.append('0');
								result = buffer.toString();
							} else {
								exponent = -exponent;
								int len = digits.length();
								int count;
								// When the fraction is at least as long as the digits, the result
								// is 0. then exponent-len zeros then the digits, giving 0.1 for
								// the 0.5 example; otherwise the point goes after len-exponent
								// digits, so 101 with exponent 1 becomes 10.1.
								if (exponent >= len) {
									count = exponent - len;
									buffer.append("0.");
									while (--count >= 0)
										buffer.append('0');
									buffer.append(digits);
								} else {
									count = len - exponent;
									for (int i = 0; i < len; i++) {
										char c = digits.charAt(i);
										buffer.append(c);
										if (--count == 0)
											buffer.append('.');
									}
								}
								result = buffer.toString();
							}
						}
					}
					return Value.makeStringValue(result);
				} catch (ClassCastException e) {
					// getThis was not an ESNumber, so the call is reported as an incompatible this
					// rather than letting the Java exception escape.
					throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis),
							Names.toString);
				}
			}
		});
		addHostFunction(new HostFunction(31, Names.Number,
				Names.valueOf, 0, global) {
			@Override
			public final long run(GlobalObject global) throws ThrownValue {
				try {
					// Returns the primitive double held by the Number object.
					return Value.makeDoubleValue(((ESNumber) getThis())
							.getValue());
				} catch (ClassCastException e) {
					throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis),
							Names.valueOf);
				}
			}
		});
		addHostFunction(new HostFunction(Names.Number, Names.toFixed, 1,
				global) {
			@Override
			public final long run(GlobalObject global) throws ThrownValue {
				double d;
				try {
					d = ((ESNumber) getThis()).getValue();
				} catch (ClassCastException e) {
					throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis),
							Names.toFixed);
				}

				// Only negative digit counts are rejected; no upper limit is checked here.
				int fractionDigits = Convert.toInteger(getParm(0));
				if (fractionDigits < 0)
					throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeBadParm),
							Integer.toString(fractionDigits), Names.toFixed);
				StringBuffer buffer = new StringBuffer();
				DecimalDigits decdig = new DecimalDigits(d);
				if (decdig.negative)
					buffer.append('-');
				// When DecimalDigits flags the value as special, its digit array already holds the
				// text to print, so it is copied after any sign and returned.
				if (decdig.special) {
					buffer.append(decdig.digits, 0, decdig.digitCount);
					return Value.makeStringValue(buffer.toString());
				}
				// Magnitudes of 1e21 and above use the standard conversion, as the ECMAScript
				// standard specifies.
				if (Math.abs(d) >= 1e21)
					return Value.makeStringValue(Convert.toString(Value
							.makeDoubleValue(d)));

				// Incorporate the digits in decdig into buffer and
				// interpret them all as w = 0.(digits) * 10**exponent,
				// where exponent is defined by decdig.exponent and
				// "digits" means concatenating the string
				// decdig.digits[0.. digitCount - 1].
				int exponent = decdig.exponent; // exponent to use for
				// formating.
				int digitCount = decdig.digitCount;
				/*
				 * number of digits to use for formating - will change if we
				 * round.
				 */
				for (;;) {
					// Each pass either lays out the digits and breaks, or, when decdig.round
					// returns true, raises the exponent by one, keeps a single digit and retries
					// the layout at that magnitude.
					if (exponent < 0) {
						int roundPos = fractionDigits + exponent; // round
						// digit.
						if (roundPos >= 0
								&& decdig.round(decdig.digitCount, roundPos)) {
							exponent++;
							digitCount = 1;
						} else {
							// The value is below 0.1, so it prints as 0, then fractionDigits
							// places: up to -exponent zeros, as many digits as still fit, and zero
							// padding.
							buffer.append('0');
							if (fractionDigits != 0) {
								buffer.append('.');

								for (int i = 0; i < -exponent
										&& i < fractionDigits; i++)
									buffer.append(0);
								int leadingZeros = fractionDigits + exponent;

								for (int i = 0; i < digitCount
										&& i < leadingZeros; i++)
									buffer.append(decdig.digits[i]);

								int count = leadingZeros - digitCount;
								for (int i = 0; i < count; i++)
									buffer.append('0');
							}
							break;
						}
					} else {
						// All digits belong to the integer part; they are followed by
						// exponent-digitCount zeros and, after the point, fractionDigits zeros, so
						// digits 12 with exponent 4 and two places give 1200.00.
						if (exponent >= digitCount) {
							buffer.append(decdig.digits, 0, digitCount);
							for (int i = 0; i < exponent - digitCount; i++)
								buffer.append('0');
							if (fractionDigits != 0) {
								buffer.append('.');
								for (int i = 0; i < fractionDigits; i++)
									buffer.append('0');
							}
							break;
						} else if (digitCount - exponent < fractionDigits) {
							// Every fraction digit fits within fractionDigits, so no rounding is
							// needed; digits 15 with exponent 1 and three places give 1, the
							// point, 5 and two zeros, that is 1.500.
							if (exponent == 0) {
								buffer.append('0');
							} else {
								buffer.append(decdig.digits, 0, exponent);
							}
							if (fractionDigits != 0) {
								buffer.append('.');
								buffer.append(decdig.digits, exponent,
										digitCount - exponent);
								int count = fractionDigits
										- (digitCount - exponent);
								for (int i = 0; i < count; i++)
									buffer.append('0');
							}
							break;
						} else {
							// round here
							if (decdig.round(decdig.digitCount, fractionDigits
									+ exponent)) {
								exponent++;
								digitCount = 1;
							} else {
								// The digit string was rounded at position
								// fractionDigits+exponent, so exactly exponent integer digits and
								// fractionDigits fraction digits are printed.
								if (exponent == 0) {
									buffer.append('0');
								} else {
									buffer.append(decdig.digits, 0, exponent);
								}
								if (fractionDigits != 0) {
									buffer.append('.');
									buffer.append(decdig.digits, exponent,
											fractionDigits);
								}
								break;
							}
						}
					}
				}
				return Value.makeStringValue(buffer.toString());
			}
		});
		addHostFunction(new HostFunction(Names.Number, Names.toPrecision, 1,
				global) {
			@Override
			public final long run(GlobalObject global) throws ThrownValue {
				double d;
				try {
					d = ((ESNumber) getThis()).getValue();
				} catch (ClassCastException e) {
					throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis),
							Names.toPrecision);
				}
				long precisionValue = getParm(0);
				// A precision argument of type code 2 falls back to the plain string conversion
				// before any range check.
				if (Value.getType(precisionValue) == 2)
					return Value.makeStringValue(Convert.toString(Value
							.makeDoubleValue(d)));
				int precision = Convert.toInteger(precisionValue);

				// Precision must lie in 1 through 21; anything outside raises an error naming the
				// value.
				if (precision < 1 || precision > 21)
					throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeBadParm),
							Integer.toString(precision), Names.toPrecision);

				StringBuffer buffer = new StringBuffer();
				DecimalDigits decdig = new DecimalDigits(d);
				int exponent;

				if (decdig.negative)
					buffer.append('-');

				if (decdig.special) {
					buffer.append(decdig.digits, 0, decdig.digitCount);
					return Value.makeStringValue(buffer.toString());
				}

				/*
				 * Normalize decdig to
				 * "9.87654321.....000000000...0000 * 10**exponent" r is an
				 * internal representation of "9.87654321...000000...".
				 */
				decdig.round(decdig.digitCount, precision);

				StringBuffer str = new StringBuffer();
				// Zero prints as precision zeros with exponent 0; otherwise the rounded digits are
				// padded to precision, and decdig.exponent-1 turns the 0.ddd·10^e form into the
				// scientific exponent of d.dd·10^(e-1).
				if (d == 0.0) {
					for (int i = 0; i < precision; i++) {
						str.append('0');
					}
					exponent = 0;
				} else {
					str.append(decdig.digits, 0, decdig.digitCount);
					for (int i = decdig.digitCount; i < precision; ++i)
						str.append('0');
					exponent = (decdig.exponent - 1);
				}

				char[] r = str.toString().toCharArray();

				/*
				 * According to the EcmaScript Standard, "If e < -6 or e >= p,
				 * use exponential notation."
				 */

				if (exponent < -6 || exponent >= precision) {
					// Exponential form is the first digit, the rest after a point, then e with an
					// explicit sign; 123456 at precision 2, if rounding leaves digits 12 and
					// exponent 5, prints 1.2e+5.
					buffer.append(r[0]);
					if (precision > 1) {
						buffer.append('.');
						buffer.append(r, 1, precision - 1);
					}
					buffer.append('e');
					if (exponent < 0) {
						buffer.append('-');
						exponent = -exponent;
					} else {
						buffer.append('+');
					}
					buffer.append(Integer.toString(exponent));
				} else {
					if (exponent == precision - 1) {
						buffer.append(r);
					} else if (exponent >= 0) {
						buffer.append(r, 0, exponent + 1);
						buffer.append('.');
						buffer.append(r, exponent + 1, precision
								- (exponent + 1));
					} else {
						// A negative exponent no lower than -6 gives 0. followed by -(exponent+1)
						// zeros and all digits: digits 15 with scientific exponent -4 print
						// 0.00015.
						buffer.append("0.");
						for (int i = 0; i < -(exponent + 1); ++i) {
							buffer.append('0');
						}
						buffer.append(r);
					}
				}

				return Value.makeStringValue(buffer.toString());
			}
		});
		addHostFunction(new HostFunction(Names.Number, Names.toExponential,
				1, global) {
			@Override
			public final long run(GlobalObject global) throws ThrownValue {
				double value;
				try {
					value = ((ESNumber) getThis()).getValue();
				} catch (ClassCastException e) {
					throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis),
							Names.toExponential);
				}

				int fractionDigits = Convert.toInteger(getParm(0));
				if (fractionDigits < 0)
					throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeBadParm),
							Integer.toString(fractionDigits),
							Names.toExponential);
				/* for internal use, _precision = _fractionadigits + 1: */
				int precision = fractionDigits + 1;
				// Whether any argument was passed picks the mode: with one, exactly
				// fractionDigits+1 significant digits are printed; with none, rounding happens at
				// 17 digits and only the digits decdig keeps are shown.
				boolean givenPrecision = getNumParms() != 0;

				DecimalDigits decdig = new DecimalDigits(value);
				int exponent = decdig.exponent; // exponent to use for
				// formating.
				int digitCount = decdig.digitCount;
				/*
				 * number of digits to use for formating - will change if we
				 * round.
				 */

				StringBuffer buffer = new StringBuffer();
				if (decdig.negative) {
					buffer.append('-');
				}
				if (decdig.special) {
					buffer.append(decdig.digits, 0, digitCount);
					return Value.makeStringValue(buffer.toString());
				}

				/*
				 * Use at least one digit.
				 */
				if (digitCount == 0)
					digitCount = 1;
				/* Draw digits from decdig[0..digitCount-1]: */

				if (givenPrecision) {
					boolean needFractionsMarker = false;
					// A true result from round is handled as a carry into a new leading digit, so
					// the exponent rises and only that digit remains.
					if (decdig.round(digitCount, precision)) {
						exponent++;
						digitCount = 1;
					}

					buffer.append(decdig.digits[0]);
					// Extra digits are cut at precision and missing ones become trailing zeros;
					// 1500 with two fraction digits (digits 15, exponent 4) prints 1.50.
					if (digitCount > precision)
						digitCount = precision;
					if (digitCount > 1) {
						needFractionsMarker = true;
						buffer.append('.');
						buffer.append(decdig.digits, 1, digitCount - 1);
					}
					for (int i = digitCount; i < precision; i++) {
						if (needFractionsMarker == false) {
							buffer.append('.');
							needFractionsMarker = true;
						}
						buffer.append('0');
					}
				} else {
					if (decdig.round(digitCount, 17)) {
						exponent++;
						digitCount = 1;
					}
					buffer.append(decdig.digits[0]);
					if (digitCount > 1) {
						buffer.append('.');
						buffer.append(decdig.digits, 1, digitCount - 1);
					}
				}
				/*
				 * Exponent part: "e", the sign, then the magnitude.
				 */
				buffer.append('e');
				// Decrementing converts the 0.ddd·10^e exponent to the d.dd form before the sign
				// and magnitude are printed, so the 1500 example ends in e+3.
				if (--exponent >= 0)
					buffer.append('+');
				else
					buffer.append('-');
				buffer.append(Integer.toString(exponent < 0 ? -exponent
						: exponent));

				return Value.makeStringValue(buffer.toString());
			}
		});
	}

	/**
	 * Natural logarithms of each radix from 2 to 36, indexed by radix; entries 0 and 1 stay zero
	 * and toString never reads them.
	 */
	static double[] digitLogs = new double[37];

	static {
		for (int i = 2; i <= 36; i++) {
			digitLogs[i] = Math.log(i);
		}
	}
}
