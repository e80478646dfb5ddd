package overlay;

/**
 * Stand-in for the material elevation overlay provider: whether the theme's elevation overlay is
 * on.
 */
public class OverlaySettings
{
	/**
	 * Only this flag, without the provider's overlay and surface colors.
	 */
	public final boolean enabled;

	public OverlaySettings(boolean enabled)
	{
		this.enabled = enabled;
	}
}
