package motion;

/**
 * Notified with the Spring whose motion started or ended.
 */
public interface SpringSystemListener 
{
	void onMotionStart(Spring spring);
	void onMotionEnd(Spring spring);
}
