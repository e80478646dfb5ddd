// Stands in for Google Play services' base class of a pending resolution intent.
package signin;

/**
 * Declares no members.
 */
public abstract class IntentHolder {
}
