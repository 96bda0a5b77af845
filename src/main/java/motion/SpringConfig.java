/*
 * Holds spring parameters in either tension/friction mode or stiffness/damping mode. The public
 * two-argument constructor sets only tension and friction. fromStiffnessAndDamping sets stiffness
 * and damping, derives angular frequency and damping ratio with PhysicsFormulas, and derives
 * matching tension and friction with ScaleFormulas, so only that path fills every field.
 */
package motion;

import physics.PhysicsFormulas;
import physics.ScaleFormulas;

/**
 * Spring configuration
 */
public class SpringConfig 
{
	public SpringConfig( double tension, double friction )
	{
		this.tension = tension;
		this.friction = friction;
		this.mode = MODE_TENSION;
	}
	
	/**
	 * This takes damping first but passes stiffness first to the constructor, and create keeps the
	 * same order.
	 */
	public static SpringConfig fromStiffnessAndDamping( double damping, double stiffness )
	{
		SpringConfig springConfig = new SpringConfig( stiffness, damping, MODE_STIFFNESS );
        springConfig.angularFrequency = ( PhysicsFormulas.computeScale( springConfig.stiffness, springConfig.damping) );
        // This uses the angular frequency computed on the line above, so the two lines must stay
        // in this order.
        springConfig.dampingRatio = ( PhysicsFormulas.computeRadius( springConfig.stiffness, springConfig.angularFrequency) );
		springConfig.tension = ScaleFormulas.identity( springConfig.stiffness );
        springConfig.friction = ScaleFormulas.scaleBySqrt( springConfig.damping, springConfig.stiffness );
		return springConfig;
	}
	
	/**
	 * Same parameters and order as fromStiffnessAndDamping.
	 */
	public static SpringConfig create( double damping, double stiffness )
	{
		return fromStiffnessAndDamping( damping, stiffness );
	}
	public SpringConfig( double stiffness, double damping, int magician )
	{
		this.stiffness = stiffness;
		this.damping = damping;
		this.mode = MODE_STIFFNESS;
	}
	
	private static final int MODE_TENSION = 0;
	private static final int MODE_STIFFNESS = 1;

	public int mode;
	
	public double tension;
	public double friction;
	public double dampingRatio;
	public double angularFrequency;
	public double stiffness;
	public double damping;
	
	/**
	 * This is a shared mutable instance, so changing its fields affects all code that reads it.
	 */
	public static SpringConfig defaultConfig = new SpringConfig(176.0, 26.0);
	
	@Override
    public String toString()
	{
		return "tension,friction=[" + tension + "," + friction + "]" +
			   "stiffness,damping=[" + stiffness + "," + damping + "]";
	}
}
