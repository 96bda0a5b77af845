/*
 * Base class that a Spring is attached to, with start and stop hooks.
 */
package motion;

public abstract class MotionBehavior 
{
	public Spring motion;
	
	public void setMotion(Spring motion) 
	{
		this.motion = motion;
	}

	public abstract void onStart();

	public abstract void onStop();
}
