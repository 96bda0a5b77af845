package motion;

/**
 * A Spring driven by the default motion behavior; obtain one with SpringSystem.create().
 */
public class SpringSystem extends Spring 
{
	/**
	 * The behavior is handed straight to Spring; no copy or null check is made here.
	 */
	public SpringSystem( MotionBehavior motionBehavior )
	{
		super( motionBehavior );
	}
	
	/* Create a system with default framework components. */
	public static SpringSystem create() 
	{
		// Each call builds a fresh behavior, so systems never share one.
		return new SpringSystem( MotionBehaviorFactory.createBehavior() );
	}

    public static volatile SpringSystem instance;

    /**
     * The system shared by the scrollers.
     */
    public static SpringSystem getInstance() {
        if (instance == null) {
            synchronized (SpringSystem.class) {
                if (instance == null) {
                    instance = create();
                }
            }
        }
        return instance;
    }
}
