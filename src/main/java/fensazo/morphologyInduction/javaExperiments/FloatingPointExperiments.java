/*
 * Prints how special double values spread through arithmetic: the logarithm of zero gives negative
 * infinity, zero times that gives NaN, and adding three to NaN stays NaN. A second pass starts
 * from the logarithm of minus one instead.
 */
package fensazo.morphologyInduction.javaExperiments;

public class FloatingPointExperiments
{

	public static void main(String[] args)
	{
		double zero = 0.0;
		double negInfinity = Math.log(zero);
		double NaN = zero * negInfinity;
		double three = 3.0d;
		double NaNPlusThree = NaN + three;

		System.out.println("zero                = " + zero);
		System.out.println("negInfinity         = " + negInfinity);
		System.out.println("NaN                 = " + NaN);
		System.out.println("three               = " + three);
		System.out.println("negInfinity + three = " + NaNPlusThree );
		System.out.println();

		double negOne = -1.0d;
		// Math.log of a negative argument returns NaN rather than throwing, so NaN then carries
		// through both the product and the sum.
		double logNegOne = Math.log(negOne);
		NaN = negOne * logNegOne;
		three = 3.0d;
		NaNPlusThree = NaN + three;

		System.out.println("negative one        = " + negOne);
		System.out.println("log(-1)             = " + logNegOne);
		System.out.println("NaN                 = " + NaN);
		System.out.println("three               = " + three);
		System.out.println("negInfinity + three = " + NaNPlusThree );
	}

}
