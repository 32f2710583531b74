package net.rim.ecmascript.runtime;

/**
 * Decimal digits
 */

final class DecimalDigits {
  // Here's how this works: the digits of Double.toString(d) are collected
  // without sign and decimal separator, the exponent is set to the position
  // of the decimal separator relative to the first digit, and leading and
  // trailing zeros are removed, so that the digits array holds exactly the
  // significant digits.
  // For NaN and infinities, the characters of the string are kept as they are.
  // Example: 0.014382 => digits = { '1','4','3','8','2' } digitCount = 5
  // exponent = -1

  public int digitCount;
  public int exponent;
  public boolean negative;
  public boolean special;
  public char[] digits;

  // Creates the decimal digits of a double
  DecimalDigits(double d) {
    // 50 chars is well above the longest Double.toString result, so the digit loops stay in
    // bounds.
    digits = new char[50];

    // Convert double to string

    String str = Double.toString(d);

    // Parse string to extract digits and number of digits

    int kk = 0;
    int length = str.length();
    int decimalPoint = -1;

    // Check sign
    if (str.charAt(0) == '-') {
      negative = true;
      kk++;
    }

    char ch;
    // NaN and Infinity are the only results that do not start with a digit after the sign.
    if ((ch = str.charAt(kk)) > '9' || ch < '0')
      special = true;

    if (special) {
      while (kk < length)
        digits[digitCount++] = str.charAt(kk++);
    } else {
      while (kk < length) {
        switch (ch = str.charAt(kk)) {
        // Treat all digits the same
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
          digits[digitCount++] = ch;
          break;

        case '.':
          decimalPoint = kk;
          break;

        case 'E':
          // Parse exponent value (only integers)
          kk++;
          ch = str.charAt(kk);
          boolean inverseExponent = false;
          if (ch == '-') {
            inverseExponent = true;
            kk++;
          } else if (ch == '+') {
            kk++;
          }
          while (kk < length) {
            ch = str.charAt(kk++);
            exponent = exponent * 10 + (ch - '0');
          }
          if (inverseExponent)
            exponent = -exponent;
          // Surely here kk == length, so the loop ends
          break;

        default:
          break;
        }

        // After an exponent, kk equals length, so this step takes it past length and ends the
        // loop.
        kk++;
      }
    }

    if (decimalPoint != -1) {
      // Compute the exponent of the first digit
      // This is equal to the number of spaces to the left of
      // the points, adjusted for initial special character '-'.

      if (negative)
        decimalPoint--;
      // Example: 1.0E10 gives digits 10, decimalPoint 1 and exponent 10 + 1 = 11. Trimming leaves
      // digit 1, that is 0.1 x 10^11.
      exponent += decimalPoint;
    } else {
      // decimal point is at the end,
      // the exponent of the first digit equals the number of digits
      exponent += digitCount;
    }

    // Remove trailing zeros

    int x = digitCount;
    for (int i = digitCount - 1; i >= 0; --i) {
      if (digits[i] != '0')
        break;
      --x;
    }
    // Only all-zero digits reach this, so -0.0 loses its sign.
    if (x == 0) {
      // Zero
      if (negative)
        negative = false;
    }
    digitCount = x;

    // Remove leading zeros
    for (int i = 0;; ++i) {
      if (i == digitCount) {
        // All digits were zero. digits[0] is '0', leaving the single digit 0 with the exponent
        // unchanged.
        digitCount = 1;
        break;
      }
      // there exists at least one non-zero digit in digits array
      if (digits[i] != '0') {
        digitCount -= i;
        exponent -= i;
        System.arraycopy(digits, i, digits, 0, digitCount);
        break;
      }
    }
  }

  /**
   * Drops digits from firstInsignificantDigit on, rounding half up on that digit alone, and zeroes
   * positions up to leftmostDigitIndex. Returns true when the carry adds a new leading digit: 995
   * rounded at index 2 becomes 1 with exponent + 1.
   */
  final boolean round(int leftmostDigitIndex, int firstInsignificantDigit) {
    if (leftmostDigitIndex <= firstInsignificantDigit)
      return false;

    boolean roundedUp = false;

    // now, rounding: let's see the insignificant digit
    // if it is >= '5', we round up, otherwise we truncate

    if (digits[firstInsignificantDigit] >= '5') {
      // propagate the carry from the last significant digit
      int ix = firstInsignificantDigit - 1;
      // Turns trailing 9s into 0s until a digit can take the carry. Running out of digits means
      // the carry passed the first digit.
      for (;; --ix) {
        if (ix < 0) {
          roundedUp = true;
          break;
        }
        int nd = digits[ix];
        if (nd != '9') {
          // just add 1 with no further notice
          digits[ix++] = (char) (nd + 1);
          break;
        }
        // Iterate back and continue addition
        digits[ix] = '0';
      }
    }

    // crop digits to firstInsignificantDigit, zeroing the rest
    digitCount = firstInsignificantDigit;
    for (int i = firstInsignificantDigit; i < leftmostDigitIndex; ++i)
      digits[i] = '0';

    // Process carry, if any
    if (roundedUp) {
      digits[0] = '1'; // Guaranteed array has non-zero size
      digitCount = 1;
      ++exponent;

      return true;
    }
    return false;
  }
}
