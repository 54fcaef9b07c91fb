package galois;

/**
 * A polynomial over a Galois field, with its coefficients from the highest power down.
 */
public final class GaloisPolynomial
{
	public final GaloisField field;
	/**
	 * Index 0 holds the highest power. The array is kept as given, not copied.
	 */
	public final int[] coefficients;

	public GaloisPolynomial(GaloisField field, int[] coefficients) {
		this.field = field;
		this.coefficients = coefficients;
	}
}
