package motion;

/**
 * Notified by the frame clock before and after each step in which the springs are integrated.
 */
public interface SpringSystemListener 
{
	void onBeforeIntegrate(Spring spring);
	void onAfterIntegrate(Spring spring);
}
