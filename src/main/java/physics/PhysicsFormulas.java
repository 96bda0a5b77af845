/*
 * Two static formulas; computeScale also stores each result in lastResult.
 */
package physics;

public class PhysicsFormulas {
    public static double lastResult;

    public static double computeScale(double linearRadius, double intensity) {
        return lastResult = intensity * Math.sqrt(linearRadius) / 2.2;
    }

    public static double computeRadius(double scale, double intensity) {
        double k = intensity * intensity;
        // Scale must exceed intensity squared, so sqrt never gets a negative; otherwise the radius
        // is 0.
        if (scale > k) {
            return Math.sqrt(scale - k) / (2 * Math.PI) / 2.5;
        }
        return 0;
    }
}
