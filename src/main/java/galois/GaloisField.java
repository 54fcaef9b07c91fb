/*
 * Builds power and logarithm tables for a binary finite field from a reducing polynomial and a
 * size, then multiplies and inverts elements by table lookup. The constructor fills expTable
 * before logTable, and it creates the zero and one polynomials only after both tables exist.
 */
package galois;

public final class GaloisField
{
	public static final GaloisField FIELD_4096	= new GaloisField(0x1069, 4096, 1);
	public static final GaloisField FIELD_1024	= new GaloisField(0x409, 1024, 1);
	public static final GaloisField FIELD_64	= new GaloisField(0x43, 64, 1);
	public static final GaloisField FIELD_16	= new GaloisField(0x13, 16, 1);

	public static final GaloisField FIELD_256_BASE0		= new GaloisField(0x11d, 256, 0);
	public static final GaloisField FIELD_256			= new GaloisField(0x12d, 256, 1);
	public static final GaloisField FIELD_256_DEFAULT	= FIELD_256;

	public static final GaloisField FIELD_64_DEFAULT 	= FIELD_64;

	public final GaloisPolynomial zero;
	public final GaloisPolynomial one;

	public final int size;
	public final int primitive;
	public final int generatorBase;
	public final int[] expTable;
	public final int[] logTable;


	public GaloisField(int primitive, int size, int generatorBase) {
		this.primitive = primitive;
		this.size = size;
		this.generatorBase = generatorBase;

		expTable = new int[size];
		logTable = new int[size];

		// Powers of the generator, reduced by the primitive polynomial
		int x = 1;
		for (int i = 0; i < size; i++) {
			expTable[i] = x;
			x <<= 1;
			// Doubling can carry a bit up to position size. XOR with the primitive clears that bit
			// and reduces the value, and the mask keeps x in 0..size-1. For FIELD_16, x = 8
			// doubles to 16, and 16 ^ 0x13 = 3.
			if (x >= size) {
				x ^= primitive;
				x &= size - 1;
			}
		}
		// Only the first size-1 powers are inverted, so logTable[0] is never written and stays 0.
		// That is why multiply and inverse handle 0 before reading it.
		for (int i = 0; i < size - 1; i++) 
			logTable[expTable[i]] = i;

		zero = new GaloisPolynomial(this, new int[] { 0 });
		one = new GaloisPolynomial(this, new int[] { 1 });
	}

	public final int inverse(int a) {
		if (a == 0) 
			throw new ArithmeticException();
		// The inverse of g^k is g^(size-1-k). In FIELD_16 an element with log 3 maps to
		// expTable[12].
		return expTable[size - logTable[a] - 1];
	}

	public final int multiply(int a, int b) {
		if (a == 0 || b == 0) 
			return 0;
		// Logs add modulo size-1, the count of nonzero elements. In FIELD_16, logs 10 and 9 give
		// 19 % 15 = 4.
		return expTable[(logTable[a] + logTable[b]) % (size - 1)];
	}


	@Override
	public final String toString() {
		return "GF(0x" + Integer.toHexString(primitive) + ',' + size + ')';
	}
}
