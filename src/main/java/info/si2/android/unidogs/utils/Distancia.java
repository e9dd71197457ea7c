/*
 * Computes the ellipsoidal distance in metres between two latitude/longitude pairs given in
 * degrees. It iterates on the longitude difference on the auxiliary sphere until the change drops
 * below 1e-12.
 */
package info.si2.android.unidogs.utils;

/**
 * Distancia en metros entre dos puntos por la fórmula inversa de Vincenty sobre el elipsoide WGS-84.
 */
public class Distancia {

	public static double distVincenty(double lat1, double lon1, double lat2, double lon2) {
		// WGS-84 semi-major axis and semi-minor axis in metres, and the flattening.
		double a = 6378137, b = 6356752.314245, f = 1 / 298.257223563;
		double L = Math.toRadians(lon2 - lon1);
		double U1 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat1)));
		double U2 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat2)));
		double sinU1 = Math.sin(U1), cosU1 = Math.cos(U1), sinU2 = Math.sin(U2), cosU2 = Math.cos(U2);
		double lambda = L, lambdaP, sinSigma, cosSigma, sigma, cosSqAlpha, cos2SigmaM;
		// The loop body runs at most 100 times. Convergence stops the loop without a decrement, so
		// a count of 0 only happens after 100 passes without convergence.
		int iteraciones = 100;
		do {
			double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
			sinSigma = Math.sqrt((cosU2 * sinLambda) * (cosU2 * sinLambda)
					+ (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda) * (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda));
			//Puntos coincidentes
			if (sinSigma == 0)
				return 0;
			cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
			sigma = Math.atan2(sinSigma, cosSigma);
			double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
			cosSqAlpha = 1 - sinAlpha * sinAlpha;
			//Sobre el ecuador cosSqAlpha es 0
			cos2SigmaM = cosSqAlpha == 0 ? 0 : cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha;
			double C = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
			// The previous value is kept so the loop test can compare it with the new lambda.
			lambdaP = lambda;
			lambda = L + (1 - C) * f * sinAlpha
					* (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
		} while (Math.abs(lambda - lambdaP) > 1e-12 && --iteraciones > 0);
		//Sin convergencia (puntos casi antípodas)
		if (iteraciones == 0)
			return Double.NaN;
		// uSq, A and B are series terms in the ellipsoid's second eccentricity that turn the
		// spherical arc sigma into a length on the ellipsoid.
		double uSq = cosSqAlpha * (a * a - b * b) / (b * b);
		double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
		double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
		double deltaSigma = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
				- B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
		return b * A * (sigma - deltaSigma);
	}
}
