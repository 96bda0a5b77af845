/*
 * Callbacks that receive a SpringAnimator on update, rest, activation and end-state change.
 */
package motion;

public interface SpringListener 
{
	void onSpringUpdate( SpringAnimator spring );

	void onSpringAtRest( SpringAnimator spring );

	void onSpringActivate( SpringAnimator spring );

	void onSpringEndStateChange( SpringAnimator spring );
}
