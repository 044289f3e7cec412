/*
 * Computes Reed-Solomon check symbols in place. The data is read as a polynomial, shifted up by
 * ecBytes places and divided by the generator polynomial of degree ecBytes. The remainder is
 * written into the last ecBytes slots. Generators are cached by degree in a list that starts with
 * the constant 1, so each degree is built only once per encoder.
 */
package com.mibelor.dualaid.shortcut;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Implements Reed-Solomon encoding.</p>
 */
public final class ReedSolomonEncoder {

  private final GaloisField galoisField;
  private final List<GaloisPoly> generators;

  public ReedSolomonEncoder(GaloisField field) {
    this.galoisField = field;
    this.generators = new ArrayList<GaloisPoly>();
    generators.add(new GaloisPoly(field, new int[] { 1 }));
  }

  /**
   * Degree d is the product of (x + α^(i+base)) for i from 0 to d-1, where each factor has the
   * coefficients {1, exp(i+base)}. With base 0, degree 2 is (x+α^0)(x+α^1). Each step multiplies
   * the previous cached generator, so list index equals degree.
   */
  private GaloisPoly buildGenerator(int degree) {
    if (degree >= generators.size()) {
      GaloisPoly lastGenerator = generators.get(generators.size() - 1);
      for (int d = generators.size(); d <= degree; d++) {
        GaloisPoly nextGenerator = lastGenerator.multiply(new GaloisPoly(galoisField,
                                                                    new int[] { 1, galoisField.exp(d - 1 + galoisField.getGeneratorBase()) }));
        generators.add(nextGenerator);
        lastGenerator = nextGenerator;
      }
    }
    return generators.get(degree);
  }

  /**
   * The first length-ecBytes slots hold the data, and the last ecBytes slots are overwritten. For
   * example, length 10 with ecBytes 4 gives 6 data symbols and check symbols in slots 6 to 9.
   */
  public void encode(int[] toEncode, int ecBytes) {
    if (ecBytes == 0) {
      throw new IllegalArgumentException("No error correction bytes");
    }
    int dataBytes = toEncode.length - ecBytes;
    if (dataBytes <= 0) {
      throw new IllegalArgumentException("No data bytes provided");
    }
    GaloisPoly generator = buildGenerator(ecBytes);
    int[] infoCoefficients = new int[dataBytes];
    System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
    GaloisPoly info = new GaloisPoly(galoisField, infoCoefficients);
    info = info.multiplyByMonomial(ecBytes, 1);
    GaloisPoly[] divisionResult = info.divide(generator);
    GaloisPoly remainder = divisionResult[1];
    int[] coefficients = remainder.getCoefficients();
    // The remainder can come back shorter than ecBytes when its leading coefficients are zero, so
    // zeros are written first. For example, with ecBytes 4 and a remainder of length 3, slot 6
    // gets 0 and slots 7 to 9 get the remainder.
    int numZeroCoefficients = ecBytes - coefficients.length;
    for (int i = 0; i < numZeroCoefficients; i++) {
      toEncode[dataBytes + i] = 0;
    }
    System.arraycopy(coefficients, 0, toEncode, dataBytes + numZeroCoefficients, coefficients.length);
  }

}
