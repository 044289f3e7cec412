package com.mibelor.dualaid.shortcut;

/**
 * A polynomial over a GaloisField, coefficients from the highest degree down (no leading zeros,
 * except for the zero polynomial itself).
 */
public final class GaloisPoly {

    private final GaloisField field;
    private final int[] coefficients;

    /**
     * Without leading zeros the array is kept rather than copied, and getCoefficients returns that
     * same array. Changing it later changes this polynomial.
     */
    public GaloisPoly(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException("no coefficients");
        }
        this.field = field;
        int first = 0;
        // Stops at the last entry, so an all-zero input becomes {0}, the zero polynomial.
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        if (first == 0) {
            this.coefficients = coefficients;
        } else {
            this.coefficients = new int[coefficients.length - first];
            System.arraycopy(coefficients, first, this.coefficients, 0, this.coefficients.length);
        }
    }

    public int[] getCoefficients() {
        return coefficients;
    }

    public int getDegree() {
        return coefficients.length - 1;
    }

    public boolean isZero() {
        // Holds because leading zeros are stripped: the lead can be 0 only in {0}.
        return coefficients[0] == 0;
    }

    /** The coefficient of x^degree. */
    public int getCoefficient(int degree) {
        // The highest degree comes first, so x^0 is the last entry. {3, 0, 5} is 3x² + 5, and
        // getCoefficient(0) is 5.
        return coefficients[coefficients.length - 1 - degree];
    }

    public GaloisPoly add(GaloisPoly other) {
        int[] a = coefficients;
        int[] b = other.coefficients;
        if (a.length < b.length) {
            int[] t = a;
            a = b;
            b = t;
        }
        // Works on a clone of the longer array, so neither input changes. The shorter one lines up
        // at the low-degree end.
        int[] sum = a.clone();
        int offset = a.length - b.length;
        for (int i = 0; i < b.length; i++) {
            sum[offset + i] = GaloisField.add(a[offset + i], b[i]);
        }
        return new GaloisPoly(field, sum);
    }

    public GaloisPoly multiply(GaloisPoly other) {
        if (isZero() || other.isZero()) {
            return new GaloisPoly(field, new int[]{0});
        }
        int[] a = coefficients;
        int[] b = other.coefficients;
        int[] product = new int[a.length + b.length - 1];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < b.length; j++) {
                product[i + j] = GaloisField.add(product[i + j], field.multiply(a[i], b[j]));
            }
        }
        return new GaloisPoly(field, product);
    }

    /** This times coefficient·x^degree. */
    public GaloisPoly multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException("negative degree");
        }
        if (coefficient == 0) {
            return new GaloisPoly(field, new int[]{0});
        }
        // The trailing zeros are the degree new low-order terms.
        int[] product = new int[coefficients.length + degree];
        for (int i = 0; i < coefficients.length; i++) {
            product[i] = field.multiply(coefficients[i], coefficient);
        }
        return new GaloisPoly(field, product);
    }

    /** {quotient, remainder} of this divided by other. */
    public GaloisPoly[] divide(GaloisPoly other) {
        if (other.isZero()) {
            throw new IllegalArgumentException("divide by 0");
        }
        GaloisPoly quotient = new GaloisPoly(field, new int[]{0});
        GaloisPoly remainder = this;
        // The divisor has no leading zero, so its lead is nonzero and has an inverse.
        int inverseLead = field.inverse(other.getCoefficient(other.getDegree()));
        // Each step cancels the remainder's lead term, so the remainder's degree drops until it is
        // below the divisor's.
        while (remainder.getDegree() >= other.getDegree() && !remainder.isZero()) {
            int degreeDiff = remainder.getDegree() - other.getDegree();
            int scale = field.multiply(remainder.getCoefficient(remainder.getDegree()), inverseLead);
            GaloisPoly term = other.multiplyByMonomial(degreeDiff, scale);
            // scale·x^degreeDiff: scale comes first, followed by degreeDiff zeros.
            int[] monomial = new int[degreeDiff + 1];
            monomial[0] = scale;
            quotient = quotient.add(new GaloisPoly(field, monomial));
            // Subtraction is addition in GF(2^8), so add removes the matching term.
            remainder = remainder.add(term);
        }
        return new GaloisPoly[]{quotient, remainder};
    }
}
