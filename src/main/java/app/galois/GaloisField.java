/*
 * Builds lookup tables for arithmetic modulo the prime 929, storing successive powers of 3 in
 * expTable and their exponents in logTable, so multiply and inverse can replace modular
 * multiplication with index addition; zero and one are constant polynomials over this field.
 */
package app.galois;

import app.handlers.Polynomial;

public final class GaloisField {
    public static final GaloisField INSTANCE = new GaloisField();

    public final int[] expTable;

    public final int[] logTable;

    public final Polynomial zero;

    public final Polynomial one;

    /**
     * Because 3^928 is 1 modulo 929, 3^(928 - log a) is the inverse of a; for a = 1 the log is 0
     * and expTable[928] is 1.
     */
    public final int inverse(int a) {
        if (a == 0) {
            // Zero has no log entry and no inverse.
            throw new ArithmeticException();
        }

        return this.expTable[928 - this.logTable[a]];
    }

    public final int multiply(int a, int b) {
        if (a != 0 && b != 0) {
            // Exponents wrap modulo 928, the order of the multiplicative group, so the index stays
            // below 928.
            int sum = (this.logTable[a] + this.logTable[b]) % 928;
            return this.expTable[sum];
        } else {
            return 0;
        }
    }

    public GaloisField() {
        this.expTable = new int[929];
        this.logTable = new int[929];

        int x = 1;
        for (int i = 0; i < 929; i++) {
            this.expTable[i] = x;
            x = (x * 3) % 929;
        }

        // Only the first 928 powers are logged; expTable[928] wraps back to 1 and would overwrite
        // the log of 1 with 928.
        for (int i = 0; i < 928; i++) {
            this.logTable[this.expTable[i]] = i;
        }

        this.zero = new Polynomial(this, new int[]{0});

        this.one = new Polynomial(this, new int[]{1});
    }
}
